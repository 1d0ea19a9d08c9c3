// Stand-in for Google Play Games' Leaderboards API (play-services-games).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Leaderboards {
    Intent getAllLeaderboardsIntent(GoogleApiClient client);

    void submitScore(GoogleApiClient client, String leaderboardId, long score);
}
