// Stands in for AndEngine (GLES1): the part of the scene the surface shows.
package org.anddev.andengine.engine.camera;

public class Camera {
    private final float mMinX;
    private final float mMinY;
    private final float mWidth;
    private final float mHeight;

    public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
        mMinX = pX;
        mMinY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /** Surface pixel to scene coordinates; a surface with no size yet maps one to one. */
    public float[] convertSurfaceToSceneCoordinates(final float pX, final float pY, final int pSurfaceWidth, final int pSurfaceHeight) {
        return new float[] {
            mMinX + (pSurfaceWidth > 0 ? pX * mWidth / pSurfaceWidth : pX),
            mMinY + (pSurfaceHeight > 0 ? pY * mHeight / pSurfaceHeight : pY)};
    }
}
