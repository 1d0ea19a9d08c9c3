// Stand-in for the maker's test ad SDK banner: a filled ad is a plain 320x50 dp "Test ad" view; a
// tap on it is a click.
package com.lormeren.gazeustestad.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LormerenTestAdStandard extends LormerenTestAd {
    private final Activity activity;
    private StandardLormerenTestAdListener listener;
    private TextView banner;

    public interface StandardLormerenTestAdListener {
        void onAdLoaded(android.view.View banner);

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();

        void onAdOpened();

        void onAdClosed();

        void onAdFailedToPresent();
    }

    public LormerenTestAdStandard(Activity activity, String tag, long loadDelaySec, long expirationTimeSec,
                                  int dismissCallbackProbability, int loadSuccessProbability,
                                  boolean loadCallbackShouldBeFired, int presentationSuccessProbability,
                                  boolean presentationCallbackShouldBeFired, int skipLoad, boolean forceCache,
                                  StandardLormerenTestAdListener listener) {
        super(loadDelaySec, expirationTimeSec, dismissCallbackProbability, loadSuccessProbability,
                loadCallbackShouldBeFired, presentationSuccessProbability, presentationCallbackShouldBeFired,
                skipLoad, forceCache);
        this.activity = activity;
        this.listener = listener;
    }

    public void setListener(StandardLormerenTestAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoadFinished(boolean filled) {
        if (!loadCallbackShouldBeFired || listener == null) {
            return;
        }
        if (!filled) {
            listener.onAdFailedToLoad(3);
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        banner = new TextView(activity);
        banner.setText("Test ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(40, 90, 160));
        banner.setTextColor(Color.WHITE);
        banner.setLayoutParams(new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density), Gravity.CENTER));
        banner.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        listener.onAdLoaded(banner);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
