package com.galrelio.appengine.model;

/**
 * Called (on the UI thread) once the ad that a trigger asked for has been shown, or when none was
 * ready, so that the caller's flow goes on.
 */
public interface ISmartAdsEventTypeCallback {
    void onBannerClosed();
}
