package com.galrelio.sounds;

import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Holds the SoundPool that every Sound made by SoundFactory for this manager plays through.
 */
public class SoundManager {

	private static final int MAX_SIMULTANEOUS_STREAMS = 5;

	final SoundPool soundPool = new SoundPool.Builder()
			.setMaxStreams(MAX_SIMULTANEOUS_STREAMS)
			.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build())
			.build();
}
