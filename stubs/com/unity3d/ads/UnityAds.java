// Stand-in for the Unity Ads SDK: initialization completes on the main looper, and no placement is
// ever filled (its state is NO_FILL and it is never ready).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static boolean initialized;
    private static IUnityAdsListener listener;

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INIT_SANITY_CHECK_FAIL, SHOW_ERROR, VIDEO_PLAYER_ERROR,
        AD_BLOCKER_DETECTED, DEVICE_ID_ERROR, FILE_IO_ERROR, INTERNAL_ERROR, INVALID_ARGUMENT
    }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    /**
     * The game id is ignored in this stub and the listener never gets onUnityAdsReady, unlike
     * Unity Ads, which calls it once a placement has an ad.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        new Handler(Looper.getMainLooper()).post(() -> initialized = true);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static PlacementState getPlacementState(String placementId) {
        return initialized ? PlacementState.NO_FILL : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity, String placementId) {
        IUnityAdsListener target = listener;
        if (target != null) {
            UnityAdsError error = initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED;
            new Handler(Looper.getMainLooper()).post(() -> target.onUnityAdsError(error, placementId));
        }
    }
}
