package com.lormeren.analyticsbroker;

import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics service that the broker feeds. The services' SDKs can't be had here, so each
 * tracker writes what it tracks to the log (tag "AnalyticsBroker"), one line an event.
 */
public abstract class AnalyticsTracker {
    private static final int DEFAULT_KEEP_ALIVE_MINUTES = 25;

    protected final Logger logger = Logger.getLogger("AnalyticsBroker", getClass().getSimpleName());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long keepAliveMillis;
    private final Runnable keepAlive = new Runnable() {
        @Override
        public void run() {
            trackDefaultEvent("keep_alive", new HashMap<String, Object>());
            handler.postDelayed(this, keepAliveMillis);
        }
    };

    public abstract String getName();

    /**
     * The link the user followed to install the app: none without the service's SDK.
     */
    public Object getDeferredDeeplink() {
        return null;
    }

    public void trackDefaultEvent(String eventName, Map<String, Object> attributes) {
        track("event", eventName, attributes);
    }

    public void trackResourceEvent(String eventName, Map<String, Object> attributes) {
        track("resource event", eventName, attributes);
    }

    public void trackRevenueEvent(String eventName, Map<String, Object> attributes) {
        track("revenue event", eventName, attributes);
    }

    public void trackDeviceTokenReceived(String eventName, Map<String, Object> attributes) {
        track("device token", eventName, attributes);
    }

    public void trackScreen(String screenName) {
        track("screen", screenName, null);
    }

    protected void track(String kind, String name, Map<String, Object> attributes) {
        logger.info(attributes != null ? "%s %s %s" : "%s %s", kind, name, attributes);
    }

    public void onApplicationDidEnterBackground() {
        handler.removeCallbacks(keepAlive);
        logger.info("session paused");
    }

    public void onApplicationDidBecomeActive() {
        logger.info("session resumed");
        if (keepAliveMillis > 0) {
            handler.removeCallbacks(keepAlive);
            handler.postDelayed(keepAlive, keepAliveMillis);
        }
    }

    /**
     * While the application is active, a keep_alive event is tracked every interval (0 gives the
     * default of 25 minutes).
     */
    public void initializeKeepAlive(Integer minutes) {
        keepAliveMillis = (minutes == 0 ? DEFAULT_KEEP_ALIVE_MINUTES : minutes) * 60000L;
        handler.removeCallbacks(keepAlive);
        handler.postDelayed(keepAlive, keepAliveMillis);
    }
}
