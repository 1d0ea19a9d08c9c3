/*
 * TableLayout that reads layout definitions from its XML attributes at construction. It applies
 * them once, from setup, after its first measure or layout pass, guarded by hasLayoutCalculated.
 */
package com.lormeren.ui.smartlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutTableLayout extends TableLayout
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	public SmartLayoutTableLayout(Context context) 
	{
		this(context, null);
	}
	
	public SmartLayoutTableLayout(Context context, AttributeSet attrs) 
	{
		// TableLayout offers only context and context-plus-attributes constructors, so no default
		// style attribute can be passed here.
		super(context, attrs);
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
