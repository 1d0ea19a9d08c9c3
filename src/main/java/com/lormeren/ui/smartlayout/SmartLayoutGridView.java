/*
 * GridView that reads layout definitions from its XML attributes when constructed; no text-size
 * step runs here. It applies the definitions once, from setup, after the first measure or layout
 * pass. The hasLayoutCalculated flag stops later passes from reapplying them.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutGridView extends GridView
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutGridView(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutGridView(Context context, AttributeSet attrs) 
	{
		// Uses the platform grid view style attribute as the default, so a grid created in code is
		// themed like an inflated one.
		this(context, attrs, android.R.attr.gridViewStyle);
	}
	
	public SmartLayoutGridView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setup();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Runs after super.onLayout, so the grid's children have already been positioned if this
		// is the call that reaches setup first.
		super.onLayout(changed, left, top, right, bottom);
		setup();
	}
	
	private void setup()
	{
		if (!hasLayoutCalculated)
		{
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}

}
