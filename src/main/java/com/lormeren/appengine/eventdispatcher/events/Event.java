package com.lormeren.appengine.eventdispatcher.events;

import java.util.Map;

/**
 * An event of a type such as "SmartAdsEvent_WillPresentAd", with its attributes (null when it
 * has none).
 */
public class Event {
    private final String type;
    private final Map<String, Object> attributes;

    public Event(String type, Map<String, Object> attributes) {
        this.type = type;
        this.attributes = attributes;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
