/*
 * Receives named triggers from the host engine and turns them into ad actions, keeping a
 * three-step lifecycle status and routing each trigger either to a built-in command or, through
 * the trigger-to-placement JSON read in setup, to a banner, interstitial or rewarded handler.
 * Initialization is chained through callbacks: SmartAds_Initialize hands consent flags to the
 * consent manager, whose onGdprCreated starts the ad-type manager, whose onManagerInitialized
 * fills placementTypeMap and sets INITIALIZED. Both managers are built lazily against
 * currentActivity, which the Activity lifecycle callbacks keep up to date. Outcomes reach the rest
 * of the app only as events posted on the shared EventDispatcher.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.PluginConfigurationDumper;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.JSONUtils;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.AdTypeManagerListener;
import com.lormeren.smartads.entity.AdTypeModel;
import com.lormeren.smartads.gdpr.GdprManager;
import com.lormeren.smartads.gdpr.GdprManagerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself for Activity lifecycle callbacks in the constructor, because act ignores every
 * trigger until currentActivity has been set by a resume.
 */
public class SmartAdsPlugin implements IPlugin, Application.ActivityLifecycleCallbacks {

    /**
     * Moves INITIAL to INITIALIZING in actInitialize, INITIALIZING to INITIALIZED in
     * onManagerInitialized, and back to INITIAL on SmartAds_Destroy or a failed consent read.
     */
    private enum InitStatus {
        INITIAL,
        INITIALIZING,
        INITIALIZED
    }

    private Logger logger;
    private InitStatus initStatus;
    private AdTypeManager adTypeManager;
    private PluginConfiguration pluginConfiguration;
    /**
     * Placement name to ad type, rebuilt on each onManagerInitialized; a name listed by the
     * manager under several types keeps the last one written, so rewarded wins over interstitial,
     * which wins over standard.
     */
    private Map<String, AdTypeModel> placementTypeMap;
    /**
     * Trigger name to JSON text holding either an array of placement objects or one placement
     * object; stays empty until setup parses the "triggerPlacementMap" attribute.
     */
    private Map<String, String> triggerMap;
    /**
     * Set by onActivityResumed and applicationDidBecomeActive and never cleared here; used to
     * build the managers and to reach the UI thread for rewarded work.
     */
    private Activity currentActivity;
    private GdprManager gdprManager;
    private boolean forceOnboardConfig;
    /**
     * Set true in the constructor and not changed in this class; it is both reported by
     * isInitializedBeforeRemoteConfig and passed to configForPlugin.
     */
    private boolean initializedBeforeRemoteConfig;

    /**
     * Start time of the current initialization, read only to log its duration.
     */
    private Date initDate;

    public SmartAdsPlugin() {
        this(false);
    }

    /**
     * The Boolean is unboxed into a primitive field, so a null argument throws
     * NullPointerException.
     */
    public SmartAdsPlugin(Boolean forceOnboardConfig) {
        logger = Logger.getLogger("SmartAds", this.getClass().getSimpleName());

        // Requires the AppEngine instance to already hold its Application when the plugin is
        // constructed.
        AppEngine.instance().getApplication().
                registerActivityLifecycleCallbacks(this);

        initStatus = InitStatus.INITIAL;
        placementTypeMap = new HashMap();
        triggerMap = new HashMap<>();
        this.forceOnboardConfig = forceOnboardConfig;
        initializedBeforeRemoteConfig = true;
    }

    /**
     * Takes effect only when onGdprCreated next calls initialize, since the flag is read there.
     */
    public void setForceOnboardConfig(boolean forceOnboardConfig) {
        this.forceOnboardConfig = forceOnboardConfig;
    }

    @Override
    public String getIdentifier() {
        return "smartads";
    }

    @Override
    public String getName() {
        return "SmartAds";
    }

