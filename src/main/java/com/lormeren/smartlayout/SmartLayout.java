package com.lormeren.smartlayout;

import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes views in proportion to the screen. A layout element of a SmartLayout view may give, in the
 * {@link #NAMESPACE} namespace, "width" and "height" in dp and "textSize" in sp as they are meant
 * on a screen {@link #REFERENCE_WIDTH_DP} dp wide (its shorter side); the view gets them scaled to
 * the screen it runs on, e.g. twice as large on a screen twice as wide.
 */
public class SmartLayout {
	public static final String NAMESPACE = "http://schemas.android.com/smartlayout";
	public static final float REFERENCE_WIDTH_DP = 360f;

	/**
	 * The layout element's definitions, or null when it gives none (or there are no attributes).
	 */
	public static LayoutDefinitions setupAttributes(View view, AttributeSet attrs) {
		if (attrs == null) {
			return null;
		}
		float width = read(attrs, "width");
		float height = read(attrs, "height");
		float textSize = read(attrs, "textSize");
		if (width < 0 && height < 0 && textSize < 0) {
			return null;
		}
		return new LayoutDefinitions(width, height, textSize);
	}

	private static float read(AttributeSet attrs, String name) {
		String value = attrs.getAttributeValue(NAMESPACE, name);
		return value == null ? -1 : Float.parseFloat(value);
	}

	/**
	 * A size in pixels for this screen's density, scaled from the reference screen to this one.
	 */
	public static float convertSizeValue(DisplayMetrics metrics, float value) {
		return value * Math.min(metrics.widthPixels, metrics.heightPixels) / (REFERENCE_WIDTH_DP * metrics.density);
	}

	public static void applyTextSizeDefinitions(TextView view, LayoutDefinitions definitions) {
		if (definitions != null && definitions.textSize >= 0) {
			DisplayMetrics metrics = view.getResources().getDisplayMetrics();
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSizeValue(metrics,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, definitions.textSize, metrics)));
		}
	}

	/**
	 * Gives the view its scaled width and height. Null definitions change nothing.
	 */
	public static void applyDefinitions(View view, LayoutDefinitions definitions) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (definitions == null || params == null) {
			return;
		}
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		if (definitions.width >= 0) {
			params.width = (int) convertSizeValue(metrics, definitions.width * metrics.density);
		}
		if (definitions.height >= 0) {
			params.height = (int) convertSizeValue(metrics, definitions.height * metrics.density);
		}
		view.setLayoutParams(params);
	}
}
