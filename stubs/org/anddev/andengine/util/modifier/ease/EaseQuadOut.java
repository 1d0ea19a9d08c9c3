// Stands in for AndEngine (GLES1): quadratic ease-out.
package org.anddev.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {
    private static final EaseQuadOut INSTANCE = new EaseQuadOut();

    public static EaseQuadOut getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        final float p = pSecondsElapsed / pDuration;
        return -p * (p - 2);
    }
}
