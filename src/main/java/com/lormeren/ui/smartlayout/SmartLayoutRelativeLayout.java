/*
 * RelativeLayout container that reads layout definitions from its XML attributes at construction.
 * It applies them a single time, from setup, on whichever of its first measure or layout pass
 * comes first. The hasLayoutCalculated flag prevents any repeat on later passes.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutRelativeLayout extends RelativeLayout
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutRelativeLayout(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutRelativeLayout(Context context, AttributeSet attrs) 
	{
		// Zero means no default style attribute, so only attrs and any style on the tag are used.
		this(context, attrs, 0);
	}
	
	public SmartLayoutRelativeLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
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
		super.onLayout(changed, left, top, right, bottom);
		setup();
	}
	
	private void setup()
	{
		if (!hasLayoutCalculated)
		{
			// The flag is set before applyDefinitions, so a pass triggered during that call does
			// not run it a second time.
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}

}
