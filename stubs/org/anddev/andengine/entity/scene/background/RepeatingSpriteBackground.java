// Stands in for AndEngine (GLES1): a bitmap repeated over the camera; keeps its atlas, draws nothing.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class RepeatingSpriteBackground extends ColorBackground {
    private final BitmapTextureAtlas mBitmapTextureAtlas;

    /** The atlas takes the source's size rounded up to powers of two (at least 1 x 1, a missing asset included). */
    public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager,
            final IBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
        super(0, 0, 0);
        mBitmapTextureAtlas = new BitmapTextureAtlas(nextPowerOfTwo(pBitmapTextureAtlasSource.getWidth()),
                nextPowerOfTwo(pBitmapTextureAtlasSource.getHeight()), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mBitmapTextureAtlas.addTextureAtlasSource(pBitmapTextureAtlasSource, 0, 0);
        pTextureManager.loadTexture(mBitmapTextureAtlas);
    }

    private static int nextPowerOfTwo(final int pValue) {
        return pValue <= 1 ? 1 : Integer.highestOneBit(pValue - 1) << 1;
    }

    public BitmapTextureAtlas getBitmapTextureAtlas() {
        return mBitmapTextureAtlas;
    }
}
