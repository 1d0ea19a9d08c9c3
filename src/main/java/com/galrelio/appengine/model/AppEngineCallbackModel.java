/*
 * Pairs a trigger name with the callback to run when that trigger's ad flow ends. The manager
 * finds entries by name and swaps in the new callback when the same trigger is executed again.
 */
package com.galrelio.appengine.model;

public class AppEngineCallbackModel {
    private String triggerName;
    private ISmartAdsEventTypeCallback smartAdsEventTypeCallback;

    public AppEngineCallbackModel(String triggerName, ISmartAdsEventTypeCallback smartAdsEventTypeCallback) {
        this.triggerName = triggerName;
        this.smartAdsEventTypeCallback = smartAdsEventTypeCallback;
    }

    public String getTriggerName() {
        return triggerName;
    }

    /**
     * Renaming an entry that is already pending changes which events will complete it.
     */
    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public ISmartAdsEventTypeCallback getSmartAdsEventTypeCallback() {
        return smartAdsEventTypeCallback;
    }

    public void setSmartAdsEventTypeCallback(ISmartAdsEventTypeCallback smartAdsEventTypeCallback) {
        this.smartAdsEventTypeCallback = smartAdsEventTypeCallback;
    }
}
