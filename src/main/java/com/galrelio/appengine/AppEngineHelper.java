/*
 * Front for the ad engine. Instance methods route triggers that need a completion callback through
 * one AppEngineCallbackManager bound to the activity, while static methods fire triggers directly
 * with no callback. Analytics parameters are nested under a single plugin key before the trigger
 * is executed.
 */
package com.galrelio.appengine;

import android.app.Activity;

import com.lormeren.appengine.AppEngine;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;

import java.util.HashMap;
import java.util.Map;

public class AppEngineHelper {

    private static final String analyticsPluginName = "analyticsbroker";
    /**
     * Each helper owns its own manager, so callbacks registered through one helper are tracked
     * only by that helper.
     */
    private AppEngineCallbackManager appEngineCallbackManager;

    public AppEngineHelper(Activity activity) {
        appEngineCallbackManager = new AppEngineCallbackManager(activity);
    }

    public void executeTrigger(String triggerName, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback) {
        appEngineCallbackManager.executeTrigger(triggerName, iSmartAdsEventTypeCallback, null);
    }

    public void executeTrigger(String triggerName, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback, Map<String, String> analyticsParams) {
        appEngineCallbackManager.executeTrigger(triggerName, iSmartAdsEventTypeCallback, analyticsParams);
    }

    public static void executeTrigger(String triggerName) {
        AppEngine.instance().executeTrigger(triggerName);
    }

    public void initializeSmartAds() {
        appEngineCallbackManager.initializeSmartAds();
    }

    public static void executeTriggerWithParams(String triggerName, HashMap<String, Object> params){
        AppEngine.instance().executeTrigger(triggerName, params);
    }

    public static void executeTriggerWithAnalyticsParams(String triggerName, Map<String, String> analyticsParams){
        // Example: analytics {"mode":"sp"} becomes {"analyticsbroker": {"mode":"sp"}}; null
        // analytics yields an empty map, never a null one.
        Map<String, Object> params = new HashMap<>();

        if(analyticsParams != null) {
            params.put(analyticsPluginName, analyticsParams);
        }

        AppEngine.instance().executeTrigger(triggerName, params);
    }

}
