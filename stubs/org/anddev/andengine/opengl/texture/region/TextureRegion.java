// Stands in for AndEngine (GLES1): a rectangle of a texture, at a position that can move.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

/** The texture only serves drawing, so it is not kept. */
public class TextureRegion {
    private int mTexturePositionX;
    private int mTexturePositionY;
    private final int mWidth;
    private final int mHeight;

    public TextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth,
            final int pHeight) {
        mTexturePositionX = pTexturePositionX;
        mTexturePositionY = pTexturePositionY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTexturePositionX() {
        return mTexturePositionX;
    }

    public int getTexturePositionY() {
        return mTexturePositionY;
    }

    public void setTexturePosition(final int pTexturePositionX, final int pTexturePositionY) {
        mTexturePositionX = pTexturePositionX;
        mTexturePositionY = pTexturePositionY;
    }
}
