// Stands in for AndEngine (GLES1): math constants.
package org.anddev.andengine.util;

public class MathUtils {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
}
