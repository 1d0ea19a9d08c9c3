/*
 * Persists a queue of pending transactions and at most one pending currency sync in a private
 * SharedPreferences file, so work not yet delivered survives a restart. load() rebuilds both from
 * storage. Each mutator (add, remove, setSync, clearSync) changes memory first and then rewrites
 * both keys through save(). startSending hands a copy of the queue to a CurrencySyncManager, and
 * startSyncing posts the pending sync to it on a background thread.
 */
package com.lormeren.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lormeren.currency.helper.CurrencyInformationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;

class CacheManager {
    private static final String BILLING_KEY = "billing";
    private static final String PENDING_TRANSACTIONS_KEY = "pending_transactions";
    private static final String PENDING_SYNC_KEY = "pending_syncs";

    private SharedPreferences preferences;
    private ArrayList<Transaction> pendingTransactions;
    private CurrencySync pendingSync;

    CacheManager(Context ctx) {
        preferences = ctx.getSharedPreferences(BILLING_KEY, Context.MODE_PRIVATE);
        pendingTransactions = new ArrayList<>();
    }

    /**
     * Replaces the in-memory state with what is stored; an entry that fails to parse is skipped
     * and logged, so the other entries still load.
     */
    public void load() {
        pendingTransactions.clear();

        // Load pending transactions
        Set<String> set = preferences.getStringSet(PENDING_TRANSACTIONS_KEY, null);
        if (set != null) {
            for (String jsonString : set) {
                try {
                    pendingTransactions.add(new Transaction(jsonString));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CurrencyInformationHelper.instance().log(String.format("(%s) MUST SEE exception above!!!", this.getClass().getName()));
                }
            }
        }

        // Loading pending sync
        String s = preferences.getString(PENDING_SYNC_KEY, null);
        if (s != null) {
            pendingSync = new CurrencySync(s);
        } else {
            pendingSync = null;
        }
    }

    /**
     * Writes both keys in one asynchronous edit. Transactions are stored as a string set, so two
     * with identical JSON text become one entry after the next load. A null sync removes the
     * stored sync string.
     */
    private void save() {
        ArrayList<String> toSave = new ArrayList<>();
        for (Transaction transaction : pendingTransactions) {
            toSave.add(transaction.toString());
        }

        preferences.edit()
                   .putStringSet(PENDING_TRANSACTIONS_KEY, new HashSet<>(toSave))
                   .putString(PENDING_SYNC_KEY, (pendingSync != null) ? pendingSync.getJson(true).toString() : null)
                   .apply();
    }

    public void add(Transaction transaction) {
        pendingTransactions.add(transaction);
        save();
    }

    public void remove(Transaction transaction) {
        pendingTransactions.remove(transaction);
        save();
    }

    public boolean hasPendingTransactions() {
        return pendingTransactions.size() > 0;
    }

    public void setSync(CurrencySync sync) {
        pendingSync = sync;
        save();
    }

    public void clearSync() {
        pendingSync = null;
        save();
    }

    /**
     * Passes a copy so the sender can walk the list while add and remove keep changing the
     * original.
     */
    public void startSending(final CurrencySyncManager sender) {
        sender.sendTransactions(new LinkedList<Transaction>(pendingTransactions));
    }

    /**
     * Does nothing when no sync is pending; pendingSync is read when the task runs, not when it is
     * posted.
     */
    public void startSyncing(final CurrencySyncManager sender) {
        if (pendingSync != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    sender.sendCurrentCurrencyState(pendingSync);
                }
            });
        }
    }
}
