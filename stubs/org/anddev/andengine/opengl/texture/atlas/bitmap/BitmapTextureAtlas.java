// Stands in for AndEngine (GLES1): a texture atlas holding bitmap sources at positions (no pixels are uploaded).
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas implements ITexture {
    private final int mWidth;
    private final int mHeight;
    private final ArrayList<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();

    public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Unlike AndEngine, which throws IllegalArgumentException for a source placed outside the
     * atlas, this stub checks no bounds.
     */
    public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pTexturePositionX, final int pTexturePositionY) {
        pSource.setTexturePositionX(pTexturePositionX);
        pSource.setTexturePositionY(pTexturePositionY);
        mSources.add(pSource);
    }

    public void clearTextureAtlasSources() {
        mSources.clear();
    }
}
