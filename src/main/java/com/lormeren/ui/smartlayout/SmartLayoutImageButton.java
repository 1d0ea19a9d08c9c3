/*
 * ImageButton that reads layout definitions from its XML attributes when constructed; it has no
 * text-size step. It applies the definitions a single time, from setup, after its first measure or
 * layout pass. The hasLayoutCalculated flag keeps re-measures from repeating that call.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutImageButton extends ImageButton
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutImageButton(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutImageButton(Context context, AttributeSet attrs) 
	{
		// Defaults to the platform image button style attribute, so a code-created instance keeps
		// the theme's image button background and focus styling.
		this(context, attrs, android.R.attr.imageButtonStyle);
	}
	
	public SmartLayoutImageButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	/**
	 * The four-argument ImageButton constructor exists only from API 21. The annotation silences
	 * lint and does not protect calls on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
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
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}
	
}
