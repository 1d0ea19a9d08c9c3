/*
 * Synchronises a player's currency state with a remote service and reports outcomes through two
 * listener interfaces. loadCurrentCurrencyState sends a GET through Fetcher, and
 * sendCurrentCurrencyState posts a JSON envelope through Retainer. Both pass the reply body to
 * processSyncResponse, which turns it into a CurrencySync, a no-data callback or a failure
 * callback. The volatile isSyncing flag is shared by these paths: each request sets it and each of
 * its callbacks clears it on the HTTP worker thread, so listeners reached from a network reply are
 * called on that thread.
 */
package com.lormeren.currency;

import android.content.Context;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.currency.helper.CurrencyInformationHelper;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

class CurrencySyncManager {
    /**
     * The first %s is the services base (CurrencyManager.servicesUrl), the second the player id and
     * the third the encoded query. For example, player "p1" with token "a b" gives
     * ".../load/p1?token=a+b".
     */
    private static final String GALRELIO_CURRENCY_GET = "%sclient-service/spiad/load/%s?%s";
    /**
     * The first %s is the services base and the second the encoded query; no player id goes into
     * the path, because it travels in the posted JSON body instead.
     */
    private static final String GALRELIO_CURRENCY_SET = "%sclient-service/spiad/save?%s";
    /**
     * Receives transaction outcomes from sendTransactions and from processResponse; while it is
     * null those outcomes are dropped.
     */
    private TransactionSenderListener listener;
    /**
     * Receives the outcome of each load or send of the full currency state; while it is null those
     * outcomes are dropped.
     */
    private CurrencySyncListener syncListener;
    /**
     * Set before a request goes out and cleared in each of its callbacks; volatile because the
     * clearing happens on the HTTP worker thread while the checks run on the caller's thread.
     */
    private volatile boolean isSyncing = false;
    private Context appCtx;
    
    CurrencySyncManager(Context c) {
        // Keeping the application context rather than the given one stops this manager from
        // holding an Activity alive.
        appCtx = c.getApplicationContext();
    }

    public void setListener(TransactionSenderListener listener) {
        this.listener = listener;
    }

    public void setSyncListener(CurrencySyncListener syncListener) {
        this.syncListener = syncListener;
    }

    /**
     * Acts only when no sync is running and the queue is non-empty, and then reports the head
     * transaction as completed at once on the caller's thread; peek leaves it in the queue, so
     * removing it is up to the caller.
     */
    void sendTransactions(Queue<Transaction> pendingTransaction) {
        if (!isSyncing && pendingTransaction != null && pendingTransaction.size() > 0) {
            
            if (listener != null) {
                Transaction t = pendingTransaction.peek();
                listener.onTransactionCompleted(t);
            }
        }
    }

