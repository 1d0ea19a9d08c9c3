// Stands in for AndEngine (GLES1): the textures loaded (nothing is uploaded here).
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;

public class TextureManager {
    private final HashSet<ITexture> mTextures = new HashSet<ITexture>();

    /** false if it was loaded already. */
    public boolean loadTexture(final ITexture pTexture) {
        return mTextures.add(pTexture);
    }

    public void loadTextures(final ITexture... pTextures) {
        for (final ITexture texture : pTextures) {
            loadTexture(texture);
        }
    }
}
