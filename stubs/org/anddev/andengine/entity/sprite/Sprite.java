// Stands in for AndEngine (GLES1): a rectangle showing a texture region; draws nothing.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends RectangularShape {
    private final TextureRegion mTextureRegion;

    /** Takes the size of the region. */
    public Sprite(final float pX, final float pY, final TextureRegion pTextureRegion) {
        this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion);
    }

    public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final TextureRegion pTextureRegion) {
        super(pX, pY, pWidth, pHeight);
        mTextureRegion = pTextureRegion;
    }

    /** The region given, shared: moving it changes every sprite that shows it. */
    public TextureRegion getTextureRegion() {
        return mTextureRegion;
    }
}
