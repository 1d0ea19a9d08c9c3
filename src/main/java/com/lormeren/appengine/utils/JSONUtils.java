package com.lormeren.appengine.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * {"rootKey": map} as JSON text, for the log.
     */
    public static String asJsonString(String rootKey, Map<String, Object> map) {
        try {
            return new JSONObject().put(rootKey, new JSONObject(map)).toString();
        } catch (JSONException e) {
            return String.valueOf(map);
        }
    }

    /**
     * Every value becomes text: nested objects and arrays their JSON text, numbers and booleans
     * their plain text.
     */
    public static Map<String, String> fromJsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }
}
