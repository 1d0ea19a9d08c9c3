// Stands in for AndEngine (GLES1): a text, measured with its font; draws nothing.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

/** Width: the widest line; height: the lines times the font's line height. */
public class Text extends RectangularShape {
    private final Font mFont;
    private String mText;

    public Text(final float pX, final float pY, final Font pFont, final String pText) {
        this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
    }

    /** The alignment only places lines within the width when drawn, so it is not kept. */
    public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
        super(pX, pY, 0, 0);
        mFont = pFont;
        updateText(pText);
        mRotationCenterX = mScaleCenterX = mWidth * 0.5f;
        mRotationCenterY = mScaleCenterY = mHeight * 0.5f;
    }

    public String getText() {
        return mText;
    }

    protected void updateText(final String pText) {
        mText = pText;
        final String[] lines = pText.split("\n", -1);
        float width = 0;
        for (final String line : lines) {
            width = Math.max(width, mFont.getStringWidth(line));
        }
        mWidth = width;
        mHeight = lines.length * mFont.getLineHeight();
    }
}
