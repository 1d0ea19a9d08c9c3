/*
 * Keeps one pending callback per trigger name and runs it when the ad engine reports that the ad
 * flow for that trigger has ended. executeTrigger stores or replaces the callback, subscribes to
 * the two completion event types and fires the trigger. notifyEvent receives dispatcher events,
 * reads triggerName, adPlacement and isAdReady from their attributes, then removes the matching
 * entry and runs its callback on the UI thread. When SmartAds is off, the callback runs straight
 * after the trigger instead. The initialization event is observed once and passed on to
 * SmartAdsHelper.
 */
package com.galrelio.appengine;

import android.app.Activity;
import android.util.Log;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.galrelio.appengine.model.AdPlacementName;
import com.galrelio.appengine.model.AppEngineCallbackModel;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.tranca.stores.StoresConfigs;

import java.util.ArrayList;
import java.util.Map;

class AppEngineCallbackManager implements IEventObserver {

    private final String TAG = "AECallbackManager";

    private Activity activity;
    /**
     * Holds at most one entry per trigger name, because a repeat executeTrigger replaces the
     * callback rather than adding an entry, so only the latest callback for a name runs.
     */
    private ArrayList<AppEngineCallbackModel> appEngineCallbackModels = new ArrayList<>();

    public AppEngineCallbackManager(Activity activity) {
        this.activity = activity;
    }

    public void executeTrigger(String triggerName, ISmartAdsEventTypeCallback smartAdsEventTypeCallback, Map<String, String> analyticsParams) {
        if (StoresConfigs.instance().isToUseSmartAds()) {
            // Observers are added again on every call because they are removed once no
            // callback is pending.
            addObservers();

            AppEngineCallbackModel appEngineCallbackModel = getAppEngineCallbackModel(triggerName);

            if(appEngineCallbackModel == null) {
                Log.d(TAG, "AppEngineCallbackModel with triggerName { " + triggerName + " } does not exist -> adding to the list");
                appEngineCallbackModels.add(new AppEngineCallbackModel(triggerName, smartAdsEventTypeCallback));
            }else {
                Log.d(TAG, "AppEngineCallbackModel with triggerName { " + triggerName + " } found -> updating callback method");
                appEngineCallbackModel.setSmartAdsEventTypeCallback(smartAdsEventTypeCallback);
            }

            Log.d(TAG, "Executing Trigger: " + triggerName);
            // The callback is stored before the trigger runs, so an event raised while the trigger
            // executes can already find its entry.
            AppEngineHelper.executeTriggerWithAnalyticsParams(triggerName, analyticsParams);
        } else {
            Log.d(TAG, "Is not to use SmartAds, executing Trigger and callback method");
            AppEngineHelper.executeTriggerWithAnalyticsParams(triggerName, analyticsParams);
            // The observers were never added on this path, so no event will complete the callback;
            // it runs here on the calling thread rather than through runOnUiThread.
            smartAdsEventTypeCallback.onBannerClosed();
        }
    }

    public void initializeSmartAds() {
        // Registered apart from addObservers so that it survives removeObservers when the pending
        // list empties; notifyEvent drops it after its first delivery.
        EventDispatcher.getInstance().addObserver("SmartAdsEvent_SmartAdsInitialized", this);
        AppEngine.instance().executeTrigger("SmartAds_Initialize");
    }

    private void addObservers() {
        if (StoresConfigs.instance().isToUseSmartAds()) {
            Log.d(TAG, "Adding smartads observers: { OnAdPresentationFinished, WillPresentAd }");
            EventDispatcher.getInstance().addObserver("SmartAdsEvent_OnAdPresentationFinished", this);
            EventDispatcher.getInstance().addObserver("SmartAdsEvent_WillPresentAd", this);
        }
    }

    private void removeObservers() {
        if (StoresConfigs.instance().isToUseSmartAds()) {
            Log.d(TAG, "Removing smartads observers: { OnAdPresentationFinished, WillPresentAd }");
            EventDispatcher.getInstance().removeObserver("SmartAdsEvent_OnAdPresentationFinished", this);
            EventDispatcher.getInstance().removeObserver("SmartAdsEvent_WillPresentAd", this);
        }
    }

