/*
 * Holds one ad trigger: a name, an ad placement and a list of event-type models, and it can look
 * up the callback registered for a given event type.
 */
package com.galrelio.appengine.model.old;

import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;

import java.util.ArrayList;

public class SmartAdsTriggerModel {

    private String name;
    private String adPlacement;
    private ArrayList<SmartAdsEventTypeModel> smartAdsEventTypeModels;

    public SmartAdsTriggerModel(String name, String adPlacement, ArrayList<SmartAdsEventTypeModel> smartAdsEventTypeModels) {
        this.name = name;
        this.adPlacement = adPlacement;
        this.smartAdsEventTypeModels = smartAdsEventTypeModels;
    }

    public String getName() {
        return name;
    }

    public String getAdPlacement() {
        return adPlacement;
    }

    public ArrayList<SmartAdsEventTypeModel> getSmartAdsEventTypeModels() {
        return smartAdsEventTypeModels;
    }

    /**
     * Scans the whole list with no early exit, so if several models share an event type, the last
     * one wins. Returns null when none matches.
     */
    public ISmartAdsEventTypeCallback getCallback(String eventType) {
        SmartAdsEventTypeModel modelFound = null;
        for (SmartAdsEventTypeModel smartAdsEventTypeModel : smartAdsEventTypeModels) {
            if(smartAdsEventTypeModel.getEventType().equals(eventType)) {
                modelFound = smartAdsEventTypeModel;
            }
        }
        if(modelFound == null) {
            return null;
        } else {
            return modelFound.getSmartAdsEventTypeCallback();
        }
    }
}
