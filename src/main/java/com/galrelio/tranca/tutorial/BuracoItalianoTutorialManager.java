/*
 * Remembers in default shared preferences whether the tutorial still needs showing: true until
 * registerTutorialShown stores false.
 */
package com.galrelio.tranca.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum BuracoItalianoTutorialManager {

    INSTANCE;

    /**
     * The same key string as TrancaTutorialManager in the same preferences, so both read and clear
     * a single shared flag.
     */
    private static final String TUTORIAL_MUST_SHOW_KEY = "mustShowtutorialKey";

    public boolean mustShowTutorial(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TUTORIAL_MUST_SHOW_KEY, true);
    }

    public void registerTutorialShown(Context contex){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(contex).edit();
        editor.putBoolean(TUTORIAL_MUST_SHOW_KEY, false);
        editor.apply();
    }
}
