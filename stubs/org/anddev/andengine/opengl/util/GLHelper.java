// Stands in for AndEngine (GLES1): GL state helpers; there is no GL here.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
    public static void enableDither(final GL10 pGL) {
    }
}
