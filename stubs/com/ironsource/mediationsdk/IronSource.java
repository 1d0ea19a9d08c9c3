// Stand-in for ironSource's demand-only API: every load answers "no fill" on the main looper, so
// no instance is ever ready to show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.function.Consumer;

/**
 * initISDemandOnly, setConsent and setMediationType have empty bodies here, so no app key is
 * checked and no ad network is called, while the library starts its mediation with them.
 */
public class IronSource {
    private static final IronSourceError NO_FILL = new IronSourceError(509, "No ads to show");
    private static final IronSourceError NOT_READY = new IronSourceError(509, "No ad is ready for this instance");
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    public static void setConsent(boolean consent) {
    }

    public static void setMediationType(String mediationType) {
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        post(interstitialListener, l -> l.onInterstitialAdLoadFailed(instanceId, NO_FILL));
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return false;
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        post(interstitialListener, l -> l.onInterstitialAdShowFailed(instanceId, NOT_READY));
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        post(rewardedVideoListener, l -> l.onRewardedVideoAdLoadFailed(instanceId, NO_FILL));
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return false;
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        post(rewardedVideoListener, l -> l.onRewardedVideoAdShowFailed(instanceId, NOT_READY));
    }

    private static <L> void post(L listener, Consumer<L> callback) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(listener));
        }
    }
}
