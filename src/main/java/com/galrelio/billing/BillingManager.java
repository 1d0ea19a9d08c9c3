/*
 * Keeps a single boolean under one fixed key in the default shared preferences, written by the
 * register method and read back by the query.
 */
package com.galrelio.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores and reads the player's VIP (ads removed) status in the default shared preferences.
 */
public class BillingManager {

    private static final String ADS_REMOVE_PREFS_KEY = "adIsRemoveAdPurchasedKey";

    public static void registerPlayerVipStatus(Context context, boolean isVip) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        preferences.edit().putBoolean(ADS_REMOVE_PREFS_KEY, isVip).apply();
    }

    public static boolean isPlayerVip(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when nothing has been registered yet.
        return preferences.getBoolean(ADS_REMOVE_PREFS_KEY, false);
    }
}
