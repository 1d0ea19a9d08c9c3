// Stand-in for MoPub's rewarded videos: every load answers NO_FILL on the main looper, so no ad unit
// ever has a video.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPubRewardedVideoListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL));
        }
    }

    public static void showRewardedVideo(String adUnitId) {
    }
}
