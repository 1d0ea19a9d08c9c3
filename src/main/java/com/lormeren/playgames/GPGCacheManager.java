/*
 * Queues Play Games events, scores and achievements as a JSON array string under one preferences
 * key, then sends them in queue order. Each add reads the stored array, appends one object and
 * writes the whole array back. add and publishPendingObjects share the instance lock, so an add
 * can't fall between a publish's read and its removal of the key.
 */
package com.lormeren.playgames;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events, scores and achievements made while Play Games is not connected, in the given
 * preferences, until publishPendingObjects sends them (in the order they were made).
 */
public class GPGCacheManager {

    public enum ObjectType {
        EVENT, SCORE, ACHIEVEMENT
    }

    private static final String PENDING_OBJECTS = "pending_objects";
    private final SharedPreferences prefs;

    public GPGCacheManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * An event incremented by value, a score of value, or an achievement incremented by value.
     */
    public void addObject(ObjectType type, String id, int value) {
        add(type, id, value);
    }

    /**
     * An event incremented by one, or an achievement unlocked.
     */
    public void addObject(ObjectType type, String id) {
        add(type, id, null);
    }

    private synchronized void add(ObjectType type, String id, Integer value) {
        try {
            // The type is stored by its enum name so that publishing can turn it back with
            // valueOf.
            JSONObject object = new JSONObject().put("type", type.name()).put("id", id);
            if (value != null) {
                object.put("value", value);
            }
            prefs.edit().putString(PENDING_OBJECTS, pending().put(object).toString()).apply();
        } catch (JSONException e) {
            Log.w("GPGCacheManager", "could not cache " + type + " " + id, e);
        }
    }

    private JSONArray pending() {
        try {
            // A missing key reads as an empty array, and a stored string that doesn't parse is
            // treated as empty.
            return new JSONArray(prefs.getString(PENDING_OBJECTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void publishPendingObjects(GoogleApiClient apiClient) {
        JSONArray objects = pending();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.optJSONObject(i);
            String id = object.optString("id");
            boolean hasValue = object.has("value");
            // With no stored value the default 1 applies; for example, an event added without a
            // value is incremented by one.
            int value = object.optInt("value", 1);
            switch (ObjectType.valueOf(object.optString("type"))) {
                case EVENT:
                    Games.Events.increment(apiClient, id, value);
                    break;
                case SCORE:
                    Games.Leaderboards.submitScore(apiClient, id, value);
                    break;
                case ACHIEVEMENT:
                    // Only an achievement distinguishes a missing value: with one it is
                    // incremented, without one it is unlocked.
                    if (hasValue) {
                        Games.Achievements.increment(apiClient, id, value);
                    } else {
                        Games.Achievements.unlock(apiClient, id);
                    }
                    break;
            }
        }
        // The key is removed only after the loop has issued every call.
        prefs.edit().remove(PENDING_OBJECTS).apply();
    }
}
