/*
 * Touch-catching view that closes the current DialogMaker dialog when a touch lands outside the
 * dialog content's bounds, then optionally runs a close callback on the UI thread. The bounds come
 * from the view given to setReferencedView, or else from DialogMaker.dialogContent.
 * setOnCloseEvent supplies the callback and the activity it runs on.
 */
package com.galrelio.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DialogMakerAuxView extends View {

	private Context context = null;
	private View referencedView = null;
	private Runnable runnable = null;

	public DialogMakerAuxView(Context context) {
		super(context);
	}

	public DialogMakerAuxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogMakerAuxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onTouchEvent(MotionEvent event) {
		try {
			float x = event.getX();
			float y = event.getY();

			View obj = null;
			// A popup's own referencedView takes precedence over the last DialogMaker content.
			if (this.referencedView != null)
				obj = this.referencedView;
			else if (DialogMaker.dialogContent != null)
				obj = DialogMaker.dialogContent;

			if (obj != null) {
				// Touch coordinates are relative to this view, while getX and getY give the
				// content's position within its own parent; the two are compared directly.
				int startX = (int) obj.getX();
				int startY = (int) obj.getY();
				int endX = startX + obj.getWidth();
				int endY = startY + obj.getHeight();

				// a touch outside the dialog bounds closes it
				if ((x < startX || x > endX) || (y < startY || y > endY)) {
					DialogMaker.closeDialog();
					// The callback runs only when both context and runnable were set; the context
					// is cast to Activity, and any exception is swallowed by the catch below.
					if (this.runnable != null && this.context != null)
						((Activity) this.context).runOnUiThread(this.runnable);
				}
			}
		} catch (Exception e) {

		}

		// The event is still passed to the base View, whatever the outcome.
		return super.onTouchEvent(event);
	}

	public void setReferencedView(View view) {
		this.referencedView = view;
	}

	public void setOnCloseEvent(Context context, Runnable runnable) {
		this.context = context;
		this.runnable = runnable;
	}

}
