package com.lormeren.appengine.triggers;

/**
 * A named request sent to every plugin, such as "show_banner_home" or "SmartAds_Initialize".
 */
public class Trigger {
    private final String name;

    public Trigger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
