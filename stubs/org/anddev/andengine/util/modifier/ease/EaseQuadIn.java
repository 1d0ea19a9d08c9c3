// Stands in for AndEngine (GLES1): quadratic ease-in.
package org.anddev.andengine.util.modifier.ease;

public class EaseQuadIn implements IEaseFunction {
    private static final EaseQuadIn INSTANCE = new EaseQuadIn();

    public static EaseQuadIn getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        final float p = pSecondsElapsed / pDuration;
        return p * p;
    }
}
