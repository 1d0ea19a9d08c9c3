package com.lormeren.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play Billing record (product details, purchase data) over its JSON text.
 */
public class BillingObject {
    private final JSONObject json;

    public BillingObject(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    /**
     * The value under key, or defaultValue when it is absent or null.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getValue(String key, T defaultValue) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : (T) value;
    }

    protected void setValue(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
