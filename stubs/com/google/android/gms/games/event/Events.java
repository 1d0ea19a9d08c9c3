// Stand-in for Google Play Games' Events API (play-services-games).
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Events {
    void increment(GoogleApiClient client, String eventId, int incrementAmount);
}