    @Override
    public Version getVersion() {
        // The replace strips a "-SNAPSHOT" suffix; this literal has none, so the result is 5.4.9.
        return new Version("5.4.9".replace("-SNAPSHOT", ""));
    }

    @Override
    public String getBuildNumber() {
        return String.valueOf(5040901);
    }

    @Override
    public int getInitializationPriority() {
        return 10000;
    }

    @Override
    public boolean isInitializedBeforeRemoteConfig() {
        return initializedBeforeRemoteConfig;
    }

    @Override
    public void setup(AppConfiguration appConfiguration) {
        // A null configuration is refused with IllegalStateException; only a JSON syntax error in
        // the trigger map is tolerated, leaving triggerMap as it was.
        if (appConfiguration != null) {
            this.pluginConfiguration = appConfiguration.configForPlugin(this.getIdentifier(), initializedBeforeRemoteConfig);
            logger.debug("Plugin configuration: %s", PluginConfigurationDumper.dump(this.pluginConfiguration));
            logger.debug("Plugin attributes: %s", JSONUtils.asJsonString("pluginAttributes", this.pluginConfiguration.getAttributes()));
            try {
                this.triggerMap = JSONUtils.fromJsonToMap(new JSONObject(
                        (String) this.pluginConfiguration.getAttributes().get("triggerPlacementMap")));
            } catch (JSONException e) {
                logger.debug("Plugin configuration json bad format.");
            }
        } else {
            throw new IllegalStateException("Cannot setup a plugin without an app configuration object. Check if the config json file exists and its syntax.");
        }
    }

