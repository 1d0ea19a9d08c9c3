/*
 * Tracks when each friend was last registered, as a map from friend id to
 * SystemClock.elapsedRealtime milliseconds, saved as Gson JSON under one key in the default shared
 * preferences. initialize must come first, because load and save reach the preferences through the
 * stored context. It loads the saved map, drops expired entries and writes the result back. Each
 * registration, and each expiry found by isFriendAvailable, is saved at once.
 */
package com.galrelio.singleplayer.friendsrequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.facebook.FacebookFriend;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps a timestamp per friend, persisted in the shared preferences,
 * and reports whether each friend's timeout has passed.
 */
public enum FriendTimeoutManager {
    INSTANCE;
    
    private static final String FRIENDS_TIMEOUT_KEY = "spSavedFriendsTimeouts";
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, which is twelve hours; the final long factor makes the
     * product a long.
     */
    private static final Long FRIEND_TIMEOUT_IN_MS = 12 * 60 * 60 * 1000L;
    
    private static final Gson gson = new GsonBuilder().create();
    /**
     * Replaced as a whole by load when saved JSON exists.
     */
    private FriendTimeoutList friendList = new FriendTimeoutList();
    private Context context;
    
    public void initialize(Context context) {
        this.context = context;
        load();
        updateTimeoutList();
    }
    
    public void registerFriendNow(FacebookFriend friend) {
        // Overwrites any earlier stamp, so registering a friend again restarts that friend's wait.
        friendList.getFriendsTimeout().put(friend.getId(), SystemClock.elapsedRealtime());
        save();
    }

    public void registerFriendListNow(List<FacebookFriend> friendsList) {
        for (FacebookFriend friend : friendsList) {
            friendList.getFriendsTimeout().put(friend.getId(), SystemClock.elapsedRealtime());
        }
        // Saves once after the whole loop rather than once per friend.
        save();
    }

    
    /**
     * Returns true when the friend has no stamp, or has an expired one, which is then removed and
     * saved. For example, a stamp at 5,000 ms checked at 43,205,000 ms has an age of 43,200,000,
     * which reaches the timeout, so the friend is available again.
     */
    public boolean isFriendAvailable(FacebookFriend friend) {
        Long timeoutSpot = friendList.getFriendsTimeout().get(friend.getId());
        if (timeoutSpot != null) {
            if (hasExpired(timeoutSpot)) {
                friendList.getFriendsTimeout().remove(friend.getId());
                save();
            } else {
                return false;
            }
        }
        return true;
    }    
    
    private void load() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String strGson = prefs.getString(FRIENDS_TIMEOUT_KEY, null);
        if (strGson != null) {
            friendList = gson.fromJson(strGson, FriendTimeoutList.class);
        }
    }
    
    private void save() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spEditor = prefs.edit();
        // An empty map removes the key instead of storing empty JSON, so the next load keeps the
        // default empty list.
        if (friendList.getFriendsTimeout().size() > 0) {
            spEditor.putString(FRIENDS_TIMEOUT_KEY, gson.toJson(friendList, FriendTimeoutList.class));
        } else {
            spEditor.remove(FRIENDS_TIMEOUT_KEY);
        }
        spEditor.apply();
    }
    
    
    private void updateTimeoutList() {
        Iterator<Map.Entry<String, Long>> spotList = friendList.getFriendsTimeout().entrySet().iterator();
        while(spotList.hasNext()) {
            Map.Entry<String, Long> spot = spotList.next();
            if (hasExpired(spot.getValue())) {
                // Removing through the iterator lets entries go while the map is being walked,
                // without a ConcurrentModificationException.
                spotList.remove();
            }
        }
        save();
    }
    
    private boolean hasExpired(Long timeUntil) {
        // A stamp above the clock was taken before a reboot restarted it; it counts as expired.
        long age = SystemClock.elapsedRealtime() - timeUntil;
        return age < 0 || age >= FRIEND_TIMEOUT_IN_MS;
    }
}
