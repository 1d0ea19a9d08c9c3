/*
 * CheckBox that turns its XML attributes into layout definitions when constructed and applies
 * their text size straight away. The full definitions are applied once, after its first measure or
 * layout pass, guarded by hasLayoutCalculated.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutCheckBox extends CheckBox
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutCheckBox(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutCheckBox(Context context, AttributeSet attrs) 
	{
		// The platform checkbox style attribute is the default, so an instance created with only a
		// context still picks up the theme's checkbox styling.
		this(context, attrs, android.R.attr.checkboxStyle);
	}
	
	public SmartLayoutCheckBox(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
		SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
	}
	
	/**
	 * The four-argument CheckBox constructor exists only from API 21. The annotation silences the
	 * lint check but does not guard the call on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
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
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}
}
