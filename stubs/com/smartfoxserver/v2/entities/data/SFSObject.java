// Stand-in for the SmartFox 2X API's com.smartfoxserver.v2.entities.data.SFSObject: a map of
// typed values sent between the client and the game server.
package com.smartfoxserver.v2.entities.data;

import java.util.HashMap;
import java.util.Map;

public class SFSObject {
    private final Map<String, Object> data = new HashMap<>();

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    /** Null when the key is missing. */
    public String getUtfString(String key) {
        return (String) data.get(key);
    }
}
