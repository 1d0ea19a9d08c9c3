// Stand-in for the AppLovin SDK's banner view: an empty view whose loads answer "no fill".
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
    }

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /**
     * The display and click listeners are dropped, so adDisplayed, adHidden and adClicked never
     * fire, unlike the SDK's view.
     */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(AppLovinAdSize.BANNER, loadListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loadListener = null;
    }
}
