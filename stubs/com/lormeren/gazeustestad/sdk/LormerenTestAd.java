// Stand-in for the maker's test ad SDK: the load rules its ads share. A load answers after
// loadDelay seconds (the first skipLoad loads never answer), fills with loadSuccessProbability
// percent, and a filled ad expires expirationTime seconds later. A cached ad is filled from the start.
package com.lormeren.gazeustestad.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

abstract class LormerenTestAd {
    static final Random random = new Random();
    final Handler handler = new Handler(Looper.getMainLooper());
    private final long loadDelaySec;
    private final long expirationTimeSec;
    private final int loadSuccessProbability;
    final boolean loadCallbackShouldBeFired;
    final int dismissCallbackProbability;
    final int presentationSuccessProbability;
    final boolean presentationCallbackShouldBeFired;
    private int skipLoad;
    private long loadedAt = -1;

    LormerenTestAd(long loadDelaySec, long expirationTimeSec, int dismissCallbackProbability,
                   int loadSuccessProbability, boolean loadCallbackShouldBeFired,
                   int presentationSuccessProbability, boolean presentationCallbackShouldBeFired,
                   int skipLoad, boolean cached) {
        this.loadDelaySec = loadDelaySec;
        this.expirationTimeSec = expirationTimeSec;
        this.dismissCallbackProbability = dismissCallbackProbability;
        this.loadSuccessProbability = loadSuccessProbability;
        this.loadCallbackShouldBeFired = loadCallbackShouldBeFired;
        this.presentationSuccessProbability = presentationSuccessProbability;
        this.presentationCallbackShouldBeFired = presentationCallbackShouldBeFired;
        this.skipLoad = skipLoad;
        if (cached) {
            loadedAt = System.currentTimeMillis();
        }
    }

    static boolean chance(int percent) {
        return random.nextInt(100) < percent;
    }

    public void load() {
        if (skipLoad > 0) {
            skipLoad--;
            return;
        }
        handler.postDelayed(() -> {
            boolean filled = chance(loadSuccessProbability);
            loadedAt = filled ? System.currentTimeMillis() : -1;
            onLoadFinished(filled);
        }, loadDelaySec * 1000);
    }

    abstract void onLoadFinished(boolean filled);

    public boolean isLoaded() {
        return loadedAt >= 0;
    }

    public boolean isExpired() {
        return isLoaded() && System.currentTimeMillis() - loadedAt > expirationTimeSec * 1000;
    }

    void consume() {
        loadedAt = -1;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        consume();
    }
}
