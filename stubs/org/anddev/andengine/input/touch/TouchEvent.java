// Stands in for AndEngine (GLES1): a touch in scene coordinates.
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

/** Made from a surface MotionEvent by the engine, or directly in scene coordinates. */
public class TouchEvent {
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
    public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
    public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;

    private final float mX;
    private final float mY;
    private final int mAction;
    private final int mPointerID;

    private TouchEvent(final float pX, final float pY, final int pAction, final int pPointerID) {
        mX = pX;
        mY = pY;
        mAction = pAction;
        mPointerID = pPointerID;
    }

    /**
     * Always makes a new event and keeps no MotionEvent, unlike AndEngine, whose obtain also takes
     * the MotionEvent and reuses pooled events.
     */
    public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID) {
        return new TouchEvent(pX, pY, pAction, pPointerID);
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getAction() {
        return mAction;
    }

    public int getPointerID() {
        return mPointerID;
    }
}
