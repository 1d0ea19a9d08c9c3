/*
 * A Currency preset to the package type, or read from JSON through Currency's own parsing.
 */
package com.lormeren.currency;

import org.json.JSONException;

class Package extends Currency {

    public Package() {
        super();
        setType(CurrencyType.CURRENCY_PACKAGE);
    }

    public Package(String jsonString) throws JSONException {
        super(jsonString);
    }

}
