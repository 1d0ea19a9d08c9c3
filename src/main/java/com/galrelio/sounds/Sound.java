/*
 * Plays, through its manager's pool, the sound id that the pool's load returned.
 */
package com.galrelio.sounds;

/**
 * One sound loaded into a SoundManager's pool.
 */
public class Sound {

	private final SoundManager soundManager;
	private final int soundId;

	Sound(final SoundManager soundManager, final int soundId) {
		this.soundManager = soundManager;
		this.soundId = soundId;
	}

	public void play() {
		// Full volume on both sides, priority 1, no loop, normal rate.
		soundManager.soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
	}
}
