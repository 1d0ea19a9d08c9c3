// Stands in for AndEngine (GLES1): makes fonts.
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class FontFactory {
    public static Font create(final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize,
            final boolean pAntiAlias, final int pColor) {
        return new Font(pTexture, pTypeface, pSize, pAntiAlias, pColor);
    }
}
