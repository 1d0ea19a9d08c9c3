// Stand-in for the Criteo publisher SDK's banner listener.
package com.criteo.publisher;

import android.view.View;

public interface CriteoBannerAdListener {
    void onAdReceived(View view);

    void onAdFailedToReceive(CriteoErrorCode code);

    void onAdClicked();
}
