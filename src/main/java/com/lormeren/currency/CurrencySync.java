/*
 * Holds one snapshot of every balance together with the sync credentials and the bonus date, and
 * converts it to and from JSON. getJson writes the credentials and balances at the top level.
 * Parsing also accepts a server envelope whose "data" field holds the balance JSON as a string:
 * the credentials are read from the envelope, and parsing then recurses into that data.
 * CacheManager stores a snapshot with its credentials and rebuilds it through the string
 * constructor.
 */
package com.lormeren.currency;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CurrencySync {
    private String version = "1";
    private String applicationName = "";
    private String authToken = "";
    private String playerId = "";
    private String lastGivenBonus = "";

    private ArrayList<Currency> currencyList = new ArrayList<>();

    CurrencySync() {
        currencyList = new ArrayList<>();
    }

    /**
     * Parse errors are only printed; a failure keeps whatever was read before it, and the
     * remaining fields keep their defaults.
     */
    CurrencySync(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            initJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An envelope missing a required field, or whose "data" isn't JSON, throws.
     */
    CurrencySync(JSONObject object) throws JSONException {
        initJson(object);
    }

    private void initJson(JSONObject object) throws JSONException {
        if (object.has("data")) {
            // A missing required envelope field, or a "data" string that isn't JSON, is thrown to
            // the caller, so a sync response fails instead of replacing the balances with none.
            applicationName = object.getString("applicationName");
            version = object.getString("version");
            // The envelope's authToken is optional; when it is absent, the empty default stays.
            try {
                authToken = object.getString("authToken");
            } catch (JSONException e) {

            }
            // The envelope's playerId must be numeric and is kept as text.
            playerId = "" + object.getInt("playerId");
            initJson(new JSONObject(object.getString("data")));
            return;
        }

        // Without "data", the object itself carries the balances. A missing "currencyList" is only
        // printed and leaves an empty list, while "lastGivenBonus" is optional.
        try {
            currencyList = new ArrayList<>();
            JSONArray array = object.getJSONArray("currencyList");

            try {
                lastGivenBonus = object.getString("lastGivenBonus");
            } catch (JSONException e) {
            }

            for (int i = 0; i < array.length(); i ++) {
                JSONObject obj = array.getJSONObject(i);
                Currency currency = Currency.loadFromString(obj.toString());
                currencyList.add(currency);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setVersion(String v) {
        version = v;
    }

    public String getVersion() {
        return version;
    }

    public void setApplicationName(String name) {
        applicationName = name;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setAuthToken(String token) {
        authToken = token;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setPlayerId(String id) {
        playerId = id;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void addCurrency(Currency currency) {
        currencyList.add(currency);
    }

    public void setLastGivenBonus(String value) {
        lastGivenBonus = value;
    }

    public String getLastGivenBonus() {
        return lastGivenBonus;
    }

    Currency[] getCurrencyList() {
        return currencyList.toArray(new Currency[currencyList.size()]);
    }

    /**
     * With addCredentials false, only the bonus date and balances are written. Each balance is a
     * JSONObject, so it serializes as its own fields.
     */
    JSONObject getJson(boolean addCredentials) {
        try {
            JSONObject object = new JSONObject();
            if (addCredentials) {
                object.put("applicationName", applicationName);
                object.put("authToken", authToken);
                object.put("version", version);
                object.put("playerId", playerId);
            }

            JSONArray array = new JSONArray();
            for (int i = 0; i < currencyList.size(); i ++) {
                array.put(currencyList.get(i));
            }

            object.put("lastGivenBonus", lastGivenBonus);
            object.put("currencyList", array);

            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
