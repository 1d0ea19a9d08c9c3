/*
 * A singleton front end to StoreItemManager that accepts BillingManagerListener callbacks and
 * forwards most calls unchanged to the base class. It adds consumePurchase, which runs one consume
 * request on AsyncTask's shared executor. Its own createInstance must run before instance(),
 * because instance() casts the shared field and throws ClassCastException if
 * StoreItemManager.createInstance filled it first with a base-class object.
 */
package com.lormeren.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

public class BillingManager extends StoreItemManager {

    /**
     * Does nothing once the shared field is set, so only the first createInstance call of either
     * class decides which class is stored.
     */
    public static void createInstance(Context context) {
        if (StoreItemManager.instance == null) {
            StoreItemManager.instance = new BillingManager(context);
        }
    }

    public static BillingManager instance() {
        if (StoreItemManager.instance == null) {
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }

        return (BillingManager) StoreItemManager.instance;
    }

    private BillingManager(Context context) {
        super(context);
    }

    public void purchaseProduct(ProductInfo productInfo, BillingManagerListener callbacks) {
        super.purchaseProduct(productInfo, callbacks);
    }

    public void subscribe(ProductInfo productInfo, BillingManagerListener callbacks) {
        super.subscribe(productInfo, callbacks);
    }

    @Override
    public PurchaseData getSubscriptionData() {
        return super.getSubscriptionData();
    }

    public void fetchProductsInfo(String[] strings, BillingManagerListener callbacks) {
        super.fetchProductsInfo(strings, callbacks);
    }

    public void fetchSubscriptionInfo(String[] strings, BillingManagerListener callbacks) {
        super.fetchSubscriptionsInfo(strings, callbacks);
    }

    public void restorePreviouslyProducts(BillingManagerListener callbacks) {
        // "inapp" selects one-time products and "subs" below selects subscriptions; restoring
        // reaches the listener through onRestore or onError.
        super.restorePreviouslyProducts("inapp", callbacks);
    }

    public void restorePreviouslySubscriptions(BillingManagerListener callbacks) {
        super.restorePreviouslyProducts("subs", callbacks);
    }

    /**
     * Marks the library busy while the remote call runs and clears the flag before calling the
     * listener.
     */
    public void consumePurchase(final PurchaseData purchaseData, final BillingConsumptionListener callbacks) {
        Runnable consumeRunnable = new Runnable() {
            @Override
            public void run() {
                // Returns without calling the listener if another transaction holds the busy flag.
                if (processing)
                    return;

                // Starts at -1, so a RemoteException is reported to the listener as a failed
                // consumption.
                int response = -1;
                processing = true;
                try {
                    response = service.consumePurchase(3, purchaseData.getPackageName(), purchaseData.getPurchaseToken());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                processing = false;

                // Only a response of 0 (RESULT_OK in the base class) counts as success; the
                // listener runs on the worker thread.
                if (callbacks != null)
                    callbacks.onConsumptionFinished(response == 0, purchaseData);
            }
        };

        AsyncTask.execute(consumeRunnable);
    }

    public interface BillingManagerListener extends StoreItemManagerListener {}

    public interface BillingConsumptionListener {
        void onConsumptionFinished(boolean success, PurchaseData purchase);
    }

}
