// Stands in for AndEngine (GLES1): loads fonts into the GL context, of which there is none here.
package org.anddev.andengine.opengl.font;

public class FontManager {
    public void loadFont(final Font pFont) {
    }
}
