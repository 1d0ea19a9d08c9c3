package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.lormeren.encrytion.SimpleCrypto;

/**
 * Remembered login kept in the default shared preferences. Every save writes both the Galrelio and
 * the Facebook flag, so at most one is true. The email and password are stored encrypted and
 * decrypted on read.
 */
public enum LoginSavedManager {

	INSTANCE;

	private static final String LOGIN_GALRELIO = "l_galrelio", LOGIN_GALRELIO_EMAIL = "l_galrelio_email", LOGIN_GALRELIO_PASS = "l_galrelio_pass",
			LOGIN_FACEBOOK = "l_facebook", LOGIN_FACEBOOK_TOKEN = "l_facebook_token";

	/**
	 * Any exception, including one from encryption, is caught and logged before apply, so nothing
	 * is written in that case.
	 */
	public void saveLoginGalrelio(Context c, String email, String pass) {
		try {
			String tmpUser, tmpPass;
			tmpUser = SimpleCrypto.encrypt("BlackMonkey", email);
			tmpPass = SimpleCrypto.encrypt("BlackMonkey", pass);
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor e = p.edit();
			e.putBoolean(LOGIN_GALRELIO, true);
			e.putBoolean(LOGIN_FACEBOOK, false);
			e.putString(LOGIN_GALRELIO_EMAIL, tmpUser);
			e.putString(LOGIN_GALRELIO_PASS, tmpPass);
			// store the full-size avatar instead of the small one
			if (PlayerProfile.INSTANCE.getAvatar() != null && PlayerProfile.INSTANCE.getAvatar().contains("https://static.cardgames.example/images/avatar/avatar_peq")) {
				PlayerProfile.INSTANCE.setAvatar(PlayerProfile.INSTANCE.getAvatar().replace("avatar_peq", "avatar"));
			}
			// A null avatar is stored as null.
			e.putString(AvatarManager.SHARED_PREFS_USER_PICTURE_ID, PlayerProfile.INSTANCE.getAvatar());
			e.apply();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void saveLoginFacebook(Context c, String token) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(LOGIN_GALRELIO, false);
		e.putBoolean(LOGIN_FACEBOOK, true);
		e.putString(LOGIN_FACEBOOK_TOKEN, token);
		// store the full-size avatar instead of the small one
		if (PlayerProfile.INSTANCE.getAvatar() != null && PlayerProfile.INSTANCE.getAvatar().contains("https://static.cardgames.example/images/avatar/avatar_peq")) {
			PlayerProfile.INSTANCE.setAvatar(PlayerProfile.INSTANCE.getAvatar().replace("avatar_peq", "avatar"));
		}
		e.putString(AvatarManager.SHARED_PREFS_USER_PICTURE_ID, PlayerProfile.INSTANCE.getAvatar());
		e.apply();
	}

	/**
	 * Turns off both remembered methods and removes the Facebook token; with the flag false,
	 * LoginGalrelio no longer fills in the fields or logs in on its own.
	 */
	public void clearLoginData(Context c) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(LOGIN_GALRELIO, false);
		e.putBoolean(LOGIN_FACEBOOK, false);
		e.remove(LOGIN_FACEBOOK_TOKEN);
		e.apply();
	}

	public boolean hasLoginGalrelio(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(LOGIN_GALRELIO, false);
	}

	/**
	 * Returns null when nothing is stored or decryption throws.
	 */
	public String getLoginGalrelioEmail(Context c) {
		String tmp = PreferenceManager.getDefaultSharedPreferences(c).getString(LOGIN_GALRELIO_EMAIL, null);
		if (tmp != null) {
			try {
				tmp = SimpleCrypto.decrypt("BlackMonkey", tmp);
				return tmp;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public String getLoginGalrelioPassword(Context c) {
		String tmp = PreferenceManager.getDefaultSharedPreferences(c).getString(LOGIN_GALRELIO_PASS, null);
		if (tmp != null) {
			try {
				tmp = SimpleCrypto.decrypt("BlackMonkey", tmp);
				return tmp;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public boolean hasLoginFacebook(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(LOGIN_FACEBOOK, false);
	}

	public String getLoginFacebookToken(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString(LOGIN_FACEBOOK_TOKEN, null);
	}

}
