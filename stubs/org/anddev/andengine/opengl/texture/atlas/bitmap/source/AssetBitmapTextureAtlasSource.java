// Stands in for AndEngine (GLES1): a bitmap from the assets, placed on a texture atlas.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Its size is read from the asset's header; a missing asset is 0 x 0 and loads as null. */
public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final Context mContext;
    private final String mAssetPath;
    private final int mWidth;
    private final int mHeight;
    private int mTexturePositionX;
    private int mTexturePositionY;

    public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
        this(pContext, pAssetPath, 0, 0);
    }

    public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath, final int pTexturePositionX,
            final int pTexturePositionY) {
        mContext = pContext;
        mAssetPath = pAssetPath;
        mTexturePositionX = pTexturePositionX;
        mTexturePositionY = pTexturePositionY;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        // A file that exists but can't be decoded leaves BitmapFactory's size at -1, which becomes
        // 0 here, whereas AndEngine keeps the -1.
        mWidth = Math.max(options.outWidth, 0);
        mHeight = Math.max(options.outHeight, 0);
    }

    private Bitmap decode(final BitmapFactory.Options pOptions) {
        try (InputStream in = mContext.getAssets().open(mAssetPath)) {
            return BitmapFactory.decodeStream(in, null, pOptions);
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public int getTexturePositionX() {
        return mTexturePositionX;
    }

    @Override
    public int getTexturePositionY() {
        return mTexturePositionY;
    }

    @Override
    public void setTexturePositionX(final int pTexturePositionX) {
        mTexturePositionX = pTexturePositionX;
    }

    @Override
    public void setTexturePositionY(final int pTexturePositionY) {
        mTexturePositionY = pTexturePositionY;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public AssetBitmapTextureAtlasSource deepCopy() {
        return new AssetBitmapTextureAtlasSource(mContext, mAssetPath, mTexturePositionX, mTexturePositionY);
    }

    @Override
    public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = pBitmapConfig;
        return decode(options);
    }
}
