/*
 * A Currency whose type is set to CURRENCY_COINS when it is created.
 */
package com.lormeren.currency;

import org.json.JSONException;

class Coins extends Currency {
    public Coins() {
        setType(CurrencyType.CURRENCY_COINS);
    }

    public Coins(String jsonString) throws JSONException {
        super(jsonString);
    }
}
