/*
 * Wraps one product-details JSON string from the store and reads each field by its key through the
 * inherited getValue, with null as the second argument.
 */
package com.lormeren.billing;

import org.json.JSONException;

public class ProductInfo extends BillingObject {

    public ProductInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String getProductId() {
        return this.getValue("productId", null);
    }

    public String getType() {
        return this.getValue("type", null);
    }

    public String getPrice() {
        return this.getValue("price", null);
    }

    /**
     * The micros amount comes back as a String, so a caller has to parse it before doing any
     * arithmetic.
     */
    public String getPriceAmountMicros() {
        return this.getValue("price_amount_micros", null);
    }

    public String getPriceCurrencyCode() {
        return this.getValue("price_currency_code", null);
    }

    public String getTitle() {
        return this.getValue("title", null);
    }

    public String getDescription() {
        return this.getValue("description", null);
    }

}
