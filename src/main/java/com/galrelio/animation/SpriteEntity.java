package com.galrelio.animation;

import android.graphics.Bitmap;

/**
 * One sprite sheet for SpriteAnimation: the bitmap, its grid of columns by lines tiles, how many
 * frames it holds and how long they last. SpriteAnimation computes the tile size and the time
 * per frame; the per-frame delays and times and the tiles to skip are empty unless set.
 */
public class SpriteEntity {

	private Bitmap bitmap;
	private int columns = 1;
	private int lines = 1;
	private int totalBitmapFrames = 1;
	private long totalDuration;
	private int tileWidth;
	private int tileHeight;
	private long timePerFrame;
	private int currentFrameIndex;
	private final long[] framesDelay = new long[0];
	private final long[] specificFrameTime = new long[0];
	private final int[] ignoreTheseTiles = new int[0];
	private final long finalDelay = 0;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public int getTotalBitmapFrames() {
		return totalBitmapFrames;
	}

	public void setTotalBitmapFrames(int totalBitmapFrames) {
		this.totalBitmapFrames = totalBitmapFrames;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	/** In milliseconds. */
	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

	public long getTimePerFrame() {
		return timePerFrame;
	}

	public void setTimePerFrame(long timePerFrame) {
		this.timePerFrame = timePerFrame;
	}

	public int getCurrentFrameIndex() {
		return currentFrameIndex;
	}

	public void setCurrentFrameIndex(int currentFrameIndex) {
		this.currentFrameIndex = currentFrameIndex;
	}

	public long[] getFramesDelay() {
		return framesDelay;
	}

	public long[] getSpecificFrameTime() {
		return specificFrameTime;
	}

	public int[] getIgnoreTheseTiles() {
		return ignoreTheseTiles;
	}

	public long getFinalDelay() {
		return finalDelay;
	}
}
