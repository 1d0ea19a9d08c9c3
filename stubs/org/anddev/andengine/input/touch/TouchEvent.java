// Stands in for AndEngine (GLES1): a touch in scene coordinates.
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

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
    private final MotionEvent mMotionEvent;

    private TouchEvent(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent) {
        mX = pX;
        mY = pY;
        mAction = pAction;
        mPointerID = pPointerID;
        mMotionEvent = pMotionEvent;
    }

    /** pMotionEvent is the surface event it comes from, or null. */
    public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent) {
        return new TouchEvent(pX, pY, pAction, pPointerID, pMotionEvent);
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

    public boolean isActionDown() {
        return mAction == ACTION_DOWN;
    }

    public MotionEvent getMotionEvent() {
        return mMotionEvent;
    }
}
