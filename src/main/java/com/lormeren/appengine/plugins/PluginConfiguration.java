package com.lormeren.appengine.plugins;

import java.util.Map;

/**
 * One plugin's part of the configuration. Each attribute value is JSON text, which the plugin
 * parses itself.
 */
public class PluginConfiguration {
    private final Map<String, Object> attributes;

    public PluginConfiguration(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
