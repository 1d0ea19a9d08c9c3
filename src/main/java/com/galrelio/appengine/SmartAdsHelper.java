/*
 * Game-facing entry points for ads. It tracks whether SmartAds has finished initializing, picks a
 * banner size from the physical screen diagonal, and fires match triggers. The match triggers go
 * through executeTriggerIfInitialized, which uses the callback-tracking path only after
 * onInitialized has run. Before that, or after destroy, the callback runs at once. initialize
 * starts the chain that ends in onInitialized, so it must precede match triggers that should wait
 * for an ad.
 */
package com.galrelio.appengine;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.util.DialogMaker;

import java.util.HashMap;

public class SmartAdsHelper {

    /**
     * Static and shared by every helper; set only by onInitialized, which the manager calls on the
     * initialization event, and cleared by destroy.
     */
    private static boolean initialized = false;

    public static void tryToShowStandardBanner(String triggerName){
        // Hide banner if there is a dialog in screen
        if(DialogMaker.getDialog() != null && DialogMaker.getDialog().isShowing()){
            // An open dialog takes precedence, and the requested trigger is then not executed at
            // all.
            AppEngineHelper.executeTrigger("hide_banner");
        }else{
            AppEngineHelper.executeTrigger(triggerName);
        }
    }

    public static void initialize(AppEngineHelper aeHelper){
        Log.d(SmartAdsHelper.class.getName(), "initialize called");
        aeHelper.initializeSmartAds();
    }

    public static void destroy(){
        Log.d(SmartAdsHelper.class.getName(), "destroy called");
        initialized = false;
        AppEngineHelper.executeTrigger("SmartAds_Destroy");
    }

    static void onInitialized(){
        Log.d(SmartAdsHelper.class.getName(), "SmartAds initialized");
        initialized = true;
    }

    public static int getBannerHeightInPixels(Activity activity) {
        AdSize bannerSize = findBetterBannerSize(activity);
        return bannerSize.getHeightInPixels(activity);
    }

    /**
     * Design for mobile phone has a standard banner size...
     * However in tablet we can show large banners. (Tablet UI)
     * <p>
     * Standard Banner          320 x 50
     * Full Banner       7+ in  468 x 60
     * Leaderboard       8+ in  728 x 90
     */
    private static AdSize findBetterBannerSize(Activity activity) {
        double screenSizeInches = screenSizeInInches(activity);

        // Example: a 1080x1920 screen at 480 dpi in both axes gives 2.25 by 4 inches, a diagonal
        // of about 4.6, so BANNER; a 7.9-inch tablet gets FULL_BANNER, not LEADERBOARD.
        if (screenSizeInches >= 8)
            return AdSize.LEADERBOARD;

        if (screenSizeInches >= 7)
            return AdSize.FULL_BANNER;

        return AdSize.BANNER;
    }

    private static double screenSizeInInches(Activity activity) {
        double screenSizeInches = 0;
        // With a null activity the size stays 0, which falls through to the standard banner.
        if (activity != null) {
            // STEP - 1 - Get display size in pixels
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            // Each pixel dimension is divided by its own axis density, because xdpi and ydpi can
            // differ.
            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;

            // STEP - 2 - Calculate Display size in inches with trigonometry tecnique
            screenSizeInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));

            Log.d("SmartAdsHelper", "screenSizeInInches: " + screenSizeInches);

            // STEP - 3 - Round to 1 decimal digit
            screenSizeInches = Math.round(screenSizeInches * 10) / (double) 10;
        }
        return screenSizeInches;
    }

    public static void executeMatchStartSinglePlayer(AppEngineHelper aeHelper, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback, HashMap<String, String> tracker) {
        executeTriggerIfInitialized("match_start_sp", aeHelper, iSmartAdsEventTypeCallback, tracker);
    }

    public static void executeMatchStartMultiPlayer(AppEngineHelper aeHelper, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback, HashMap<String, String> tracker) {
        executeTriggerIfInitialized("match_start_mp", aeHelper, iSmartAdsEventTypeCallback, tracker);
    }

    public static void executeMatchContinue(AppEngineHelper aeHelper, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback, HashMap<String, String> tracker) {
        executeTriggerIfInitialized("match_continue", aeHelper, iSmartAdsEventTypeCallback, tracker);
    }

    public static void executeMatchQuit(HashMap<String, String> tracker) {
        // match_quit never takes a callback and ignores the initialized flag.
        AppEngineHelper.executeTriggerWithAnalyticsParams("match_quit", tracker);
    }

    public static void executeMatchEndMultiPlayer(AppEngineHelper aeHelper, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback, HashMap<String, String> tracker) {
        executeTriggerIfInitialized("match_end_mp", aeHelper, iSmartAdsEventTypeCallback, tracker);
    }

    public static void executeMatchEndSinglePlayer(AppEngineHelper aeHelper, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback, HashMap<String, String> tracker) {
        executeTriggerIfInitialized("match_end_sp", aeHelper, iSmartAdsEventTypeCallback, tracker);
    }

    public static void executeMatchReconnectMultiPlayer(AppEngineHelper aeHelper, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback) {
        // No analytics are passed, so the trigger gets an empty parameter map.
        executeTriggerIfInitialized("match_reconnect_mp", aeHelper, iSmartAdsEventTypeCallback, null);
    }

    private static void executeTriggerIfInitialized(String triggerName, AppEngineHelper aeHelper, ISmartAdsEventTypeCallback iSmartAdsEventTypeCallback, HashMap<String, String> tracker) {
        // When not initialized, the callback runs immediately and the trigger is still executed,
        // for analytics only, so that no event can run the callback a second time.
        if (!initialized) {
            // Here the callback runs before the trigger, whereas on the initialized path it runs
            // only after an engine event.
            iSmartAdsEventTypeCallback.onBannerClosed();
            AppEngineHelper.executeTriggerWithAnalyticsParams(triggerName, tracker);
        } else
            aeHelper.executeTrigger(triggerName, iSmartAdsEventTypeCallback, tracker);
    }

}
