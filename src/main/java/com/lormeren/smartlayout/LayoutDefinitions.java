package com.lormeren.smartlayout;

/**
 * The sizes a layout gives a SmartLayout view, in dp (text in sp) of the reference screen; a
 * negative value leaves that size to the view's own layout parameters.
 */
public class LayoutDefinitions {
	final float width;
	final float height;
	final float textSize;

	LayoutDefinitions(float width, float height, float textSize) {
		this.width = width;
		this.height = height;
		this.textSize = textSize;
	}
}
