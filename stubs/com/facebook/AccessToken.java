// Stand-in for the Facebook SDK's com.facebook.AccessToken: the current token of the signed-in
// user, cached in the app's preferences like the SDK's token cache, and reported to the trackers.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class AccessToken {
    private static final String CACHE = "com.facebook.AccessTokenManager.SharedPreferences";
    private static AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String token;
    private final String userId;
    private final String permissions;

    /**
     * Takes only the token, user id and permissions, unlike the SDK's constructor, which also
     * needs an application id and dates.
     */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this(token, userId, String.join(",", permissions));
    }

    private AccessToken(String token, String userId, String permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    boolean hasPermission(String permission) {
        return ("," + permissions + ",").contains("," + permission + ",");
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** A change of token is saved and, after this call, reported to every tracking tracker. */
    public static void setCurrentAccessToken(AccessToken token) {
        final AccessToken old = current;
        current = token;
        if (Objects.equals(old, token)) {
            return;
        }
        Context context = FacebookSdk.getContext();
        if (context != null) {
            SharedPreferences.Editor cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().clear();
            if (token != null) {
                cache.putString("token", token.token).putString("userId", token.userId).putString("permissions", token.permissions);
            }
            cache.apply();
        }
        for (final AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            FacebookSdk.post(() -> tracker.onCurrentAccessTokenChanged(old, token));
        }
    }

    static void loadCurrent(Context context) {
        SharedPreferences cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        if (current == null && cache.contains("token")) {
            current = new AccessToken(cache.getString("token", ""), cache.getString("userId", ""), cache.getString("permissions", ""));
        }
    }

    /**
     * Equal when the token strings match, whatever the user or permissions; the SDK's AccessToken
     * compares its other fields too.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AccessToken && ((AccessToken) o).token.equals(token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
