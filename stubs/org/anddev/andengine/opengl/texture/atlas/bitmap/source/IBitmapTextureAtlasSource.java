// Stands in for AndEngine (GLES1): a bitmap placed on a texture atlas.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource {
    int getTexturePositionX();

    int getTexturePositionY();

    void setTexturePositionX(int pTexturePositionX);

    void setTexturePositionY(int pTexturePositionY);

    int getWidth();

    int getHeight();

    IBitmapTextureAtlasSource deepCopy();

    Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
