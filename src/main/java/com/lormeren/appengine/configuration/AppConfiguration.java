package com.lormeren.appengine.configuration;

import com.lormeren.appengine.plugins.PluginConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The application's configuration, read from the bundled file:
 * {"appIdentifier": "...", "remoteAttributes": {...}, "plugins": {"<plugin id>": {"<attribute>": <JSON>}}}.
 */
public class AppConfiguration {
    private final JSONObject json;

    public AppConfiguration(JSONObject json) {
        this.json = json;
    }

    public String getAppIdentifier() {
        return json.optString("appIdentifier");
    }

    JSONObject getRemoteAttributes() {
        JSONObject attributes = json.optJSONObject("remoteAttributes");
        return attributes != null ? attributes : new JSONObject();
    }

    /**
     * Each attribute value is handed on as JSON text. No remote configuration service exists here,
     * so the onboard configuration answers whether or not the plugin waits for the remote one.
     * A plugin the file does not name gets no attributes.
     */
    public PluginConfiguration configForPlugin(String pluginId, boolean initializedBeforeRemoteConfig) {
        Map<String, Object> attributes = new HashMap<>();
        JSONObject plugins = json.optJSONObject("plugins");
        JSONObject plugin = plugins != null ? plugins.optJSONObject(pluginId) : null;
        if (plugin != null) {
            Iterator<String> keys = plugin.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                attributes.put(key, String.valueOf(plugin.opt(key)));
            }
        }
        return new PluginConfiguration(attributes);
    }
}