    private AppEngineCallbackModel getAppEngineCallbackModel(String triggerName) {
        Log.d(TAG, "Searching AppEngineCallbackModel by triggerName: " + triggerName);

        for(AppEngineCallbackModel model : appEngineCallbackModels) {
            // Exact, case-sensitive match; the first hit is the only one, given the
            // one-entry-per-name rule in executeTrigger.
            if(model.getTriggerName().equals(triggerName)) {
                Log.d(TAG, "AppEngineCallbackModel with triggerName { " + triggerName + " } found");
                return model;
            }
        }

        return null;
    }

    private void notifyEventWithAttributes(Map<String, Object> attributes, String eventType) {
        // The "-" defaults stand in for missing attributes; a missing triggerName then matches no
        // entry unless a trigger was literally named "-".
        String triggerName = "-";
        String adPlacement = "-";
        boolean isReady = false;

        if (attributes.containsKey("triggerName")) {
            triggerName = attributes.get("triggerName").toString();
        }

        if (attributes.containsKey("adPlacement")) {
            adPlacement = attributes.get("adPlacement").toString();
        }

        // A missing isAdReady counts as not ready, which makes a WillPresentAd event complete the
        // callback.
        if (attributes.containsKey("isAdReady")) {
            isReady = (Boolean) attributes.get("isAdReady");
        }

        String values = "triggerName: "+ triggerName + " / adPlacement: " + adPlacement + " / eventType: " + eventType + " / isReady: " + isReady;
        Log.d(TAG, "Received AppEngine Event -> " + values);

        AppEngineCallbackModel appEngineCallbackModel = getAppEngineCallbackModel(triggerName);

        if(appEngineCallbackModel == null) {
            Log.e(TAG, "AppEngineCallbackModel with triggerName { " + triggerName + " } not found");
        }else {
            notifyEventCallbackModel(appEngineCallbackModel, triggerName, adPlacement, eventType, isReady);
        }
    }

    private void notifyEventCallbackModel(AppEngineCallbackModel appEngineCallbackModel, String triggerName, String adPlacement, String eventType, boolean isReady) {
        boolean isOnAdPresentationFinishedEvent = eventType.equals("SmartAdsEvent_OnAdPresentationFinished");
        // Example: WillPresentAd with isAdReady true is ignored and the entry waits for
        // OnAdPresentationFinished, while WillPresentAd with isAdReady false means no ad will
        // show, so the flow ends at once.
        boolean isWillPresentAdEventAndAdIsNotReady = eventType.equals("SmartAdsEvent_WillPresentAd") && !isReady;

        // Events whose placement is INGAME_SP never complete a callback, whatever their type.
        if (!adPlacement.equals(AdPlacementName.INGAME_SP) && (isOnAdPresentationFinishedEvent || isWillPresentAdEventAndAdIsNotReady)) {
            Log.d(TAG, "Executing { " + triggerName + " } callback");
            // The observers are removed only when no other trigger is waiting. They return on the
            // next executeTrigger.
            appEngineCallbackModels.remove(appEngineCallbackModel);
            if (appEngineCallbackModels.isEmpty()) {
                removeObservers();
            }
            // The model was captured before removal, so its callback still runs after it has left
            // the list; posting to the activity's UI thread lets the callback touch views
            // whichever thread delivered the event.
            activity.runOnUiThread(() -> appEngineCallbackModel.getSmartAdsEventTypeCallback().onBannerClosed());
        }
    }

    @Override
    public void notifyEvent(Event event) {
        String eventType = event.getType();
        switch (eventType) {
            case "SmartAdsEvent_SmartAdsInitialized":
                Log.d(TAG, "SmartAds finished its initialization");
                // One-shot: unsubscribes before SmartAdsHelper.onInitialized sets the flag that
                // enables the callback path for match triggers.
                EventDispatcher.getInstance().removeObserver("SmartAdsEvent_SmartAdsInitialized", this);
                SmartAdsHelper.onInitialized();
                break;
            default:
                // Events without attributes are dropped, including completion events, which leaves
                // their callback pending.
                if (event.getAttributes() != null)
                    notifyEventWithAttributes(event.getAttributes(), eventType);
                break;
        }
    }
}
