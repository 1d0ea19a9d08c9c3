// Stand-in for Google Play Games' Games entry point (play-services-games): the calls that reach the service (on a connected client, as the service demands) are kept in `received`, one line each, and logged under the tag "PlayGames"; its screens are the service's intents.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nothing reaches a server in this stub: unlock, increment and submitScore only record a line, and
 * both popup setters ignore their arguments. The library sends these updates to Play Games and
 * shows its popups where told.
 */
public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setShowConnectingPopup(boolean show) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    private static void receive(GoogleApiClient client, String call) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        received.add(call);
        Log.i("PlayGames", call);
    }

    public static final Achievements Achievements = new Achievements() {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            receive(client, "show achievements");
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public void unlock(GoogleApiClient client, String id) {
            receive(client, "unlock " + id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            receive(client, "increment " + id + " " + numSteps);
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            receive(client, "show leaderboards");
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            receive(client, "score " + leaderboardId + " " + score);
        }
    };

    public static final Events Events = new Events() {
        public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            receive(client, "event " + eventId + " " + incrementAmount);
        }
    };

    public static void signOut(GoogleApiClient client) {
        receive(client, "sign out");
    }

    /** The popups are not drawn by this stand-in. */
    public static void setGravityForPopups(GoogleApiClient client, int gravity) {
    }

    public static void setViewForPopups(GoogleApiClient client, View view) {
    }
}
