// Stand-in for the maker's test ad SDK interstitial: a filled ad shows as a plain dialog with a
// "Test ad" view. Showing succeeds with presentationSuccessProbability percent; a tap on the view is
// a click, and closing the dialog is told with dismissCallbackProbability percent.
package com.lormeren.gazeustestad.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class LormerenTestAdInterstitial extends LormerenTestAd {
    private final InterstitialLormerenTestAdListener listener;
    private Dialog dialog;

    public interface InterstitialLormerenTestAdListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();

        void onAdOpened();

        void onAdClosed();

        void onAdFailedToPresent();
    }

    public LormerenTestAdInterstitial(String placement, long loadDelaySec, long expirationTimeSec,
                                      int dismissCallbackProbability, int loadSuccessProbability,
                                      boolean loadCallbackShouldBeFired, int presentationSuccessProbability,
                                      boolean presentationCallbackShouldBeFired, int skipLoad, boolean cached,
                                      InterstitialLormerenTestAdListener listener) {
        super(loadDelaySec, expirationTimeSec, dismissCallbackProbability, loadSuccessProbability,
                loadCallbackShouldBeFired, presentationSuccessProbability, presentationCallbackShouldBeFired,
                skipLoad, cached);
        this.listener = listener;
    }

    @Override
    void onLoadFinished(boolean filled) {
        if (!loadCallbackShouldBeFired) {
            return;
        }
        if (filled) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(3);
        }
    }

    public void show(Activity activity) {
        handler.post(() -> {
            if (!isLoaded() || !chance(presentationSuccessProbability)) {
                listener.onAdFailedToPresent();
                return;
            }
            consume();
            TextView view = new TextView(activity);
            view.setText("Test ad");
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(40, 90, 160));
            view.setTextColor(Color.WHITE);
            view.setOnClickListener(v -> listener.onAdClicked());
            dialog = new Dialog(activity);
            dialog.setContentView(view);
            dialog.setOnDismissListener(d -> {
                if (chance(dismissCallbackProbability)) {
                    listener.onAdClosed();
                }
            });
            dialog.show();
            if (presentationCallbackShouldBeFired) {
                listener.onAdOpened();
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
