/*
 * Pairs a SmartAds event type string with the ISmartAdsEventTypeCallback to call for it. Both are
 * set once in the constructor and are only read back through the getters, so a model never changes
 * after it is built.
 */
package com.galrelio.appengine.model.old;

import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;

/**
 * The callback to run for one SmartAds event type.
 */
public class SmartAdsEventTypeModel {
    private final String eventType;
    private final ISmartAdsEventTypeCallback smartAdsEventTypeCallback;

    public SmartAdsEventTypeModel(String eventType, ISmartAdsEventTypeCallback smartAdsEventTypeCallback) {
        this.eventType = eventType;
        this.smartAdsEventTypeCallback = smartAdsEventTypeCallback;
    }

    public String getEventType() {
        return eventType;
    }

    public ISmartAdsEventTypeCallback getSmartAdsEventTypeCallback() {
        return smartAdsEventTypeCallback;
    }
}
