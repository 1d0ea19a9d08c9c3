/*
 * EditText that reads layout definitions from its XML attributes at construction and applies their
 * text size before any measurement happens. The full definitions are applied a single time from
 * setup, on whichever of onMeasure or onLayout reaches it first. The hasLayoutCalculated flag
 * blocks every later attempt.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutEditText extends EditText
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;

	public SmartLayoutEditText(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutEditText(Context context, AttributeSet attrs) 
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}
	
	public SmartLayoutEditText(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
		SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
		SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Runs after super.onMeasure, so the measured size is already set when setup applies the
		// definitions.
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
			// The flag is never cleared, so later re-measures, for example after the text changes,
			// do not reapply the definitions.
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}

}
