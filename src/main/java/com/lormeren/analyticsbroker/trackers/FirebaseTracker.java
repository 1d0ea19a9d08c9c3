package com.lormeren.analyticsbroker.trackers;

import com.lormeren.analyticsbroker.AnalyticsTracker;

/**
 * Firebase Analytics: every event is tracked under its own name.
 */
public class FirebaseTracker extends AnalyticsTracker {

    @Override
    public String getName() {
        return "Firebase";
    }
}
