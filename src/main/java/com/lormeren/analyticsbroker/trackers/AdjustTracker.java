package com.lormeren.analyticsbroker.trackers;

import com.lormeren.analyticsbroker.AnalyticsTracker;

import java.util.Map;

/**
 * Adjust, for the app token from the manifest: an event is tracked under the token that the
 * configuration gives its name, and one without a token is not tracked.
 */
public class AdjustTracker extends AnalyticsTracker {
    private final Map<String, String> eventTokens;

    public AdjustTracker(String appToken, String environment, Map<String, String> eventTokens) {
        this.eventTokens = eventTokens;
        logger.info("app token %s, environment %s", appToken, environment);
    }

    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    protected void track(String kind, String name, Map<String, Object> attributes) {
        String token = eventTokens.get(name);
        if (token == null) {
            logger.debug("%s %s not tracked: no event token", kind, name);
            return;
        }
        super.track(kind, name + " (" + token + ")", attributes);
    }
}
