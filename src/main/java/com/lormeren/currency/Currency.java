/*
 * Models an amount of one currency kind as a JSON object with an integer "value" and a string
 * "type", so its own JSON text is what gets stored or sent. Subclasses set the type when they are
 * constructed. create() picks the subclass from a CurrencyType, and loadFromString() rebuilds an
 * anonymous instance from JSON text, keeping whatever fields that text holds.
 */
package com.lormeren.currency;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Currency extends JSONObject {
    public enum CurrencyType {
        CURRENCY_HEART,
        CURRENCY_COINS,
        CURRENCY_PACKAGE
    }

    public Currency() {
    }

    /**
     * Returns null when the text isn't a JSON object, so callers get a null entry instead of an
     * exception.
     */
    public static Currency loadFromString(String jsonString) {
        Currency c = null;
        try {
            c = new Currency(jsonString) {
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return c;
    }

    public static Currency create(CurrencyType type, int value) {
        Currency currency = null;

        switch (type) {
            case CURRENCY_COINS:
                Coins c = new Coins();
                c.setValue(value);
                currency = c;
                break;

            case CURRENCY_HEART:
                Hearts h = new Hearts();
                h.setValue(value);
                currency = h;
                break;

            case CURRENCY_PACKAGE:
                Package p = new Package();
                p.setValue(value);
                currency = p;
                break;

            default:
                // No current CurrencyType reaches this branch; its result gets a value but no type
                // field, so getType() would report CURRENCY_HEART.
                currency = new Currency() {
                };
                currency.setValue(value);
                break;
        }

        return currency;
    }

    Currency(String jsonString) throws JSONException {
        super(jsonString);
    }

    void setValue (int newValue) {
        try {
            put("value", newValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or non-numeric "value" yields 0 after the trace is printed.
     */
    public int getValue() {
        try {
            return getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    void setType (CurrencyType newType) {
        try {
            put("type", newType.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to CURRENCY_HEART when "type" is absent; a type string that names no constant
     * throws IllegalArgumentException from valueOf instead.
     */
    public CurrencyType getType() {
        try {
            return CurrencyType.valueOf(getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CurrencyType.CURRENCY_HEART;
    }
}
