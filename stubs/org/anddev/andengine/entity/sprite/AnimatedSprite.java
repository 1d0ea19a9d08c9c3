// Stands in for AndEngine (GLES1): a sprite that steps through the tiles of a tiled region.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends Sprite {
    private final int mTileCount;
    private long mFrameDurationMillis;
    private float mAnimationSeconds;
    private int mCurrentTileIndex;

    /** Takes the size of one tile. */
    public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
        mTileCount = pTiledTextureRegion.getTileCount();
    }

    /** Shows each tile in turn for pFrameDurationEach milliseconds, looping. */
    public AnimatedSprite animate(final long pFrameDurationEach) {
        mFrameDurationMillis = pFrameDurationEach;
        mAnimationSeconds = 0;
        return this;
    }

    public int getCurrentTileIndex() {
        return mCurrentTileIndex;
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (mFrameDurationMillis > 0 && mTileCount > 0) {
            mAnimationSeconds += pSecondsElapsed;
            mCurrentTileIndex = (int) (mAnimationSeconds * 1000 / mFrameDurationMillis) % mTileCount;
        }
    }
}
