package com.galrelio.util;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Shows an activity in the device's current language, so a screen reached after a language change
 * is not left in the old one.
 */
public class LocaleHelper {

	@SuppressWarnings("deprecation")
	public static void onCreate(Activity activity) {
		Configuration configuration = new Configuration(activity.getResources().getConfiguration());
		configuration.setLocale(Locale.getDefault());
		activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
	}
}
