/*
 * Plays a frame animation across one or more sprite sheets, one after another. The constructor
 * works out each sheet's tile size and time per frame. Each update call adds up elapsed clock
 * time, and once the current frame's time plus any delay has passed, it computes that frame's tile
 * offset and advances through nextFrame. nextFrame moves to the next sheet when one runs out of
 * frames, and after the last sheet it either loops or stops. Nothing advances until startAnimation
 * is called.
 */
package com.galrelio.animation;

import android.graphics.Bitmap;

import java.util.Date;

public class SpriteAnimation {
    private boolean isPlaying = false;
    private boolean loop = false;

    private int auxPosX = 0;
    private int auxPosY = 0;
    private long delta = 0;
    private long lastTime = 0;

    private int currentTileX = 0;
    private int currentTileY = 0;
    private int currentBitmapIndex = 0;
    private long currentDelay = 0;
    private SpriteEntity currentSpriteEntity;
    private SpriteEntity[] spriteEntities;

    /**
     * The array must have at least one sheet, since index 0 becomes current; setup writes tile
     * sizes and frame times back into the shared entities.
     */
    public SpriteAnimation(SpriteEntity[] spriteEntities) {
        this.spriteEntities = spriteEntities;
        this.currentSpriteEntity = this.spriteEntities[0];
        setup();
    }

    protected void update() {
        if (isPlaying) {
            long now = new Date().getTime();
            // On the first playing call, delta starts at zero instead of counting time since the
            // epoch.
            if (lastTime == 0) {
                lastTime = now;
            }
            delta += now - lastTime;

            int currentFrame = currentSpriteEntity.getCurrentFrameIndex();

            // If the sheet has no per-frame delays, currentDelay keeps its last value, such as the
            // final delay set when a loop restarts.
            if (currentSpriteEntity.getFramesDelay().length > 0) {
                currentDelay = currentSpriteEntity.getFramesDelay()[currentFrame];
            }

            // For example, with timePerFrame 100 and a delay of 50, the frame advances once 150 ms
            // have built up.
            boolean hasReachedTime = delta >= (currentSpriteEntity.getSpecificFrameTime().length <= 0 ? currentSpriteEntity.getTimePerFrame() + currentDelay
                    : currentSpriteEntity.getSpecificFrameTime()[currentFrame] + currentDelay);
            if (hasReachedTime) {
                delta = 0;
                currentDelay = 0;
                // The array is scanned once in order, so back-to-back ignored frames are all
                // skipped only when listed in ascending order: [3,4] turns frame 3 into 5, while
                // [4,3] stops at 4.
                int[] ignoreTheseTiles = currentSpriteEntity.getIgnoreTheseTiles();
                for (int index = 0; index < ignoreTheseTiles.length; index++) {
                    if (currentFrame == ignoreTheseTiles[index]) {
                        if (currentFrame > 0 && currentFrame % currentSpriteEntity.getColumns() == 0) {
                            auxPosY++;
                        }
                        nextFrame();
                        currentFrame = currentSpriteEntity.getCurrentFrameIndex();
                    }
                }
                // The column comes from the frame index, while the row counts up each time the
                // index reaches a multiple of the column count. With 4 columns, frame 4 gives
                // column 0, row 1. The row count only works if frames are visited in order.
                auxPosX = (currentFrame % currentSpriteEntity.getColumns());
                if (currentFrame > 0 && currentFrame % currentSpriteEntity.getColumns() == 0) {
                    auxPosY++;
                }
                currentTileX = auxPosX * currentSpriteEntity.getTileWidth();
                currentTileY = auxPosY * currentSpriteEntity.getTileHeight();
                // The offsets now describe the frame just reached, and the index moves on to the
                // one drawn next time.
                nextFrame();
            }

            lastTime = new Date().getTime();
        }
    }

    private void nextFrame() {
        // Once the index reaches the sheet's frame count, the offsets reset and playback moves to
        // the next sheet.
        int currentFrame = currentSpriteEntity.getCurrentFrameIndex() + 1;
        currentSpriteEntity.setCurrentFrameIndex(currentFrame);
        if (currentFrame >= currentSpriteEntity.getTotalBitmapFrames()) {
            // At the end of the last sheet, looping resets every sheet to frame 0 and restarts the
            // first one with its final delay; otherwise playback stops.
            if (currentBitmapIndex >= spriteEntities.length - 1) {
                if (loop) {
                    auxPosX = 0;
                    auxPosY = 0;
                    currentTileX = 0;
                    currentTileY = 0;
                    currentBitmapIndex = 0;
                    for (SpriteEntity entity : spriteEntities) {
                        entity.setCurrentFrameIndex(0);
                    }
                    currentSpriteEntity = spriteEntities[currentBitmapIndex];
                    currentSpriteEntity.setCurrentFrameIndex(currentBitmapIndex);
                    // This delay takes effect only when the sheet has no per-frame delays, because
                    // update otherwise overwrites currentDelay.
                    currentDelay = currentSpriteEntity.getFinalDelay();
                } else {
                    stopAnimation();
                }
            } else {
                auxPosX = 0;
                auxPosY = 0;
                currentTileX = 0;
                currentTileY = 0;
                // The next sheet resumes from its stored frame index, which starts at 0 and is set
                // back to 0 by the loop branch.
                currentBitmapIndex = currentBitmapIndex + 1;
                currentSpriteEntity = spriteEntities[currentBitmapIndex];
            }
        }
    }

    protected long getTimePerFrame() {
        return currentSpriteEntity.getTimePerFrame();
    }

    /**
     * Integer division truncates: a 1000-pixel-wide sheet with 3 columns gets 333-pixel tiles, and
     * a 1000 ms duration over 12 frames gives 83 ms per frame. Zero columns, lines or frames
     * throws ArithmeticException.
     */
    private void setup() {
        for (int i = 0; i < spriteEntities.length; i++) {
            int bitmapWidth = spriteEntities[i].getBitmap().getWidth();
            int bitmapHeight = spriteEntities[i].getBitmap().getHeight();

            spriteEntities[i].setTileWidth(bitmapWidth / spriteEntities[i].getColumns());
            spriteEntities[i].setTileHeight(bitmapHeight / spriteEntities[i].getLines());

            long totalAnimationDuration = spriteEntities[i].getTotalDuration();
            int totalBitmapFrames = spriteEntities[i].getTotalBitmapFrames();
            spriteEntities[i].setTimePerFrame(totalAnimationDuration / totalBitmapFrames);
        }
    }

    protected Bitmap getCurrentBitmap() {
        return currentSpriteEntity.getBitmap();
    }

    protected int getBitmapFrames() {
        return currentSpriteEntity.getTotalBitmapFrames();
    }

    /**
     * Adds up the frame counts of all sheets, not just the current one.
     */
    protected int getTotalBitmapsFrames() {
        int total = 0;
        for (SpriteEntity entity : spriteEntities) {
            total += entity.getTotalBitmapFrames();
        }
        return total;
    }

    protected int getCurrentFrameIndex() {
        return currentSpriteEntity.getCurrentFrameIndex();
    }

    public int getCurrentTileX() {
        return currentTileX;
    }

    public int getCurrentTileY() {
        return currentTileY;
    }

    public int getCurrentTileWidth() {
        return currentSpriteEntity.getTileWidth();
    }

    public int getCurrentTileHeight() {
        return currentSpriteEntity.getTileHeight();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean hasLoop() {
        return loop;
    }

    public void startAnimation() {
        this.isPlaying = true;
    }

    private void stopAnimation() {
        this.isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
