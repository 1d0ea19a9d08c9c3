// Stands in for AndEngine (GLES1): a font made from a Typeface; measures text with it, renders no glyphs.
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Font {
    private final Paint mPaint = new Paint();

    /** The texture and colour only serve to render glyphs, so they are not kept. */
    public Font(final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        mPaint.setTypeface(pTypeface);
        mPaint.setTextSize(pSize);
        mPaint.setAntiAlias(pAntiAlias);
    }

    /** At least the font size (Robolectric's legacy graphics give no font metrics). */
    public int getLineHeight() {
        final Paint.FontMetrics metrics = mPaint.getFontMetrics();
        return (int) Math.ceil(Math.max(Math.abs(metrics.ascent) + Math.abs(metrics.descent), mPaint.getTextSize()));
    }

    public int getStringWidth(final String pText) {
        return (int) Math.ceil(mPaint.measureText(pText));
    }
}
