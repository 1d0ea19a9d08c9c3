/*
 * A JSONObject that records the currency given and the currency received in a transaction, each
 * stored as a serialised string under given_currency and receiving_currency and mirrored in a
 * typed field.
 */
package com.lormeren.currency;

import org.json.JSONException;
import org.json.JSONObject;

class Transaction extends JSONObject {
    private Currency givenCurrency;
    private Currency receivingCurrency;

    Transaction() {
        super();
    }

    /**
     * Each key is read in its own try, so a missing or unreadable key leaves only that field null
     * while the other still loads.
     */
    Transaction(String jsonString) throws JSONException {
        super(jsonString);
        try {
            givenCurrency = Currency.loadFromString(getString("given_currency"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            receivingCurrency = Currency.loadFromString(getString("receiving_currency"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGivenCurrency(Currency c) {
        try {
            // The field is assigned only after put succeeds, which keeps it in step with the
            // stored string.
            put("given_currency", c.toString());
            givenCurrency = c;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReceivingCurrency(Currency c) {
        try {
            put("receiving_currency", c.toString());
            receivingCurrency = c;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Currency getGivenCurrency() {
        return givenCurrency;
    }

    public Currency getReceivingCurrency() {
        return receivingCurrency;
    }
}
