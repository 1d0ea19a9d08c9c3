/*
 * Binds BillingManager to a billing service given as an IInAppBillingService stub. The stub is
 * registered for the same bind intent and component that a device's store uses, and listener
 * callbacks are collected in a queue. With an unmodified stub, purchase and restore report
 * unsupported billing, a consume fails, and remove-ads stays unpaid. With isBillingSupported
 * answering 0, a purchase ends without a buy intent and the next call still runs.
 */
package com.lormeren.billing;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingManagerTest {
    /**
     * The full line the listener records for onError when the service reports that billing is
     * unsupported.
     */
    private static final String NO_BILLING = "error: This device does not support billing. Verify the device settings and try again.";
    /**
     * poll with a timeout waits for callbacks that arrive off the test thread.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final BillingManager.BillingManagerListener listener = new BillingManager.BillingManagerListener() {
        public void onCancel() { heard.add("cancel"); }
        public void onError(String error) { heard.add("error: " + error); }
        public void onFetchedProducts(ProductInfo[] result) { heard.add("products: " + result.length); }
        public void onComplete(PurchaseData data) { heard.add("bought: " + data.getProductId()); }
        public void onRestore(List<PurchaseData> data) { heard.add("restored: " + data); }
    };

    /** The library bound to this store, reachable by the intent it binds, as the Play Store's service is on a device. */
    private BillingManager bind(IInAppBillingService.Stub store) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        // Clears the shared StoreItemManager so that state from an earlier test is not reused.
        StoreItemManager.instance = null;
        BillingManager.createInstance(app);
        // Idling the main looper lets the bind complete and its connection callback run before the
        // manager is used.
        shadowOf(Looper.getMainLooper()).idle();
        return BillingManager.instance();
    }

    @Test
    public void theUnpaidStoreRefusesPurchaseRestoreAndConsumeAndNothingBecomesPaid() throws Exception {
        BillingManager billing = bind(new IInAppBillingService.Stub());
        billing.purchaseProduct(new ProductInfo("{\"productId\":\"remove_ads\"}"), listener);
        assertEquals(NO_BILLING, heard.poll(5, SECONDS));
        billing.restorePreviouslyProducts(listener);
        assertEquals(NO_BILLING, heard.poll(5, SECONDS));
        billing.consumePurchase(new PurchaseData("{\"packageName\":\"com.galrelio.tranca\",\"purchaseToken\":\"t1\"}"),
                (success, purchase) -> heard.add("consumed: " + success));
        // The consume reports false through its own callback.
        assertEquals("consumed: false", heard.poll(5, SECONDS));
        assertFalse(billing.removeAdsPurchased());
    }

    @Test
    public void aPurchaseWithoutBuyIntentLeavesTheLibraryFreeForTheNextCall() throws Exception {
        BillingManager billing = bind(new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0; // billing works, but the store still has nothing to sell
            }
        });
        billing.purchaseProduct(new ProductInfo("{\"productId\":\"remove_ads\"}"), listener);
        // runs after the purchase on AsyncTask's serial executor
        billing.restorePreviouslyProducts(listener);
        // The restore answers with an empty list, so the purchase before it ended without leaving
        // the library busy.
        assertEquals("restored: []", heard.poll(5, SECONDS));
    }
}
