/*
 * Plays the game's sound effects and triggers short vibrations, each gated by an enabled flag
 * persisted in the default shared preferences. loadGameSounds must run first: it stores the
 * context used by the setters, obtains the vibrator, reads both flags and creates every sound from
 * the "sfx/" assets. The play methods then only check the sound flag before playing, vibrate
 * checks the vibration flag, and the setters write a flag to preferences and update the in-memory
 * copy together.
 */
package com.galrelio.tranca.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.galrelio.sounds.Sound;
import com.galrelio.sounds.SoundFactory;
import com.galrelio.sounds.SoundManager;

import java.io.IOException;

/**
 * Single enum constant, so every caller shares the same loaded sounds, flags and context.
 */
public enum GameSoundsManager
{
	INSTANCE
	;

	private Vibrator vibrator;
	private Context applicationContext;

	private static final String SOUND_CANASTA_CLEAN = "canasta_clean.wav";
	private static final String SOUND_CANASTA_500 = "canasta500.wav";
	private static final String SOUND_CANASTA_1000 = "canasta1000.wav";
	private static final String SOUND_CARD = "card_sound.wav";
	private static final String SOUND_CHAT = "chat.wav";
	private static final String SOUND_DEFEAT = "defeat.wav";
	private static final String SOUND_QUIT = "penalty_quit_game.wav";
	private static final String SOUND_MENU = "popup.wav";
	private static final String SOUND_POT = "pot_acquired.wav";
	private static final String SOUND_TURN_START = "turn_start.wav";
	private static final String SOUND_TURN_END = "turn_end.wav";
	private static final String SOUND_VICTORY = "victory.mp3";
	private static final String SOUND_ERROR = "error.wav";
	
	/**
	 * One shared SoundManager is passed to the factory for every sound created below.
	 */
	private static final SoundManager soundManager = new SoundManager();
	
	private Sound soundCanastaClean;
	private Sound soundCanasta500;
	private Sound soundCanasta1000;
	private Sound soundCard;
	private Sound soundChat;
	private Sound soundDefeat;
	private Sound soundQuit;
	private Sound soundMenu;
	private Sound soundPot;
	private Sound soundTurnStart;
	private Sound soundTurnEnd;
	private Sound soundVictory;
	private Sound soundError;

	/**
	 * Length of each vibration in milliseconds, passed straight to Vibrator.vibrate.
	 */
	private static final long VIBRATE_TIME_IN_MILISECONDS = 300;
	private static final String PREF_SOUND_ENABLE = "sound_enabled";
	private static final String PREF_VIBRATION_ENABLE = "vibration_enabled";

	/**
	 * Defaults hold only until loadGameSounds replaces them with the stored preference values.
	 */
	private boolean soundEnabled = true;
	private boolean vibrationEnabled = true;

	public void loadGameSounds(final Context appContext) {
		this.applicationContext = appContext;
		this.vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Asset names below are resolved under this folder, so "card_sound.wav" is read as
		// "sfx/card_sound.wav".
		SoundFactory.setAssetBasePath("sfx/");

		// Preference reads come before sound creation; if a sound throws IOException, the stack
		// trace is printed and later assignments are skipped, leaving those fields null.
		try {
			// A missing key reads as true, so sound and vibration start enabled on a first run.
			soundEnabled = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(PREF_SOUND_ENABLE, true);
			vibrationEnabled = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(PREF_VIBRATION_ENABLE, true);

			this.soundCanastaClean = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_CLEAN);
			this.soundCanasta500 = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_500);
			this.soundCanasta1000 = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_1000);
			this.soundCard = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CARD);
			this.soundChat = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CHAT);
			this.soundDefeat = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_DEFEAT);
			this.soundQuit = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_QUIT);
			this.soundMenu = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_MENU);
			this.soundPot = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_POT);
			this.soundTurnStart = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_TURN_START);
			this.soundTurnEnd = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_TURN_END);
			this.soundVictory = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_VICTORY);
			this.soundError = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_ERROR);
			
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void playCanastaClean() {
		if (soundEnabled) soundCanastaClean.play();
	}

	public void playCanasta500(){
		if (soundEnabled) soundCanasta500.play();
	}

	public void playCanasta1000(){
		if (soundEnabled) soundCanasta1000.play();
	}

	public void playCard() {
		if (soundEnabled) soundCard.play();
	}

	public void playChat() {
		if (soundEnabled) soundChat.play();
	}

	public void playDefeat() {
		if (soundEnabled) soundDefeat.play();
	}

	public void playQuitGame() {
		if (soundEnabled) soundQuit.play();
	}

	public void playMenu() {
		if (soundEnabled) soundMenu.play();
	}

	public void playPot() {
		if (soundEnabled) soundPot.play();
	}

	public void playTurnEnd() {
		if (soundEnabled) soundTurnEnd.play();
	}

	public void playTurnStart() {
		if (soundEnabled) soundTurnStart.play();
	}
	
	public void playVictory() {
		if (soundEnabled) soundVictory.play();
	}

	public void playError() {
		if (soundEnabled) soundError.play();
	}

	/**
	 * Uses the same sound as playMenu.
	 */
	public void playAction() {
		if (soundEnabled) soundMenu.play();
	}

	/**
	 * Uses the same sound as playChat.
	 */
	public void playWarning(){
		if(soundEnabled) soundChat.play();
	}

	/**
	 * Depends on the vibrator obtained in loadGameSounds.
	 */
	public void vibrate() {
		if(vibrationEnabled){
			vibrator.vibrate(VIBRATE_TIME_IN_MILISECONDS);
		}
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * apply() schedules the preference write in the background, while the field changes at once,
	 * so the next play call already sees the new value.
	 */
	public void setSoundEnabled(final boolean enable) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
		edit.putBoolean(PREF_SOUND_ENABLE, enable);
		edit.apply();
		soundEnabled = enable;
	}

	public boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	/**
	 * Same persist-then-update order as setSoundEnabled, under the vibration key.
	 */
	public void setVibrationEnabled(final boolean enable) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
		edit.putBoolean(PREF_VIBRATION_ENABLE, enable);
		edit.apply();
		vibrationEnabled = enable;
	}
}
