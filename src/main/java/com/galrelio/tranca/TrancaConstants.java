/*
 * Holds string constants. URL_PREFIX is read from the app's string resources through the
 * application context when the class is first loaded.
 */
package com.galrelio.tranca;

public class TrancaConstants {

	public static final String URL_PREFIX = TrancaApplication.getContext().getString(R.string.url_prefix);

	public static final String TRANCA_APP_ID = "TRANCA_ANDROID_PHONE";

	public static final String FACEBOOK_SHARED_PREFS_USER_PICTURE_URL = "fbUserPictureUrl";

    public static final String LOGIN_POPUP_ALREADY_SHOWN_KEY =  "loginPopupAlreadyShownKey";
}
