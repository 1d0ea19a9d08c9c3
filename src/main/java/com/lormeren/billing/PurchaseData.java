/*
 * Wraps one purchase JSON string from the billing service and reads each field by its key through
 * the inherited getValue. The nested PurchaseState enum turns the integer purchaseState into a
 * named state. The signature is not part of that JSON. StoreItemManager stores it with the
 * protected setDataSignature after parsing, so getDataSignature only returns a value once that has
 * happened.
 */
package com.lormeren.billing;

import org.json.JSONException;

public class PurchaseData extends BillingObject {

    public enum PurchaseState {
        UNKNOWN, PURCHASED, CANCELED, REFUNDED;

        /**
         * Overloads the enum's built-in valueOf(String). It maps 0, 1 and 2 in order, and any
         * other value becomes UNKNOWN; for example, the -1 that getPurchaseState uses as its
         * fallback becomes UNKNOWN.
         */
        public static PurchaseState valueOf(int value) {
            PurchaseState state;
            switch (value) {
                case 0:
                    state = PURCHASED;
                    break;

                case 1:
                    state = CANCELED;
                    break;

                case 2:
                    state = REFUNDED;
                    break;

                default:
                    state = UNKNOWN;
            }

            return state;
        }
    }

    public PurchaseData(String jsonString) throws JSONException {
        super(jsonString);
    }

    public boolean getAutoRenewing() {
        return this.getValue("autoRenewing", false);
    }

    public String getOrderId() {
        return this.getValue("orderId", null);
    }

    public String getPackageName() {
        return this.getValue("packageName", null);
    }

    public String getProductId() {
        return this.getValue("productId", null);
    }

    public Long getPurchaseTime() {
        return this.getValue("purchaseTime", null);
    }

    public PurchaseState getPurchaseState() {
        // If this returns the -1 fallback, valueOf turns it into UNKNOWN.
        int state = this.getValue("purchaseState", -1);
        return PurchaseState.valueOf(state);
    }

    public String getDeveloperPayload() {
        return this.getValue("developerPayload", null);
    }

    public String getPurchaseToken() {
        return this.getValue("purchaseToken", null);
    }

    /**
     * Protected so that only code in this package or subclasses can attach the signature that the
     * service delivers next to the purchase JSON.
     */
    protected void setDataSignature(String newSignature) {
        this.setValue("dataSignature", newSignature);
    }

    public String getDataSignature() {
        return this.getValue("dataSignature", null);
    }

}
