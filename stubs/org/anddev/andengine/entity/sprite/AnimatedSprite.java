// Stands in for AndEngine (GLES1): a sprite of one tile of a tiled region; headless, it draws no tiles.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends Sprite {
    /** Takes the size of one tile. */
    public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
    }

    /** Would show each tile in turn for pFrameDurationEach milliseconds; nothing is drawn here. */
    public AnimatedSprite animate(final long pFrameDurationEach) {
        return this;
    }
}
