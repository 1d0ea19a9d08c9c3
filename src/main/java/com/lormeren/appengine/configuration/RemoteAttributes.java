package com.lormeren.appengine.configuration;

import org.json.JSONObject;

/**
 * The remote attributes (KEEP_ALIVE_INTERVAL, ...). No remote service exists here: the values are
 * those that the bundled configuration gives.
 */
public class RemoteAttributes {
    private final JSONObject values;

    public RemoteAttributes(AppConfiguration configuration) {
        values = configuration.getRemoteAttributes();
    }

    /**
     * Null when the key is absent.
     */
    public Integer getIntValue(String key) {
        return values.has(key) ? values.optInt(key) : null;
    }
}
