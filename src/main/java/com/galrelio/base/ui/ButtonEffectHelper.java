/*
 * Installs touch listeners that dim a view while a finger is down and restore it on release or
 * cancel. Each method replaces any touch listener already set on the view and does nothing for a
 * null view. Each returns false from onTouch, so the touch is not consumed and click handling
 * still runs.
 */
package com.galrelio.base.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;

public class ButtonEffectHelper {

	/**
	 * Uses the ImageView integer alpha on a 0 to 255 scale, so 155 shows the image at about 61
	 * percent opacity until 255 restores it fully.
	 */
	public static void addAlphaOnButtonPressed(ImageButton imgButton){
        if(imgButton != null){
            imgButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageButton view = (ImageButton)v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            view.setAlpha(155);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            view.setAlpha(255);
                            break;
                        }
                    }
                    return false;
                }
            });
        }
    }

	/**
	 * Dims the touched view and every view in subViews together to 0.6 and restores all of them to
	 * 1; with no subViews only the touched view changes.
	 */
	public static void addAlphaOnButtonPressed(View view, final View... subViews){
         if(view != null){
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                        	for(View subView: subViews) {
                        		subView.setAlpha(.6f);
                        	}
                            v.setAlpha(.6f);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                        	for(View subView: subViews) {
                        		subView.setAlpha(1);
                        	}
                            v.setAlpha(1);
                            break;
                        }
                    }
                    return false;
                }
            });
        }
	}
	
	/**
	 * Fades with an AlphaAnimation instead of setting the alpha property; setFillAfter keeps 0.607
	 * showing after the down animation ends, until the up animation runs back to 1.
	 */
	public static void addAlphaOnViewPressed(View component){
		if(component != null){
			component.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The view must be a Button, otherwise this cast throws on the first touch.
					Button view = (Button)v;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						{
							AlphaAnimation alpha = new AlphaAnimation(1F, 0.607F);
							alpha.setFillAfter(true);
							view.startAnimation(alpha);
							
							break;
						}
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
						{
							AlphaAnimation alpha = new AlphaAnimation(0.607F, 1F);
							alpha.setFillAfter(true);
							view.startAnimation(alpha);
							break;
						}
					}

					return false;
				}
			});				
		}
	}
}
