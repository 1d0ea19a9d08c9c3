/*
 * Spinner that reads layout definitions from its XML attributes in every constructor and applies
 * them once, from setup, after its first measure or layout pass. The constructors chain down to
 * one of three parent constructors. The first takes a style attribute and a display mode, the
 * second adds a style resource, and the third adds a popup theme. Each chain ends in a
 * setupAttributes call, so every instance has definitions whichever constructor built it. The
 * hasLayoutCalculated flag keeps later passes from reapplying them.
 */
package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutSpinner extends Spinner
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutSpinner(Context context)
	{
		this(context, null);
	}

	public SmartLayoutSpinner(Context context, int mode)
	{
		// Passes a null attribute set, so setupAttributes receives null for a spinner built this
		// way. The caller's mode chooses dialog or dropdown presentation.
		this(context, null, android.R.attr.spinnerStyle, mode);
	}

	public SmartLayoutSpinner(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.spinnerStyle);
	}

	/**
	 * Goes through the four-argument parent constructor (API 11), so XML inflation also works
	 * below API 21; no defStyleRes is applied.
	 */
	public SmartLayoutSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		// mode -1 lets the theme decide between dialog and dropdown
		this(context, attrs, defStyle, -1);
	}

	/**
	 * Here the fourth int is the display mode, not a style resource as in the four-argument
	 * constructors of the other smart layout widgets.
	 */
	public SmartLayoutSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode)
	{
		super(context, attrs, defStyleAttr, mode);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes, final int mode)
	{
		super(context, attrs, defStyleAttr, defStyleRes, mode);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme)
	{
		// The popup theme is handed to the parent, which uses it for the dropdown or dialog
		// content instead of the spinner's own context theme.
		super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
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
