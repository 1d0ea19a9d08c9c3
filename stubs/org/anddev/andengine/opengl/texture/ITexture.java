// Stands in for AndEngine (GLES1): a texture.
package org.anddev.andengine.opengl.texture;

public interface ITexture {
    int getWidth();

    int getHeight();
}
