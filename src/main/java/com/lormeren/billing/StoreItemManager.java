/*
 * Runs in-app purchases through the Play Store billing service, which it reaches over a bound AIDL
 * connection: it fetches product details, starts purchases and subscriptions, restores owned items
 * and keeps a local remove-ads flag. The constructor starts the binding, and the connection
 * callbacks fill or clear the shared service field that every remote call uses, so those calls
 * need the binding to have completed first. A single processing flag keeps to one transaction at a
 * time: the entry points refuse to start while it is set, set it before handing a Runnable to
 * AsyncTask's executor, and clear it when the work ends. A purchase finishes outside this class.
 * The buy intent is launched through GamesApplication with BUY_REQUEST_CODE, and the host must
 * forward its activity result to onActivityResult, which reports to the stored listener.
 */
package com.lormeren.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.lormeren.billing.helper.BillingInformationHelper;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class StoreItemManager {

    /**
     * Response codes as found under RESPONSE_CODE in the service's result bundles; only 0 means
     * success.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Key of the remove-ads flag in the default SharedPreferences; this class only ever writes
     * true under it.
     */
    private static final String IS_REMOVED_AD_PURCHASED_KEY = "adIsRemoveAdPurchasedKey";
    /**
     * Lets onActivityResult recognise the result of the purchase screen launched here.
     */
    private static final int BUY_REQUEST_CODE = 12458193;
    /**
     * Shared singleton slot that BillingManager also fills; the first createInstance to run picks
     * the class stored.
     */
    protected static StoreItemManager instance;
    /**
     * Listener of the latest fetch, purchase or subscribe call; onActivityResult reports the
     * purchase outcome to it.
     */
    private StoreItemManagerListener callbacks;

    /**
     * Product id of the purchase in progress, used in the error and cancel messages and cleared at
     * the end of onActivityResult.
     */
    private String currentProductId;

    public static void createInstance(Context context) {
        if (StoreItemManager.instance == null) {
            StoreItemManager.instance = new StoreItemManager(context);
        }
    }

    public static StoreItemManager instance() {
        if (StoreItemManager.instance == null) {
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }

        return StoreItemManager.instance;
    }

    /**
     * Android delivers these callbacks on the main thread; the binder is turned into the AIDL
     * proxy, and a disconnect clears it so that bindService will bind again.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            StoreItemManager.this.service = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            StoreItemManager.this.service = null;
        }
    };

    /**
     * Stays null until onServiceConnected runs, because binding is asynchronous and the
     * constructor returns before it completes.
     */
    protected IInAppBillingService service = null;
    /**
     * The application context is kept so that the binding is not tied to the lifetime of whichever
     * activity passed the context in.
     */
    private Context appCtx;
    /**
     * Busy flag that worker threads and the main thread both read and write; any path that sets it
     * needs a matching reset, or every later call is refused.
     */
    protected boolean processing = false;


    protected StoreItemManager(Context context) {
        // The logger is set up first because the later steps write to the log.
        Logger.create(context, BillingInformationHelper.getLibName());
        appCtx = context.getApplicationContext();
        bindService();
    }

    public void bindService() {
        // Binds only when no service is held, so repeated calls do not create extra bindings.
        if (service == null) {
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Binding needs an explicit target, so the intent is pinned to the Play Store package.
            intent.setPackage("com.android.vending");
            appCtx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindService() {
        // Any exception from unbinding, such as a connection that was never registered, is printed
        // and swallowed.
        try {
            if (service != null) {
                appCtx.unbindService(connection);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A blocking remote call that reports support for the "inapp" type at the given API version. A
     * RemoteException leaves the result false, so a failed call reads as no billing support.
     */
    public boolean canMakePayments(int apiVersion) {
        boolean canMakePayments = false;
        try {
            int response = service.isBillingSupported(apiVersion, appCtx.getPackageName(), "inapp");
            canMakePayments = (response == RESULT_OK);

            if (response != RESULT_OK)
                BillingInformationHelper.instance().log(String.format("(%s) cannot make payments result code: %d", getClass().getName(), response));
            else
                BillingInformationHelper.instance().log(String.format("(%s) can make payments!", getClass().getName()));

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return canMakePayments;
    }

    public boolean removeAdsPurchased() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        return prefs.getBoolean(IS_REMOVED_AD_PURCHASED_KEY, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    public void updateRemoveAdsPurchased() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        prefs.edit().putBoolean(IS_REMOVED_AD_PURCHASED_KEY, true).apply();
    }

    public void fetchProductsInfo(String[] skus, StoreItemManagerListener callbacks) {
        setProductsInfo("inapp", skus, callbacks);
    }

    public void fetchSubscriptionsInfo(String[] skus, StoreItemManagerListener callbacks) {
        setProductsInfo("subs", skus, callbacks);
    }

    /**
     * Both checks and the error they report run synchronously on the calling thread; only the
     * store query runs on the worker thread.
     */
    private void setProductsInfo(final String pSkuType, String[] skus, final StoreItemManagerListener callbacks) {
        BillingInformationHelper.instance().log(String.format("(%s) try to get products info...", getClass().getName()));

        if (processing) {
            if (callbacks != null)
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");

            return;
        }

        if (!canMakePayments(3)) {
            if (callbacks != null)
                callbacks.onError("This device does not support billing. Verify the device settings and try again.");

            return;
        }

        // Set before the Runnable is queued, so a second call made right after this one is already
        // refused.
        processing = true;
        this.callbacks = callbacks;
        final ArrayList<String> skuList = new ArrayList<String>();
        // The Bundle needs an ArrayList under ITEM_ID_LIST, so the array is copied into one.
        skuList.addAll(Arrays.asList(skus));
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", skuList);

        Runnable getProductDetailsRunnable = new Runnable() {
            @Override
            public void run() {
                Bundle skuDetails = null;
                try {
                    skuDetails = service.getSkuDetails(3, appCtx.getPackageName(), pSkuType, bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Stays null if the remote call threw, which leads to the final error branch.
                if (skuDetails != null) {
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == RESULT_OK) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        if (responseList != null) {
                            ArrayList<ProductInfo> productsInfo = new ArrayList<ProductInfo>();
                            // An entry that fails to parse is skipped; for example, three details
                            // with one malformed string deliver two products.
                            for (int i = 0; i < responseList.size(); i++) {
                                String jsonString = responseList.get(i);
                                try {
                                    productsInfo.add(new ProductInfo(jsonString));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Every branch clears the flag before calling the listener, so the
                            // listener can start a new call from inside the callback.
                            processing = false;
                            if (callbacks != null)
                                callbacks.onFetchedProducts(productsInfo.toArray(new ProductInfo[productsInfo.size()]));

                        } else {
                            processing = false;
                            if (callbacks != null)
                                callbacks.onError("ResponseList null. Occurred some error getting response list.");
                        }
                    } else {
                        processing = false;
                        BillingInformationHelper.instance().log(String.format("(%s) error with responseCode: %d", getClass().getName(), response));

                        if (callbacks != null)
                            callbacks.onError(String.format("Response code: %d", response));
                    }
                } else {
                    processing = false;
                    BillingInformationHelper.instance().log(String.format("(%s) could not get sku details from the store.", getClass().getName()));
                    if (callbacks != null)
                        callbacks.onError("Couldn't get Sku Details from the store.");
                }
            }
        };

        AsyncTask.execute(getProductDetailsRunnable);
    }

    public void purchaseProduct(final ProductInfo productInfo, final StoreItemManagerListener callbacks) {
        BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));

        if (processing) {
            if (callbacks != null)
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");

            return;
        }

        if (!canMakePayments(3)) {
            if (callbacks != null)
                callbacks.onError("This device does not support billing. Verify the device settings and try again.");

            return;
        }

        // Kept for the messages in onActivityResult.
        currentProductId = productInfo.getProductId();

        processing = true;
        this.callbacks = callbacks;
        Runnable purchaseRunnable = new Runnable() {
            @Override
            public void run() {
                Bundle buyIntent = null;
                try {
                    // The product id is passed again as the last argument, which is the developer
                    // payload, so it comes back in the purchase JSON.
                    buyIntent = service.getBuyIntent(3, appCtx.getPackageName(), productInfo.getProductId(),
                            "inapp", productInfo.getProductId());

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (buyIntent != null) {
                    PendingIntent pendingBuyIntent = buyIntent.getParcelable("BUY_INTENT");
                    if (pendingBuyIntent != null) {
                        // Opens the store's purchase screen; the busy flag stays set until the
                        // host forwards the result to onActivityResult.
                        GamesApplication.instance().startIntentSenderForResult(pendingBuyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
                    } else {
                        BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntent.toString()));

                        // this could mean that the item is previously purchased
                        int responseCode = buyIntent.getInt("RESPONSE_CODE");
                        // no purchase runs without a buy intent, so the library is free again
                        processing = false;
                        // For an item that is already owned, the owned one-time purchases are
                        // restored and delivered through onRestore instead of onComplete.
                        if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
                            restorePreviouslyProducts("inapp", callbacks);
                        }
                    }

                } else {
                    // A RemoteException or an empty reply both end up here.
                    processing = false;
                    if (callbacks != null)
                        callbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
                }
            }
        };

        AsyncTask.execute(purchaseRunnable);
    }

    public void subscribe(final ProductInfo productInfo, final StoreItemManagerListener callbacks) {
        BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));

        if (processing) {
            if (callbacks != null)
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");

            return;
        }

        // Reads the owned subscriptions with a blocking remote call on the calling thread before
        // any check.
        final List<String> listSku = listSubscriptionsData();
        final boolean hasActiveSubscription = listSku.size() > 0;

        // replacing an active subscription needs billing API version 5
        final int apiVersion = (hasActiveSubscription ? 5 : 3);

        if (!canMakePayments(apiVersion)) {
            callbacks.onError("This device does not support billing. Verify the device settings and try again.");

            return;
        }

        // Kept for the messages in onActivityResult.
        currentProductId = productInfo.getProductId();

        processing = true;
        this.callbacks = callbacks;

        Runnable purchaseRunnable = new Runnable() {
            @Override
            public void run() {
                Bundle buyIntent = null;
                try {
                    if (hasActiveSubscription) {
                        // Every currently owned subscription id is passed as an old sku, so the
                        // new subscription replaces all of them.
                        buyIntent = service.getBuyIntentToReplaceSkus(apiVersion, appCtx.getPackageName(), listSku,
                                productInfo.getProductId(), "subs", productInfo.getProductId());
                    } else {
                        buyIntent = service.getBuyIntent(apiVersion, appCtx.getPackageName(), productInfo.getProductId(), "subs", productInfo.getProductId());
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (buyIntent != null) {
                    PendingIntent pendingBuyIntent = buyIntent.getParcelable("BUY_INTENT");
                    if (pendingBuyIntent != null) {
                        GamesApplication.instance().startIntentSenderForResult(pendingBuyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
                    } else {
                        BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntent.toString()));

                        // this could mean that the item is previously purchased
                        int responseCode = buyIntent.getInt("RESPONSE_CODE");
                        // For an already owned subscription, the subscriptions are restored and
                        // delivered through onRestore.
                        if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
                            restorePreviouslyProducts("subs", callbacks);
                        }
                    }

                } else {
                    if (callbacks != null)
                        callbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
                }

                // Cleared on every path, including after the purchase screen opens, so for
                // subscriptions the flag is not held while the store UI is showing.
                processing = false;
            }
        };

        AsyncTask.execute(purchaseRunnable);
    }

    /**
     * Reads only the first page of subscriptions, since the empty string is passed as the
     * continuation token. A parse failure ends the loop but keeps the ids read before it; for
     * example, entries good, bad, good give one id. Any remote or response failure gives an empty
     * list.
     */
    private List<String> listSubscriptionsData() {
        List<String> jsonData = new ArrayList<String>();

        Bundle responseBundle = null;
        try {
            responseBundle = service.getPurchases(3, appCtx.getPackageName(), "subs", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (responseBundle != null) {
            int response = responseBundle.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {
                ArrayList<String> subscriptionsData = responseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (subscriptionsData != null && subscriptionsData.size() > 0) {
                    try {
                        for (String s : subscriptionsData) {
                            PurchaseData sData = new PurchaseData(s);
                            jsonData.add(sData.getProductId());
                        }
                    } catch (JSONException ignored) {

                    }
                }
            }
        }

        return jsonData;
    }

    /**
     * Returns the last entry of the first page of owned subscriptions, so with three entries it
     * parses index 2. It returns null when the call fails, the response is not OK, the list is
     * empty or the JSON does not parse.
     */
    public PurchaseData getSubscriptionData() {
        PurchaseData sData = null;

        Bundle responseBundle = null;
        try {
            responseBundle = service.getPurchases(3, appCtx.getPackageName(), "subs", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (responseBundle != null) {
            int response = responseBundle.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {
                ArrayList<String> subscriptionsData = responseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (subscriptionsData != null) {
                    int size = subscriptionsData.size();
                    if (size > 0) {
                        try {
                            sData = new PurchaseData(subscriptionsData.get(size - 1));
                        } catch (JSONException ignored) {

                        }
                    }
                }
            }
        }

        return sData;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BUY_REQUEST_CODE) {
            // Despite its name, this holds the purchase JSON; the actual signature is read on the
            // next line.
            String signature = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            processing = false;

            if (resultCode == Activity.RESULT_OK) {
                BillingInformationHelper.instance().log(String.format("(%s) buy result, intent extras: %s", getClass().getName(), data.getExtras()));

                PurchaseData purchaseData = null;
                try {
                    // A JSON error and a NullPointerException, for example when the data extra is
                    // missing, both leave purchaseData null and lead to the error branch.
                    purchaseData = new PurchaseData(signature);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (purchaseData != null) {
                    String productId = purchaseData.getProductId();
                    BillingInformationHelper.instance().log(String.format("(%s) successfully bought product: %s", getClass().getName(), productId));

                    if (callbacks != null) {
                        // Attaches the separately delivered signature before handing the purchase
                        // over; onComplete runs on the thread that called onActivityResult.
                        purchaseData.setDataSignature(dataSignature);
                        callbacks.onComplete(purchaseData);
                    }
                } else {
                    BillingInformationHelper.instance().log(String.format("(%s) failed to parse json data...", getClass().getName()));

                    if (callbacks != null)
                        callbacks.onError("Failed to buy product: " + currentProductId);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelled purchases report onCancel rather than onError.
                BillingInformationHelper.instance().log(String.format("(%s) user canceled the buy process... productId: %s", getClass().getName(), currentProductId));

                if (callbacks != null)
                    callbacks.onCancel();
            }
        }

        // reset the processing flag...
        processing = false;
        // This runs for every request code, so forwarding any activity result clears the busy flag
        // and the pending product id.
        currentProductId = null;
    }

    /**
     * The busy check runs inside the Runnable on the worker thread. If a transaction is running at
     * that point, the restore is dropped and no listener method is called.
     */
    public void restorePreviouslyProducts(final String pSkuType, final StoreItemManagerListener callbacks) {
        Runnable restoreRunnable = new Runnable() {
            @Override
            public void run() {
                if (processing) return;

                if (!canMakePayments(3)) {
                    if (callbacks != null)
                        callbacks.onError("This device does not support billing. Verify the device settings and try again.");

                    return;
                }

                processing = true;
                // A null token asks for the first page; restoreProducts follows continuation
                // tokens from there.
                List<PurchaseData> restoredProductsData = restoreProducts(pSkuType, null);
                processing = false;

                // restoreProducts always returns a list, so a failed query shows up as an empty
                // onRestore list.
                if (restoredProductsData != null)
                    callbacks.onRestore(restoredProductsData);
                else {
                    BillingInformationHelper.instance().log(String.format("(%s) could not get purchases...", getClass().getName()));
                    if (callbacks != null)
                        callbacks.onError("Could not restore purchases...");
                }
            }
        };

        AsyncTask.execute(restoreRunnable);
    }

    /**
     * Collects one page of owned purchases of the given type and recurses on the continuation
     * token, so the result covers every page. For example, a first page with two purchases and a
     * token, then a second page with one purchase and no token, gives three. A RemoteException or
     * a non-OK response gives an empty list.
     */
    private ArrayList<PurchaseData> restoreProducts(String pSkuType, String pContinuationToken) {
        BillingInformationHelper.instance().log(String.format("(%s) try to restore already purchased products", getClass().getName()));

        Bundle responseBundle = null;
        try {
            responseBundle = service.getPurchases(3, appCtx.getPackageName(), pSkuType, pContinuationToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (responseBundle != null) {
            int response = responseBundle.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {
                ArrayList<PurchaseData> resolvedPurchases = null;

                // The service returns three lists that run in parallel, so index i in each one
                // refers to the same purchase.
                ArrayList<String> ownedSkus = responseBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseData = responseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = responseBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = responseBundle.getString("INAPP_CONTINUATION_TOKEN");

                BillingInformationHelper.instance().log(String.format("(%s) resolving purchases, responseCode: %s, continuationToken: %s",
                        getClass().getName(), response, continuationToken));

                // One malformed JSON entry aborts the whole page: resolvedPurchases stays null, an
                // empty list is returned and the continuation token is not followed.
                try {
                    ArrayList<PurchaseData> parsedPurchases = new ArrayList<PurchaseData>();
                    if (purchaseData != null) {
                        for (int i = 0; i < purchaseData.size(); ++i) {
                            final PurchaseData pData = new PurchaseData(purchaseData.get(i));
                            // A purchase is kept only when its product id appears among the owned
                            // skus and the signature list is present; its signature is taken from
                            // the same index.
                            if (ownedSkus != null && ownedSkus.contains(pData.getProductId()) && signatureList != null) {
                                pData.setDataSignature(signatureList.get(i));
                                parsedPurchases.add(pData);
                            }
                        }
                        resolvedPurchases = parsedPurchases;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (resolvedPurchases != null) {
                    // print
                    for (int j = 0; j < resolvedPurchases.size(); j++) {
                        PurchaseData pData = resolvedPurchases.get(j);
                        BillingInformationHelper.instance().log(
                                String.format("(%s) purchased items restored, sku: %s, signature: %s, purchaseData: %s",
                                        getClass().getName(), pData.getProductId(), pData.getDataSignature(), pData.toString()));
                    }

                    if (continuationToken != null) {
                        List<PurchaseData> nextPurchases = restoreProducts(pSkuType, continuationToken);
                        // Later pages are appended after this page's purchases, in the order the
                        // service returns them.
                        resolvedPurchases.addAll(nextPurchases);
                    }


                    return resolvedPurchases;
                } else
                    return new ArrayList<PurchaseData>();
            }
        }

        return new ArrayList<PurchaseData>();
    }

    /**
     * Callbacks that come from the pre-checks run on the calling thread, those from queued work
     * run on a worker thread, and onComplete and onCancel run on whichever thread calls
     * onActivityResult.
     */
    public interface StoreItemManagerListener {
        void onCancel();
        void onError(String error);
        void onFetchedProducts(ProductInfo[] result);
        void onComplete(PurchaseData data);
        void onRestore(List<PurchaseData> data);
    }
}
