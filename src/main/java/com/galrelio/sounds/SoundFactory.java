/*
 * Opens an asset below the base path as a file descriptor, loads it into the given manager's
 * SoundPool and wraps the id that load returns in a Sound.
 */
package com.galrelio.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Loads sounds from the assets, below the base path set with setAssetBasePath.
 */
public class SoundFactory {

	/**
	 * Prefixed to the file name with nothing between, so "sounds/" and "win.ogg" open
	 * "sounds/win.ogg"; empty reads from the assets root.
	 */
	private static String assetBasePath = "";

	public static void setAssetBasePath(final String path) {
		assetBasePath = path;
	}

	public static Sound createSoundFromAsset(final SoundManager soundManager, final Context context, final String fileName) throws IOException {
		final AssetFileDescriptor descriptor = context.getAssets().openFd(assetBasePath + fileName);
		try {
			return new Sound(soundManager, soundManager.soundPool.load(descriptor, 1));
		} finally {
			// Closed once load has been handed the descriptor, even when load throws.
			descriptor.close();
		}
	}
}
