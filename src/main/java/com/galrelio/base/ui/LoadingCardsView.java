/*
 * Custom layout that, once its children are inflated, looks up the card image child and plays a
 * four-frame loading animation on it. The animation is skipped when the device is in power save
 * mode or when the view is shown in a layout editor.
 */
package com.galrelio.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lormeren.ui.smartlayout.SmartLayoutImageView;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.tranca.R;
import com.galrelio.util.DeviceInfoHelper;

public class LoadingCardsView extends RelativeLayout {

    private SmartLayoutImageView viewCards;

    public LoadingCardsView(Context context) {
        super(context);
    }
    public LoadingCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingCardsView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingCardsView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child with this id must be declared inside this layout, since the lookup happens
        // only after inflation finishes.
        viewCards = (SmartLayoutImageView)findViewById(R.id.imageViewAnimateCard1);

        if(!isInEditMode()) {
            // The context is cast to Activity, so this view must be inflated with an Activity
            // context.
            boolean powerSaveModeIsEnabled = DeviceInfoHelper.isPowerSaveModeEnabled((Activity)getContext());
            if (!powerSaveModeIsEnabled) {
                new ViewAnimator((Activity)getContext()).startFramesAnimation(viewCards,
                        new int[]{R.drawable.loading_01, R.drawable.loading_02,
                                R.drawable.loading_03, R.drawable.loading_04});
            }
        }
    }
}
