/*
 * Supplies a texture atlas with one bitmap, fetched from ImageFactory by URL when the object is
 * built. Width and height come from that bitmap, or stay 0 when none is returned. onLoadBitmap
 * ignores the requested config and hands back the same stored bitmap each time.
 */
package com.galrelio.tranca;

import android.graphics.Bitmap;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureSource implements IBitmapTextureAtlasSource {    
    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;
    private String URL;
    public BitmapTextureSource(String URL) {
        this.URL=URL;
        mBitmap = ImageFactory.getImage(URL);
        if (mBitmap != null) {
            mHeight = mBitmap.getHeight();
            mWidth = mBitmap.getWidth();
        } else {
            mHeight = 0;
            mWidth = 0;
        }
    }
    @Override
    public BitmapTextureSource clone() {
        // Fetches the image again through ImageFactory.getImage rather than reusing this object's
        // bitmap.
        return new BitmapTextureSource(URL);
    }
    
    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
        return mBitmap;
    }

    @Override
    public IBitmapTextureAtlasSource deepCopy() {

        return null;
    }

    @Override
    public int getTexturePositionX() {

        return 0;
    }

    @Override
    public int getTexturePositionY() {

        return 0;
    }

    @Override
    public void setTexturePositionX(int pTexturePositionX) {

        
    }

    @Override
    public void setTexturePositionY(int pTexturePositionY) {

        
    }

}
