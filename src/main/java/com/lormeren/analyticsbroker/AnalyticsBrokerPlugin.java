/*
 * Forwards analytics calls from the app engine to a list of trackers built from the plugin
 * configuration. The constructor registers for activity lifecycle callbacks and starts
 * DeviceInfoLoader. setup parses the JSON strings in the plugin's attributes, adds an Adjust
 * and/or a Firebase tracker, builds the screen-tracking trigger map and then subscribes to
 * advertising events and the remote-attributes event. act routes triggers to the trackers or
 * answers a deferred-deeplink query with a posted event, and notifyEvent turns advertising events
 * into named events. The tracker list is filled only by setup, so calls made before setup, or
 * after an early return from it, reach no tracker.
 */
package com.lormeren.analyticsbroker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lormeren.analyticsbroker.trackers.AdjustTracker;
import com.lormeren.analyticsbroker.trackers.FirebaseTracker;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsBrokerPlugin implements IPlugin, IEventObserver, Application.ActivityLifecycleCallbacks {
    /**
     * The field initializer calls getIdentifier, so the logger is tagged "analyticsbroker".
     */
    private Logger logger = Logger.getLogger(getIdentifier(), getClass().getName());
    /**
     * Setup adds Adjust before Firebase, so every fan-out loop calls the trackers in that order.
     */
    private List<AnalyticsTracker> trackers = new ArrayList<>();
    /**
     * Keyed by trigger name; each value holds "trigger" and, when configured, "screenName", and
     * act uses it to send a screen view.
     */
    private Map<String, Map<String, String>> screenTrackingTriggers = new HashMap<>();


    /**
     * None of the Activity callbacks registered here do any work; foreground and background
     * changes come through applicationDidBecomeActive and applicationDidEnterBackground.
     */
    public AnalyticsBrokerPlugin() {
        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);
        DeviceInfoLoader.init(AppEngine.instance().getApplicationContext());
    }

    @Override
    public Version getVersion() {
        return new Version("1.4.15".replace("-SNAPSHOT", ""));
    }

    @Override
    public String getBuildNumber() {
        return String.valueOf(1041501);
    }

    @Override
    public void setup(AppConfiguration config) {
        // Passes true from isInitializedBeforeRemoteConfig, so the plugin is configured from
        // settings available before remote config.
        PluginConfiguration pConfig = config.configForPlugin(getIdentifier(), isInitializedBeforeRemoteConfig());

        // With no attributes the plugin builds no trackers, no screen triggers and no observers,
        // but act still runs and its loops simply do nothing.
        if(pConfig.getAttributes() == null || pConfig.getAttributes().size() == 0) {
            logger.warn("WARNING: undefined settings for this plugin");
            return;
        }

        setupAdjust(pConfig);
        setupFirebase(pConfig);

        configureScreenTrackingTriggers(pConfig);
        // Observers are added only after the trackers exist, so forwarded events are not lost to
        // an empty list.
        observeEvents();
    }

    private void setupAdjust(PluginConfiguration pConfig) {
        boolean hasAdjustSettings = pConfig.getAttributes().containsKey("adjust");
        if (!hasAdjustSettings) {
            logger.debug("Adjust: DISABLED");
            return;
        }

        try {
            // Each section arrives as a JSON string, not a parsed object, hence the cast and the
            // parse.
            String adjustConfigJson = (String) pConfig.getAttributes().get("adjust");
            JSONObject adjustConfig = new JSONObject(adjustConfigJson);
            // getBoolean throws when "enabled" is missing or not a boolean; the catch below then
            // leaves Adjust out.
            boolean isEnabled = adjustConfig.getBoolean("enabled");

            if (!isEnabled) {
                logger.debug("Adjust: DISABLED");
                return;
            }

            Context context = AppEngine.instance().getApplicationContext();
            // The app token comes from the manifest meta-data key "AdjustToken", not from the
            // plugin configuration.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String appToken = metaData != null ? (String) metaData.get("AdjustToken") : null;
            if (appToken == null || appToken.isEmpty()) {
                logger.error("The configuration says to enable Adjust, but no app token was defined; skipping Adjust setup");
                logger.debug("Adjust: DISABLED");
                return;
            }

            // optString returns an empty string for a missing key, so {"enabled":true} ends up
            // with environment "production".
            String environment = adjustConfig.optString("environment");
            if (environment == null || environment.isEmpty()) {
                environment = "production";
                logger.warn("Adjust: environment not defined, using PRODUCTION");
            }

            Map<String, String> eventTokenMap = new HashMap<>();
            // Each key is an event name and its value is that event's token;
            // {"eventTokens":{"purchase":"t1"}} gives a map with the single entry purchase to t1.
            JSONObject eventTokens = adjustConfig.optJSONObject("eventTokens");
            if (eventTokens != null) {
                Iterator<String> keys = eventTokens.keys();
                while (keys.hasNext()) {
                    String eventToken = keys.next();
                    eventTokenMap.put(eventToken, eventTokens.getString(eventToken));
                }
            }

            // An empty map does not stop setup; the tracker is still created and added.
            if (eventTokenMap.isEmpty()) {
                logger.warn("Adjust is enabled, but event tokens weren't defined.");
            }

            logger.debug("Adjust: ENABLED");

            AdjustTracker adjustTracker = new AdjustTracker(appToken, environment, eventTokenMap);
            trackers.add(adjustTracker);

        } catch (JSONException e) {
            logger.error(e, "Adjust setup - JSON Config error: %s", e.getMessage());
            logger.debug("Adjust: DISABLED");
        } catch (PackageManager.NameNotFoundException e) {
            // This path logs no DISABLED line, but no tracker is added either.
            logger.error(e, "Adjust setup - AdjustToken string not found at Android Manifest");
        }

    }

    private void setupFirebase(PluginConfiguration pConfig) {
        boolean firebaseEnabled = pConfig.getAttributes().containsKey("firebase");
        if (!firebaseEnabled) {
            logger.debug("Firebase Analytics: DISABLED");
            return;
        }

        try {
            String firebaseJson = (String) pConfig.getAttributes().get("firebase");
            JSONObject firebaseConfig = new JSONObject(firebaseJson);
            // As with Adjust, a missing or non-boolean "enabled" throws and is handled by the
            // catch below.
            boolean isEnabled = firebaseConfig.getBoolean("enabled");
            if (!isEnabled) {
                logger.debug("Firebase Analytics: DISABLED");
                return;
            }

            logger.debug("Firebase Analytics: ENABLED");

            FirebaseTracker firebaseTracker = new FirebaseTracker();
            trackers.add(firebaseTracker);

        } catch (JSONException e) {
            logger.error(e, "Firebase setup - JSON Config error: %s", e.getMessage());
            logger.debug("Firebase Analytics: DISABLED");
        }
    }

    private void configureScreenTrackingTriggers(PluginConfiguration pConfig) {
        // Expects a JSON array such as
        // [{"trigger":"Menu_Open","screenName":"Menu"},{"trigger":"Shop"}], which tracks screen
        // "Menu" for Menu_Open and screen "Shop" for Shop.
        if (pConfig.getAttributes().containsKey("screenTrackingTriggers")) {
            String json = (String) pConfig.getAttributes().get("screenTrackingTriggers");
            try {
                JSONArray screenTracks = new JSONArray(json);
                for (int i = 0; i < screenTracks.length(); i++) {
                    JSONObject obj = screenTracks.getJSONObject(i);
                    String triggerName = obj.getString("trigger");
                    Map<String, String> triggerDefinition = new HashMap<>();
                    triggerDefinition.put("trigger", triggerName);
                    // The definition is stored before "screenName" is added; the map holds the
                    // same object, so the later put still shows up in it. A repeated trigger name
                    // replaces the earlier entry.
                    screenTrackingTriggers.put(triggerName, triggerDefinition);

                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either one falls back to the trigger name.
                    if (!obj.isNull("screenName")) {
                        triggerDefinition.put("screenName", obj.getString("screenName"));
                    }
                }
            } catch (JSONException e) {
                // A bad element stops the loop, but entries parsed before it stay in the map.
                logger.error(e, "Screen tracking triggers section contains errors (JSON) - error: %s", e.getMessage());
            }
        }
    }

    private void observeEvents() {
        // The remote-attributes observer is removed again in notifyEvent after its first delivery.
        EventDispatcher ed = EventDispatcher.getInstance();
        ed.addObserver("AdvertisingEvent_Click", this);
        ed.addObserver("AdvertisingEvent_Impression", this);
        ed.addObserver("AdvertisingEvent_ImpressionMiss", this);
        ed.addObserver("AdvertisingEvent_RequestTimeout", this);
        ed.addObserver("AdvertisingEvent_RewardedVideoStart", this);
        ed.addObserver("AdvertisingEvent_RewardedVideoEnd", this);
        ed.addObserver("AdvertisingEvent_RewardedVideoQuit", this);
        ed.addObserver("AdvertisingEvent_RewardedVideoClick", this);
        ed.addObserver("AppEngineEvent_RemoteAttributesAvailable", this);
    }

    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> attributes) {
        // Matched case-insensitively. The result is posted as an event instead of returned;
        // trackers with no deferred deeplink are left out, so the map can be empty.
        if (trigger.getName().equalsIgnoreCase("AnalyticsBroker_CheckDeferredDeeplink")) {
            Map<String, Object> deeplinks = new HashMap<>();

            for (AnalyticsTracker tracker : trackers) {
                if (tracker.getDeferredDeeplink() == null) {
                    continue;
                }

                // Keys are lowercased tracker names, so a tracker named "Adjust" shows up under
                // "adjust".
                deeplinks.put(tracker.getName().toLowerCase(), tracker.getDeferredDeeplink());
            }

            logger.verbose("Sending CheckDeferredDeeplinkResponse: %s", deeplinks);
            EventDispatcher.getInstance().postEvent("AnalyticsBrokerEvent_CheckDeferredDeeplinkResponse", this, deeplinks);
            return PluginExecutionResult.ExecutionFinished;
        }

        // Per-trigger settings for this plugin sit under the "analyticsbroker" key of the trigger
        // attributes.
        if (attributes != null && attributes.containsKey(getIdentifier())) {
            Map pConfig = (Map) attributes.get(this.getIdentifier());

            // The key may be present with a null value, which still counts as handled and sends a
            // default event named after the trigger.
            if (pConfig == null) {
                trackDefaultEvent(trigger.getName(), new HashMap<String, Object>());
                return PluginExecutionResult.ExecutionFinished;
            }

            String eventName = trigger.getName();

            if (pConfig.containsKey("analytics_event_name")) {
                // remove edits the caller's map in place, so the control keys analytics_event_name
                // and event_type are not forwarded to trackers as event parameters.
                String analyticsEventName = (String) pConfig.remove("analytics_event_name");
                eventName = analyticsEventName;
            }

            // A missing or unrecognised event_type falls back to a default event, so only the
            // three exact values below choose a special call.
            String eventType = (String) pConfig.remove("event_type");

            if (eventType == null) {
                trackDefaultEvent(eventName, pConfig);
            } else {
                if (eventType.equals("resource")) {
                    trackResourceEvent(eventName, pConfig);
                } else if (eventType.equals("revenue")) {
                    trackRevenueEvent(eventName, pConfig);
                } else if (eventType.equals("device_token_received")) {
                    trackDeviceTokenReceived(eventName, pConfig);
                } else {
                    trackDefaultEvent(eventName, pConfig);
                }
            }

            logger.verbose("Act method call for plugin %s with trigger name: %s", getIdentifier(), trigger.getName());

            return PluginExecutionResult.ExecutionFinished;
        } else if (screenTrackingTriggers.containsKey(trigger.getName())) {
            Map<String, String> triggerDefinition = screenTrackingTriggers.get(trigger.getName());
            String triggerName = trigger.getName();
            trackScreen(triggerDefinition.containsKey("screenName") ? triggerDefinition.get("screenName") : triggerName);
        }

        // Any other trigger is still tracked as a default event under its own name with no
        // parameters.
        trackDefaultEvent(trigger.getName(), new HashMap<String, Object>());
        return PluginExecutionResult.ExecutionFinished;
    }

    /**
     * Each of these helpers calls the trackers in list order with the same name and attribute map;
     * an empty list makes them do nothing.
     */
    private void trackDefaultEvent(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackDefaultEvent(eventName, attributes);
        }
    }

    private void trackResourceEvent(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackResourceEvent(eventName, attributes);
        }
    }

    private void trackRevenueEvent(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackRevenueEvent(eventName, attributes);
        }
    }

    private void trackDeviceTokenReceived(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackDeviceTokenReceived(eventName, attributes);
        }
    }

    private void trackScreen(String screenName) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreen(screenName);
        }
    }

    @Override
    public void notifyEvent(Event event) {
        // Every observed advertising type sets a name in the switch below, so the empty string
        // remains only for a type not listed there.
        String eventName = "";

        if (event.getType().equals("AppEngineEvent_RemoteAttributesAvailable")) {
            // Unsubscribing first makes keep-alive start on the trackers at most once per plugin
            // instance.
            EventDispatcher.getInstance().removeObserver("AppEngineEvent_RemoteAttributesAvailable", this);
            Integer keepAliveInter = AppEngine.instance().getRemoteAttributes().getIntValue("KEEP_ALIVE_INTERVAL");
            // -1 turns keep-alive off entirely. A missing value is passed on as 0, and any other
            // value, including other negatives, is passed on unchanged.
            if (keepAliveInter != null && keepAliveInter.intValue() == -1) {
                logger.debug("Keep Alive is disabled on Remote Attributes and will not be sent to any tracker");
                return;
            }
            if (keepAliveInter == null) {
                logger.debug("Keep Alive is not set on Remote Attributes, will use default interval of 25 minutes");
                keepAliveInter = 0;
            } else {
                logger.debug(String.format("Keep Alive is set to %d minutes according to Remote Attributes", keepAliveInter));
            }

            initializeKeepAliveOnTrackers(keepAliveInter);
            return;
        }

        switch (event.getType()) {
            case "AdvertisingEvent_Impression":
                // With ad_format "banner" the name becomes "ads_impression_banner", and without
                // the attribute it becomes "ads_impression_UNKNOWN_FORMAT".
                eventName = "ads_impression_" + getAdFormatEventName(event);
                break;
            case "AdvertisingEvent_Click":
                eventName = "ads_impression_click";
                break;
            case "AdvertisingEvent_RewardedVideoStart":
                eventName = "ads_rewarded_video_start";
                break;
            case "AdvertisingEvent_RewardedVideoEnd":
                eventName = "ads_rewarded_video_end";
                break;
            case "AdvertisingEvent_RewardedVideoQuit":
                eventName = "ads_rewarded_video_quit";
                break;
            case "AdvertisingEvent_RewardedVideoClick":
                eventName = "ads_rewarded_video_click";
                break;
            case "AdvertisingEvent_ImpressionMiss":
                eventName = "ads_impression_miss";
                break;
            case "AdvertisingEvent_RequestTimeout":
                eventName = "ads_request_timeout";
                break;
        }

        logger.debug("Tracking default event with eventName: %s", eventName);

        // The advertising event's attributes are forwarded unchanged as the tracker parameters.
        trackDefaultEvent(eventName, event.getAttributes());
    }

    @Override
    public void applicationDidEnterBackground(Activity activity) {
        logger.verbose("Application did enter background for %s", getIdentifier());

        // Each tracker receives the background notice in list order.
        for (AnalyticsTracker tracker : trackers) {
            tracker.onApplicationDidEnterBackground();
        }
    }

    @Override
    public void applicationDidBecomeActive(Activity activity) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onApplicationDidBecomeActive();
        }
        logger.verbose("Application did become active for %s", getIdentifier());
    }

    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        // Registering this trigger by default is what routes AnalyticsBroker_CheckDeferredDeeplink
        // into act.
        ArrayList<Trigger> triggers = new ArrayList<>(0);
        triggers.add(new Trigger("AnalyticsBroker_CheckDeferredDeeplink"));
        return triggers;
    }

    /**
     * The lifecycle callbacks from here down do nothing but complete the interface registered in
     * the constructor.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private String getAdFormatEventName(Event event) {
        String adFormatEventName = "";

        if (event.getAttributes().containsKey("ad_format")) {
            // String concatenation turns the attribute value into text, so a key present with a
            // null value yields "null".
            adFormatEventName = adFormatEventName + event.getAttributes().get("ad_format");
        } else {
            adFormatEventName = adFormatEventName + "UNKNOWN_FORMAT";
        }

        return adFormatEventName;
    }

    /**
     * Called only from notifyEvent, after the -1 and missing-value cases have been resolved.
     */
    private void initializeKeepAliveOnTrackers(Integer keepAliveInterval) {
        for (AnalyticsTracker t : trackers) {
            t.initializeKeepAlive(keepAliveInterval);
        }
    }

    @Override
    public String getIdentifier() {
        return "analyticsbroker";
    }

    @Override
    public String getName() {
        return "AnalyticsBroker";
    }

    @Override
    public int getInitializationPriority() {
        return 1000;
    }

    @Override
    public boolean isInitializedBeforeRemoteConfig() {
        // setup passes this value to configForPlugin to decide which configuration the plugin
        // receives.
        return true;
    }
}
