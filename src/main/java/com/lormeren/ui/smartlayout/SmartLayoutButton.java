/*
 * Button that reads layout definitions from its XML attributes when it is built and applies their
 * text size at once. The full definitions are applied a single time, from setup, on whichever of
 * onMeasure or onLayout runs first. Both hooks run after the platform's own pass. The
 * hasLayoutCalculated flag is never cleared, so later passes on the same instance do not call
 * SmartLayout.applyDefinitions again.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutButton extends Button
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutButton(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutButton(Context context, AttributeSet attrs) 
	{
		this(context, attrs, android.R.attr.buttonStyle);
	}
	
	public SmartLayoutButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
		SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
		SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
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
			// The flag is set before applyDefinitions runs. Any measure or layout pass reached
			// during or after that call skips it, and a call that throws is not retried.
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}
}
