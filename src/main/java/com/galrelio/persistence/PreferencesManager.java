/*
 * Keeps two persistent match counters, one for single-player and one for multiplayer, in a private
 * preferences file named after this class, each with increment, read and clear methods.
 */
package com.galrelio.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager
{
    private final String SINGLE_PLAYER_MATCH_COUNT = "SINGLE_PLAYER_MATCH_COUNT";
    private final String MULTIPLAYER_MATCH_COUNT = "MULTIPLAYER_MATCH_COUNT";

    private SharedPreferences sharedPrefs;

    public PreferencesManager(Context context)
    {
        sharedPrefs = context.getSharedPreferences(PreferencesManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public void incrementSinglePlayerMatchCount()
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A missing key reads as 0, so the first increment stores 1; apply() writes the change in
        // the background.
        editor.putInt(SINGLE_PLAYER_MATCH_COUNT, getSinglePlayerMatchCount() + 1);
        editor.apply();
    }

    public int getSinglePlayerMatchCount()
    {
        return sharedPrefs.getInt(SINGLE_PLAYER_MATCH_COUNT, 0);
    }

    public void clearSinglePlayerMatchCount()
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Removing the key rather than writing 0 gives the same value on the next read, which
        // falls back to 0.
        editor.remove(SINGLE_PLAYER_MATCH_COUNT);
        editor.apply();
    }

    public void incrementMultiplayerMatchCount()
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(MULTIPLAYER_MATCH_COUNT, getMultiplayerMatchCount() + 1);
        editor.apply();
    }

    public int getMultiplayerMatchCount()
    {
        return sharedPrefs.getInt(MULTIPLAYER_MATCH_COUNT, 0);
    }

    public void clearMultiplayerMatchCount()
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(MULTIPLAYER_MATCH_COUNT);
        editor.apply();
    }
}
