// Stand-in for the Criteo publisher SDK's banner view: an empty view whose bids answer "no fill"
// on the main looper.
package com.criteo.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.criteo.publisher.model.BannerAdUnit;

public class CriteoBannerView extends View {
    private CriteoBannerAdListener listener;

    public CriteoBannerView(Context context, BannerAdUnit adUnit) {
        super(context);
    }

    public void setCriteoBannerAdListener(CriteoBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
