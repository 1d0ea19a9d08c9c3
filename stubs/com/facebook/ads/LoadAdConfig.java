// Stand-in for Audience Network's load config and its builder: it carries the listener of one load,
// which answers "no fill" on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdConfig<L extends AdListener> {
    private L listener;

    public LoadAdConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig<L> build() {
        return this;
    }

    void answerNoFill(Ad ad) {
        L target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onError(ad, AdError.NO_FILL));
        }
    }
}
