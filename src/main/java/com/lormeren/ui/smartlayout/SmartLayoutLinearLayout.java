/*
 * LinearLayout container that reads layout definitions from its XML attributes when constructed.
 * It applies them once, from setup, after its first measure or layout pass. The
 * hasLayoutCalculated flag ensures that later passes, for example when children change, do not
 * reapply the definitions.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutLinearLayout extends LinearLayout
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutLinearLayout(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutLinearLayout(Context context, AttributeSet attrs) 
	{
		// Zero means no default style attribute is looked up. Only values from attrs, or from a
		// style set on the tag, are used.
		this(context, attrs, 0);
	}
	
	public SmartLayoutLinearLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For a container, super.onMeasure has also measured the children, so they have sizes
		// before setup runs.
		setup();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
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
