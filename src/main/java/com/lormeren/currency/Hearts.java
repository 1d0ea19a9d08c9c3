/*
 * A Currency preset to the heart type, or read from JSON through Currency's own parsing.
 */
package com.lormeren.currency;

import org.json.JSONException;

class Hearts extends Currency {

    public Hearts() {
        super();
        setType(CurrencyType.CURRENCY_HEART);
    }

    public Hearts(String jsonString) throws JSONException {
        super(jsonString);
    }

}
