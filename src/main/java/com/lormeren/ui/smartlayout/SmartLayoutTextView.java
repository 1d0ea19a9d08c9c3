package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

/**
 * A SmartLayoutTextView is a simple {@link android.widget.TextView} subclass
 * which also calculate automatically it's bounds. Refer to {@link com.lormeren.smartlayout.SmartLayout}
 * class for more details about the parameters to the layout@Layout element.<br>
 * <br>
 * The text size found in the layout definitions is applied when the view is constructed.<br>
 * <br>
 */
public class SmartLayoutTextView extends TextView
{
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	/**
	 * Constructs a SmartLayoutTextView from a context
	 * @param context the current application context, it shouldn't be null
	 * */
	public SmartLayoutTextView(Context context) 
	{
		this(context, null);
	}
	
	/**
	 * Constructs a SmartLayoutTextView from a context and some attributes set
	 * @param context the current application context, it shouldn't be null
	 * @param attrs the SmartLayoutTextView attributes
	 * */
	public SmartLayoutTextView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	/**
	 * Constructs a SmartLayoutTextView from a context, some attributes set and a deafStyle
	 * @param context the current application context, it shouldn't be null
	 * @param attrs the SmartLayoutTextView attributes
	 * @param defStyle the style to apply. If 0 is passed then no style is applied to the text view
	 * */
	public SmartLayoutTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
		// Text size is applied at construction, ahead of the first measure, while the other
		// definitions wait for setup.
		SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
		// Same order as the three-argument constructor: attributes first, then text size.
		SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Whichever of onMeasure and onLayout runs first applies the definitions; the flag turns
		// the other into a no-op.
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
			// Raised before the call, so a nested measure or layout does not reapply, and an
			// exception from applyDefinitions is not retried.
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}

}