    /**
     * Unlike sendCurrentCurrencyState, this does not check isSyncing before setting it. A 200
     * reply with an empty body arrives as null and ends in onCurrencySyncNoData.
     */
    void loadCurrentCurrencyState(String playerId, String token) {
        isSyncing = true;
        UrlParams urlParams = new UrlParams();
        urlParams.addParam("token", token);

        Fetcher fetcher = new Fetcher();
        fetcher.fetch(String.format(GALRELIO_CURRENCY_GET, CurrencyManager.servicesUrl(appCtx), playerId, urlParams.toString()), new Fetcher.FetcherListener() {
            @Override
            public void onFetchResponse(String response) {
                isSyncing = false;
                CurrencyInformationHelper.instance().log("CurrencySyncManager.loadCurrentCurrency: " + response);
                processSyncResponse(response);
            }

            @Override
            public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
                isSyncing = false;
                CurrencyInformationHelper.instance().log("CurrencySyncManager.loadCurrentCurrency: failed " + httpStatusCode.toString());

                // The status code only reaches the log; every failure code, CONNECTION_FAILED
                // included, ends in the same onCurrencySyncFailed call.
                switch (httpStatusCode) {
                    default:
                }
                if (syncListener != null) {
                    syncListener.onCurrencySyncFailed();
                }
            }
        });
    }

    /**
     * Does nothing while another sync is running or when currencySync is null, and then neither
     * listener is told. The currency JSON is put under data as a string, so the service receives
     * it escaped inside the envelope rather than as a nested object.
     */
    void sendCurrentCurrencyState(CurrencySync currencySync) {
        if (!isSyncing && currencySync != null) {
            isSyncing = true;
            String data = "";

            try {
                JSONObject json = new JSONObject();
                json.put("applicationName", currencySync.getApplicationName());
                json.put("contentType", "application/json");
                
                JSONObject currJson = currencySync.getJson(false);

                // Advertising ID
                try {
                    // getAdvertisingIdInfo blocks on Google Play services, so this method has to
                    // run off the main thread; if the ID cannot be read, it is left out and the
                    // upload goes ahead.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appCtx);
                    String adId = adInfo.getId();
                    currJson.put("advertisingId", adId);
                } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                json.put("data", currJson.toString());
                json.put("playerId", currencySync.getPlayerId());

                // With a null version the key is left out rather than sent as a JSON null.
                if (currencySync.getVersion() != null) {
                    json.put("version", currencySync.getVersion());
                }

                // If any put above throws, data keeps its empty start value and that empty body is
                // still posted below.
                data = json.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            UrlParams urlParams = new UrlParams();
            urlParams.addParam("token", currencySync.getAuthToken());

            // A final copy is needed because data is reassigned above and the anonymous listener
            // can only capture effectively final locals; it is used to log the body when the post
            // fails.
            final String content = data;

            Retainer retainer = new Retainer();
            retainer.setContentType(Retainer.CONTENT_TYPE_APPLICATION_JSON);
            retainer.retain(String.format(GALRELIO_CURRENCY_SET, CurrencyManager.servicesUrl(appCtx), urlParams.toString()), data, new Retainer.RetainerListener() {
                @Override
                public void onRetainResponse(String response) {
                    isSyncing = false;
                    CurrencyInformationHelper.instance().log("CurrencySyncManager.sendCurrentCurrency: " + response);
                    processSyncResponse(response);
                }

                @Override
                public void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode) {
                    isSyncing = false;
                    CurrencyInformationHelper.instance().log("CurrencySyncManager.sendCurrentCurrency: failed " + httpStatusCode.toString());
                    CurrencyInformationHelper.instance().log("CurrencySyncManager.sendCurrentCurrency content: " + content);

                    switch (httpStatusCode) {
                        default:
                    }
                    if (syncListener != null) {
                        syncListener.onCurrencySyncFailed();
                    }
                }
            });
        }
    }

    /**
     * Runs one GET for a single transaction; a reply goes to processResponse, and a non-200 or
     * transport failure becomes onTransactionFailed.
     */
    private void sendWorker(String url, final Transaction transaction) {
        isSyncing = true;

        Fetcher fetcher = new Fetcher();
        fetcher.fetch(url, new Fetcher.FetcherListener() {
            @Override
            public void onFetchResponse(String response) {
                isSyncing = false;
                processResponse(response, transaction);
            }

            @Override
            public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
                isSyncing = false;
                if (listener != null) {
                    // The reason depends on reachability at the moment of failure: if the device
                    // is connected, the request itself failed (CONNECTION_FAILED); otherwise it is
                    // NO_CONNECTION.
                    listener.onTransactionFailed(transaction,
                            ConnectReachability.instance().isConnected() ?
                                    CurrencySyncFailedReason.CONNECTION_FAILED :
                                    CurrencySyncFailedReason.NO_CONNECTION
                    );
                }
            }
        });
    }

    /**
     * Only a status of exactly STATUS_OK counts as success. Any other status gives
     * INVALID_TRANSACTION, and a body that is not JSON or has no status key gives
     * UNKNOWN_SERVER_RESPONSE.
     */
    private void processResponse(String response, Transaction transaction) {
        try {
            JSONObject responseObj = new JSONObject(response);
            String status = responseObj.getString("status");

            if (status.equals("STATUS_OK")) {
                if (listener != null) {
                    listener.onTransactionCompleted(transaction);
                }
            } else {
                if (listener != null) {
                    listener.onTransactionFailed(transaction, CurrencySyncFailedReason.INVALID_TRANSACTION);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onTransactionFailed(transaction, CurrencySyncFailedReason.UNKNOWN_SERVER_RESPONSE);
            }
        }
    }
    
    /**
     * A null body, which Fetcher and Retainer give for an empty 200 reply, means there is no
     * stored state and triggers onCurrencySyncNoData; a JSONException here triggers
     * onCurrencySyncFailed. The body is parsed even when syncListener is null.
     */
    private void processSyncResponse(String response) {
        try {
            if (response != null) {
                JSONObject responseObj = new JSONObject(response);

                if (syncListener != null) {
                    CurrencySync currencySync = new CurrencySync(responseObj);
                    syncListener.onCurrencySyncComplete(currencySync);
                }
            } else {
                if (syncListener != null) {
                    syncListener.onCurrencySyncNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (syncListener != null) {
                syncListener.onCurrencySyncFailed();
            }
        }
        
    }

    /**
     * INVALID_TRANSACTION and UNKNOWN_SERVER_RESPONSE come from processResponse, and
     * CONNECTION_FAILED and NO_CONNECTION from the failure path in sendWorker.
     */
    enum CurrencySyncFailedReason {
        INVALID_TRANSACTION,
        UNKNOWN_SERVER_RESPONSE,
        CONNECTION_FAILED,
        NO_CONNECTION
    }

    interface TransactionSenderListener {
        void onTransactionCompleted(Transaction concluded);
        void onTransactionFailed(Transaction transaction, CurrencySyncFailedReason reason);
    }

    /**
     * One of these is called when a load or a started send finishes and a listener is set; calls
     * made from a network reply arrive on the HTTP worker thread.
     */
    interface CurrencySyncListener {
        void onCurrencySyncComplete(CurrencySync response);
        void onCurrencySyncNoData();
        void onCurrencySyncFailed();
    }
}
