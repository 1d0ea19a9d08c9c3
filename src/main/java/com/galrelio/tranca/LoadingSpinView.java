/*
 * Wraps the loading_progress layout in a frame whose show and hide switch between VISIBLE and
 * GONE, so when hidden it takes no layout space.
 */
package com.galrelio.tranca;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class LoadingSpinView extends FrameLayout {

    public LoadingSpinView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_progress, this, true);
    }
    
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

}
