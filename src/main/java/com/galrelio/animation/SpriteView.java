/*
 * Draws the current tile of a SpriteAnimation and drives it by calling update from onDraw, then
 * asks to be drawn again so redrawing never stops. When no animation is playing, it runs the end
 * callback on the UI thread and clears both fields, so the callback fires once. setAnimation drops
 * any earlier callback, so setOnAnimationEnd must be called after it.
 */
package com.galrelio.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SpriteView extends View {
    private SpriteAnimation animation;
    private Runnable onAnimationEnd;

    public SpriteView(Context context) {
        super(context);
    }

    public SpriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (animation != null && animation.isPlaying()) {
            animation.update();
            // src cuts the current tile out of the sheet, and dst draws it at the view's top-left
            // corner at the tile's own size.
            Rect src = new Rect(animation.getCurrentTileX(), animation.getCurrentTileY(),
                    animation.getCurrentTileWidth() + animation.getCurrentTileX(),
                    animation.getCurrentTileHeight() + animation.getCurrentTileY());

            Rect dst = new Rect(0, 0, animation.getCurrentTileWidth(),
                    animation.getCurrentTileHeight());

            c.drawBitmap(animation.getCurrentBitmap(), src, dst, null);
        } else {
            if (onAnimationEnd != null) {
                ((Activity) getContext()).runOnUiThread(onAnimationEnd);
            }
            clearState();
        }
        // Asking for another draw here, even with nothing playing, keeps onDraw running every
        // frame.
        this.postInvalidate();
    }

    private void clearState() {
        animation = null;
        onAnimationEnd = null;
    }

    public void setAnimation(SpriteAnimation animation) {
        clearState();
        this.animation = animation;
    }

    public void setOnAnimationEnd(Runnable action) {
        this.onAnimationEnd = action;
    }
}
