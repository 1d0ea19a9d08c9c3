// Stands in for AndEngine (GLES1): a background of one colour; draws nothing.
package org.anddev.andengine.entity.scene.background;

public class ColorBackground implements IBackground {
    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
    }

    @Override
    public void reset() {
    }

    /** A plain background has no modifiers. */
    @Override
    public void clearBackgroundModifiers() {
    }
}
