// Stand-in for PubNative's HyBid interstitial: its loads answer "no fill" on the main looper, so it
// is never ready.
package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HyBidInterstitialAd {
    private Listener listener;

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }

    /**
     * activity and zoneId are ignored here, while the real HyBid interstitial requests its ad for
     * that zone.
     */
    public HyBidInterstitialAd(Activity activity, String zoneId, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialLoadFailed(new Exception("No fill"));
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