    /**
     * Always reports ExecutionFinished; any exception raised while handling a trigger is caught
     * below and only logged.
     */
    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> argumentExtra) {
        try {
            if (currentActivity == null) {
                logger.warn("act - SmartAds plugin needs the Activity reference. Trigger '%s' was ignored.", trigger.getName());
                return PluginExecutionResult.ExecutionFinished;
            }

            // Runs before the status checks, so even an ignored trigger creates the managers, and
            // the first trigger after SmartAds_Destroy recreates them.
            setupManagersIfNull(currentActivity);

            // While INITIALIZING, every trigger is dropped, including SmartAds_Destroy. The status
            // leaves this state when onManagerInitialized sets INITIALIZED, or returns to INITIAL
            // if reading the consent values fails.
            if (initStatus == InitStatus.INITIALIZING) {
                logger.warn("act - SmartAds is initializing. Trigger '%s' was ignored.", trigger.getName());
                return PluginExecutionResult.ExecutionFinished;
            }

            // Trace: with status INITIAL, "SmartAds_Destroy" is ignored here, while
            // "smartads_initialize" passes because names are compared case-insensitively; with
            // INITIALIZED, a second Initialize is refused.
            if (initStatus == InitStatus.INITIAL && !"SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                logger.warn("act - SmartAds initialization was not requested. Trigger '%s' was ignored.", trigger.getName());
                return PluginExecutionResult.ExecutionFinished;
            } else if (initStatus == InitStatus.INITIALIZED && "SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                logger.warn("act - SmartAds is already initialized. Trigger '%s' was ignored.", trigger.getName());
                return PluginExecutionResult.ExecutionFinished;
            }

            if ("SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                actInitialize(argumentExtra);
                return PluginExecutionResult.ExecutionFinished;

            } else if ("SmartAds_Destroy".equalsIgnoreCase(trigger.getName())) {
                logger.verbose("act - 'SmartAds_Destroy' trigger fired. Destroying SmartAds...");
                // Destroying sets both manager fields to null, which is why setupManagersIfNull
                // runs on every trigger; placementTypeMap is left as is but is cleared again on
                // the next initialization.
                adTypeManager.destroy();
                adTypeManager = null;

                gdprManager.destroy();
                gdprManager = null;

                initStatus = InitStatus.INITIAL;

                return PluginExecutionResult.ExecutionFinished;
            } else if ("CheckRewardedVideoAvailability".equalsIgnoreCase(trigger.getName())) {
                handleCheckRewardedVideo(adTypeManager);

                return PluginExecutionResult.ExecutionFinished;
            } else if ("UpdateGDPRConsent".equalsIgnoreCase(trigger.getName())) {
                actUpdateGDPRConsent(argumentExtra);

                return PluginExecutionResult.ExecutionFinished;
            }

            // The mapped text is parsed up to three times: once here as a presence test, then as
            // an array, then as a single object if the array path fails.
            if (new JSONTokener(triggerMap.get(trigger.getName())).nextValue() == null) {
                logger.debug("Act - The trigger '%s' is not associated with any SmartAds placements", trigger.getName());
            } else {
                // The mapped value may be a list of placements or a single placement object
                try {
                    // A single placement object makes this cast throw ClassCastException, which
                    // the catch turns into single-object handling; an exception partway through an
                    // array also lands there after the earlier placements were already handled.
                    JSONArray placements = (JSONArray) new JSONTokener(triggerMap.get(trigger.getName())).nextValue();
                    for (int i = 0; i < placements.length(); i++) {
                        Map<String, String> placement = JSONUtils.fromJsonToMap(placements.getJSONObject(i));
                        handlePlacementMap(adTypeManager, placement, trigger, argumentExtra);
                    }
                } catch (Exception e) {
                    Map<String, String> placements = JSONUtils.fromJsonToMap((JSONObject) new JSONTokener(triggerMap.get(trigger.getName())).nextValue());
                    handlePlacementMap(adTypeManager, placements, trigger, argumentExtra);
                }
            }
        } catch (Exception e) {
            // The message is logged only at debug level, so failed triggers show at info level
            // only as this generic line.
            logger.debug(e.getMessage());
            logger.info("Act - method call for plugin %s with trigger name: %s", this.getIdentifier(), trigger.getName());
        }
        return PluginExecutionResult.ExecutionFinished;
    }

    @Override
    public void applicationDidEnterBackground(Activity activity) {
        logger.verbose("Application did enter background");
        // Pause and resume are forwarded only after initialization has finished, so a manager that
        // is still starting is not touched.
        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            adTypeManager.pause();
        }
    }

    @Override
    public void applicationDidBecomeActive(Activity activity) {
        logger.verbose("Application did become active");
        this.currentActivity = activity;
        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            adTypeManager.resume();
        }
    }

    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        // Capacity 0 only sets the initial size; the list grows as the four triggers are added.
        ArrayList triggers = new ArrayList(0);
        triggers.add(new Trigger("SmartAds_Initialize"));
        triggers.add(new Trigger("SmartAds_Destroy"));
        triggers.add(new Trigger("UpdateGDPRConsent"));
        triggers.add(new Trigger("CheckRewardedVideoAvailability"));
        return triggers;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {
        this.currentActivity = activity;

        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            // The Handler binds to the calling thread's Looper, and the 100 ms delayed task checks
            // adTypeManager again because SmartAds_Destroy may have set it to null in the
            // meantime.
            new Handler().postDelayed(
                () -> {
                    if (adTypeManager != null) {
                        logger.verbose("Setting activity: %s", activity);
                        adTypeManager.setActivity(activity);
                    }
                },
                100
            );
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    private void actInitialize(Map<String, Object> argumentExtra) {
        logger.verbose("act - 'SmartAds_Initialize' trigger fired. SmartAds initialization starts...");

        // The status is set before the consent values are read. If reading them throws, the status
        // returns to INITIAL so a later initialization can be requested.
        initStatus = InitStatus.INITIALIZING;
        // Used only in onManagerInitialized to log the elapsed initialization time.
        initDate = new Date();

        try {
            // The status stays INITIALIZING after this returns, until the consent manager's
            // onGdprCreated causes the ad-type manager to report back through
            // onManagerInitialized.
            setupGDPRConsent(argumentExtra);
        } catch (RuntimeException e) {
            initStatus = InitStatus.INITIAL;
            throw e;
        }
    }

    private void setupManagersIfNull(Activity activity) {
        if (adTypeManager == null) {
            // The listener is attached right away so the manager's initialization callback can
            // complete the status change.
            adTypeManager = AdTypeManager.Companion.init(activity, EventDispatcher.getInstance());
            adTypeManager.setListener(adTypeManagerListener);
        }

        if (gdprManager == null) {
            // The consent manager is one shared instance; attaching the listener again after a
            // Destroy points its callbacks back at this plugin.
            gdprManager = GdprManager.INSTANCE;
            gdprManager.setListener(gdprManagerListener);
        }
    }

    private void setupGDPRConsent(Map<String, Object> argumentExtra) {
        // Missing flags default to false; for example {"smartads": {"needsGDPRConsent": "TRUE"}}
        // gives needs true and has false, and logs an error for the absent key.
        boolean needsGDPRConsent = retrieveBoolValue(argumentExtra, "needsGDPRConsent", false);
        boolean hasGDPRConsent = retrieveBoolValue(argumentExtra, "hasGDPRConsent", false);

        gdprManager.setupGdprConsent(needsGDPRConsent, hasGDPRConsent);
    }

    private void actUpdateGDPRConsent(Map<String, Object> argumentExtra) {
        boolean needsGDPRConsent = retrieveBoolValue(argumentExtra, "needsGDPRConsent", false);
        boolean hasGDPRConsent = retrieveBoolValue(argumentExtra, "hasGDPRConsent", false);

        // The change callback forwards only hasGDPRConsent to the ad-type manager; the needs flag
        // is not passed on there.
        gdprManager.updateGdprConsent(needsGDPRConsent, hasGDPRConsent);
    }

    private void handlePlacementMap(AdTypeManager manager, Map<String, String> map, Trigger trigger, Map<String, Object> argumentExtra) {
        String placement = map.get("placement");

        // These extras carry isAdReady false and are posted only on the failure paths below.
        Map<String, Object> placementExtras = new HashMap<>();
        placementExtras.put("triggerName", trigger.getName());
        placementExtras.put("isAdReady", false);

        // A missing or empty placement still produces both fallback events, so listeners waiting
        // on either event receive a not-ready answer.
        if (placement == null || "".equals(placement)) {
            logger.error("Invalid placements data for trigger %s : %s", trigger.getName(), map);
            postSomeDefaultEvent(placementExtras);
            return;
        }

        AdTypeModel type = placementTypeMap.get(placement);
        logger.debug("Trigger name: %s, placements: %s, ad type: %s", trigger.getName(), placement, type);

        // A null type means the placement is in none of the ad-type manager's lists, for example
        // before any initialization has filled the map.
        if (type == null || type == AdTypeModel.UNKNOWN) {
            logger.error("The placement (%s) was mapped in AppEngine config but it is disabled in SmartAds config", placement);
            postSomeDefaultEvent(placementExtras);
            return;
        }

        switch (type) {
            case STANDARD:
                handleStandardPlacementMap(manager, map, argumentExtra);
                break;

            case INTERSTITIAL:
                handleInterstitialPlacementMap(manager, placement, trigger);
                break;

            case REWARDED:
                handleRewardedPlacementMap(manager, placement, trigger, argumentExtra);
                break;

            case UNKNOWN:
            default:
                break;
        }
    }

    private void postSomeDefaultEvent(Map<String, Object> placementExtras) {
        // The same map is given as both sender and parameters, and both the will-present and the
        // rewarded-availability events are sent.
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", placementExtras, placementExtras);
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_RewardedVideoAvailability", placementExtras, placementExtras);
    }

    private void handleStandardPlacementMap(AdTypeManager manager, Map<String, String> map, Map<String, Object> argumentExtra) {
        // The banner is shown unless "show" is given; Boolean.valueOf is true only for "true" in
        // any case, so "yes" or "1" hides it.
        boolean showAd = true;
        if (map.get("show") != null) {
            showAd = Boolean.valueOf(map.get("show"));
        }
        logger.debug("showAd: %s", showAd);
        if (showAd) {
            // The position must match an enum constant name exactly; otherwise it is null and the
            // earlier constraint stays in place.
            SmartStandardPosition position = stringToBannerPosition(map.get("position"));
            // An offset is applied only when both the offset and its unit are present, and the
            // offset must be stored as an Integer or the cast throws.
            Integer offset = retrieveIntValue(argumentExtra, "leftOffset", null);
            SmartStandardPosition.OffsetUnit offsetUnit = SmartStandardPosition.OffsetUnit.fromString(retrieveStringValue(argumentExtra, "offsetUnit", null));

            if (position != null) {
                manager.setStandardPositionConstraint(position);
            }

            if (offset != null && offsetUnit != null) {
                manager.setStandardOffset(offset, offsetUnit);
            }
            manager.enableStandard();
        } else {
            manager.disableStandard();
        }
    }

    private void handleInterstitialPlacementMap(AdTypeManager manager, String placement, Trigger trigger) {
        // The result of the show attempt is reported as isAdReady, and the event is posted whether
        // or not the interstitial was shown.
        boolean isReady = manager.tryToShowInterstitial(placement, trigger.getName());

        Map<String, Object> extra = new HashMap<>();
        extra.put("adPlacement", placement);
        extra.put("triggerName", trigger.getName());
        extra.put("adFormat", AdTypeModel.INTERSTITIAL.getEventValue());
        extra.put("isAdReady", isReady);
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", this, extra);

        if (!isReady) {
            logger.debug("Can't show Interstitial [placement = %s]", placement);
        }
    }

    private void handleRewardedPlacementMap(final AdTypeManager adTypeManager, final String placement, final Trigger trigger, final Map<String, Object> data) {
        // Availability is checked and the will-present event is posted before the show attempt;
        // inside the Runnable, this is the Runnable itself, so it is the event sender rather than
        // the plugin.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String clickSource = retrieveStringValue(data, "click_source", null);
                Map<String, Object> extra = generateRewardedExtraMap(adTypeManager.checkRewardedAvailable(false), placement, trigger);
                EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", this, extra);
                adTypeManager.tryToShowRewarded(placement, trigger.getName(), clickSource);
            }
        });
    }

    private void handleCheckRewardedVideo(final AdTypeManager adTypeManager) {
        // Unlike the rewarded placement path, availability is checked with argument true and no
        // show is attempted; the event sender is again the Runnable.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Checking Rewarded Video Availability...");
                String eventName = "SmartAdsEvent_RewardedVideoAvailability";
                Map<String, Object> parametersMap = new HashMap<>();
                parametersMap.put("isAdReady", adTypeManager.checkRewardedAvailable(true));

                logger.debug("%s - Sending event: %s - [parameters = %s]", "CheckRewardedVideoAvailability", eventName, parametersMap);
                EventDispatcher.getInstance().postEvent(eventName, this, parametersMap);
            }
        });
    }

    private Map<String, Object> generateRewardedExtraMap(boolean success, String placementName, Trigger trigger) {
        String triggerName = trigger.getName();

        Map<String, Object> extra = new HashMap<>();
        extra.put("adPlacement", placementName);
        extra.put("triggerName", triggerName);
        extra.put("adFormat", AdTypeModel.REWARDED.getEventValue());
        extra.put("isAdReady", success);
        return extra;
    }

    /**
     * valueOf throws for a null or unknown name, and both cases yield null so callers can skip the
     * position.
     */
    private SmartStandardPosition stringToBannerPosition(String string) {
        try {
            return SmartStandardPosition.valueOf(string);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Values are read from the nested "smartads" map; a String is parsed without regard to case,
     * while any other value is cast and unboxed, so a null or non-Boolean value throws and act's
     * catch logs it.
     */
    private boolean retrieveBoolValue(Map<String, Object> map, String key, boolean defaultValue) {
        // Without a "smartads" entry the default is returned silently; only an entry that lacks
        // the key logs an error.
        if (!map.containsKey("smartads")) {
            return defaultValue;
        }

        Map<String, Object> interstitialMap = (Map) map.get("smartads");
        if (interstitialMap.containsKey(key)) {
            Object objectValue = interstitialMap.get(key);
            if (objectValue instanceof String) {
                return Boolean.parseBoolean(((String) objectValue).toLowerCase());
            }

            return (boolean) objectValue;
        }

        logger.error("Trigger attribute '%s' not found!", key);
        return defaultValue;
    }

    private String retrieveStringValue(Map<String, Object> map, String key, String defaultValue) {
        if (!map.containsKey("smartads")) {
            return defaultValue;
        }

        Map<String, Object> interstitialMap = (Map) map.get("smartads");
        if (interstitialMap.containsKey(key)) {
            // A non-String value throws ClassCastException here, which propagates to act's outer
            // catch.
            return (String) interstitialMap.get(key);
        }

        logger.error("Trigger attribute '%s' not found!", key);
        return defaultValue;
    }

    private Integer retrieveIntValue(Map<String, Object> map, String key, Integer defaultValue) {
        if (!map.containsKey("smartads")) {
            return defaultValue;
        }

        Map<String, Object> interstitialMap = (Map) map.get("smartads");
        if (interstitialMap.containsKey(key)) {
            // The value must be stored as an Integer; a Long or Double from parsed JSON makes this
            // cast throw.
            return (Integer) interstitialMap.get(key);
        }

        logger.error("Trigger attribute '%s' not found!", key);
        return defaultValue;
    }

    private AdTypeManagerListener adTypeManagerListener = new AdTypeManagerListener() {
        @Override
        public void onManagerInitialized() {
            // Clearing first drops placements that the manager no longer lists.
            placementTypeMap.clear();

            for (String placement : adTypeManager.getStandardPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.STANDARD);
            }

            for (String placement : adTypeManager.getInterstitialPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.INTERSTITIAL);
            }

            for (String placement : adTypeManager.getRewardedPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.REWARDED);
            }

            // The status is set before the initialized event is posted, so triggers sent in
            // response to that event pass the gate in act.
            initStatus = InitStatus.INITIALIZED;

            EventDispatcher.getInstance().postEvent("SmartAdsEvent_SmartAdsInitialized", this);
            // The millisecond difference is divided by 1000 as a double, so for example 2350 ms is
            // logged as 2.35.
            logger.verbose("SmartAds initialization finished (length = %.2f sec(s))", (double) (new Date().getTime() - initDate.getTime()) / 1000);
        }
    };

    private GdprManagerListener gdprManagerListener = new GdprManagerListener() {
        @Override
        public void onGdprCreated(boolean needsGDPRConsent, boolean hasGDPRConsent) {
            if (adTypeManager != null) {
                // Starts the ad-type manager with the consent values from SmartAds_Initialize and
                // the current forceOnboardConfig flag.
                adTypeManager.initialize(forceOnboardConfig, needsGDPRConsent, hasGDPRConsent);
            } else {
                logger.warn("INCONSISTENCY: GDPR was created, but no AdTypeManager was instantiated.");
            }
        }

        @Override
        public void onGdprChanged(boolean needsGDPRConsent, boolean hasGDPRConsent) {
            if (adTypeManager != null) {
                // Only the has-consent value is passed on; the manager keeps running and is not
                // reinitialized.
                adTypeManager.updateGdpr(hasGDPRConsent);
            } else {
                logger.warn("INCONSISTENCY: GDPR was changed, but no AdTypeManager was instantiated.");
            }
        }
    };
}
