/*
 * Keeps the player's currency balances in memory, persists them to private preferences, and pushes
 * them to a remote service through CurrencySyncManager, with CacheManager holding pending
 * transactions and the pending sync between attempts. createInstance(Context) must run before
 * instance(). Local changes come from processReceivedTransaction or direct value edits.
 * saveCurrentCurrency() then writes the balances locally, and retainCurrentCurrency() queues a
 * sync and calls send(). The sync listeners either apply server results or keep sending. A
 * server-time request drives the daily bonus, which is reported to the registered
 * CurrencyManagerListener.
 */
package com.lormeren.currency;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.currency.helper.CurrencyInformationHelper;
import com.lormeren.currency.http.Fetcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyManager {
    /** Relative to servicesUrl(). */
    private static final String CURRENT_TIME_URL = "currency-service/currentTime";
    /**
     * Used both as the preferences file name and as the key of the balance set inside that file.
     */
    private static final String CURRENT_CURRENCY_KEY = "current_currency";
    private static final String LAST_GIVEN_DAILY_BONUS = "last_given_daily_bonus";
    private static final String CURRENT_VERSION_KEY = "current_version";

    private static CurrencyManager instance;
    private CacheManager cacheManager;
    private CurrencySyncManager currencySyncManager;

    private CurrencyManagerListener listener;
    private ArrayList<Currency> currencies = new ArrayList<>();
    private String version = null;
    private String applicationName = null;
    private String authToken = null;
    private String playerId = null;
    private String lastGivenDailyBonus = null;
    private Context appCtx;
    /**
     * Set by the first onResume(), which is the only resume that reloads stored balances and
     * pushes them; later resumes only re-check the daily bonus.
     */
    private boolean firstLoad = false;
    /**
     * Prevents overlapping time requests; both fetch callbacks clear it.
     */
    private boolean askingForTime = false;

    /**
     * Order matters: the info helper must exist before CacheManager.load() can log parse failures,
     * and the sync listeners are set before loading can start any request.
     */
    private CurrencyManager(Context context) {
        appCtx = context.getApplicationContext();
        CurrencyInformationHelper.createInstance(appCtx);
        CurrencyInformationHelper.instance().setLogEnabled(true);

        cacheManager = new CacheManager(appCtx);
        currencySyncManager = new CurrencySyncManager(appCtx);
        setTransactionSenderListener();
        cacheManager.load();
        loadCurrentCurrency();
    }

    public static CurrencyManager instance() {
        if (instance != null) {
            return instance;
        }

        throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
    }

    /**
     * Later calls are ignored, so the application context from the first call is kept.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new CurrencyManager(context);
        }
    }

    public void onResume() {
        if (!firstLoad) {
            firstLoad = true;
            loadCurrentCurrency();
            verifyDailyBonus();
            retainCurrentCurrency();
        } else {
            verifyDailyBonus();
        }
    }

    public void setListener(CurrencyManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a starting balance only when no entry of that type exists, so stored or synced values
     * are not overwritten; for example, with 50 stored coins, a default of 100 coins leaves the
     * balance at 50.
     */
    public void addDefaultCurrency(Currency.CurrencyType type, int value) {
        boolean foundType = false;
        for (int i = 0; i < currencies.size(); i++) {
            Currency c = currencies.get(i);
            if (c.getType() == type) { // if currency type already on list, do nothing
                foundType = true;
            }
        }
        if (!foundType) { // if not found, add to the list
            currencies.add(Currency.create(type, value));
        }
    }

    private void setTransactionSenderListener() {
        currencySyncManager.setListener(new CurrencySyncManager.TransactionSenderListener() {
            @Override
            public void onTransactionCompleted(Transaction transaction) {
                cacheManager.remove(transaction);
                processReceivedTransaction(transaction);
                saveCurrentCurrency();
                retainCurrentCurrency();
            }

            @Override
            public void onTransactionFailed(Transaction transaction, CurrencySyncManager.CurrencySyncFailedReason reason) {
                // An invalid transaction is dropped and sending moves on; a failed connection
                // keeps it queued and retries at once through send().
                switch (reason) {
                    case INVALID_TRANSACTION:
                        cacheManager.remove(transaction);
                        send();
                        break;

                    case CONNECTION_FAILED:
                        send();
                        break;
                }
            }
        });

        currencySyncManager.setSyncListener(new CurrencySyncManager.CurrencySyncListener() {
            @Override
            public void onCurrencySyncComplete(CurrencySync sync) {
                Currency[] currencyList = sync.getCurrencyList();
                currencies.clear();
                currencies.addAll(Arrays.asList(currencyList));
                cacheManager.clearSync();
                version = sync.getVersion();
                lastGivenDailyBonus = sync.getLastGivenBonus();
                verifyDailyBonus();
                saveCurrentCurrency();
                if (listener != null) {
                    listener.onSyncSuccess();
                }
            }

            @Override
            public void onCurrencySyncFailed() {
            }

            // When the server has no state, the local balances are pushed up.
            @Override
            public void onCurrencySyncNoData() {
                retainCurrentCurrency();
            }
        });
    }

    /**
     * Compares the stored balance with the absolute given amount, so a given value of -30 or 30
     * both need at least 30. For example, with 20 coins and given coins -30, 20 < 30 is reported
     * as insufficient and nothing changes. An empty list, or no entry of the given type, is also
     * reported as insufficient. processReceivedTransaction adds the given value unchanged, so only
     * a negative given value lowers that balance.
     */
    public void makeTransaction(Currency receivingCurrency, Currency givenCurrency) {
        if (currencies != null && currencies.size() != 0) {
            boolean foundGiven = false;
            for (int i = 0; i < currencies.size(); i++) {
                Currency c = currencies.get(i);
                if (c.getType() == givenCurrency.getType()) foundGiven = true;
                if (c.getType() == givenCurrency.getType() && c.getValue() < Math.abs(givenCurrency.getValue())) {
                    if (listener != null) listener.onInsufficientCurrency(c.getType());
                    return;
                }
            }
            if (!foundGiven) {
                if (listener != null) listener.onInsufficientCurrency(givenCurrency.getType());
                return;
            }
            Transaction transaction = new Transaction();
            transaction.setGivenCurrency(givenCurrency);
            transaction.setReceivingCurrency(receivingCurrency);
            processReceivedTransaction(transaction);
            saveCurrentCurrency();
            retainCurrentCurrency();
        } else {
            if (listener != null) listener.onInsufficientCurrency(givenCurrency.getType());
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Returns the first entry of that type, or null when there is none.
     */
    public Currency getCurrency(Currency.CurrencyType type) {
        Currency currency = null;
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getType() == type) {
                currency = currencies.get(i);
                return currency;
            }
        }
        return currency;
    }

    /**
     * Adds the absolute amount to the first matching entry; a type with no entry is ignored and no
     * callback fires.
     */
    public void receiveItemFromSpecialEvent(Currency.CurrencyType type, int value) {
        for (int i = 0; i < currencies.size(); i++) {
            Currency c = currencies.get(i);
            if (c.getType() == type) {
                c.setValue(c.getValue() + Math.abs(value));
                saveCurrentCurrency();
                retainCurrentCurrency();
                break;
            }
        }
    }

    /**
     * Subtracts the absolute amount when the balance covers it; for example, 5 hearts and a value
     * of -3 leave 2. When the balance falls short, the listener hears onInsufficientCurrency and
     * nothing changes; a type with no entry produces no callback at all.
     */
    public void useItem(Currency.CurrencyType type, int value) {
        for (int i = 0; i < currencies.size(); i++) {
            Currency c = currencies.get(i);
            if (c.getType() == type) {
                if (c.getValue() >= Math.abs(value)) {
                    c.setValue(c.getValue() - Math.abs(value));
                    if (listener != null) listener.onTransactionSuccess();
                    saveCurrentCurrency();
                    retainCurrentCurrency();
                    return;
                } else {
                    if (listener != null) listener.onInsufficientCurrency(c.getType());
                }
            }
        }
    }

    /**
     * Each entry is checked against the receiving type first, so when both sides share one type
     * only the receiving amount is applied. Success is reported even if neither type is in the
     * list.
     */
    private void processReceivedTransaction(Transaction transaction) {
        for (int i = 0; i < currencies.size(); i ++) {
            if (transaction.getReceivingCurrency().getType() == currencies.get(i).getType()) {
                currencies.get(i).setValue(currencies.get(i).getValue() + transaction.getReceivingCurrency().getValue());
            } else if (transaction.getGivenCurrency().getType() == currencies.get(i).getType()) {
                currencies.get(i).setValue(currencies.get(i).getValue() + transaction.getGivenCurrency().getValue());
            }
        }
        if (listener != null) listener.onTransactionSuccess();
    }

    /**
     * Pending transactions come first; the pending sync goes out only when the queue is empty, and
     * the transaction callbacks keep calling send() until that happens.
     */
    private void send() {
        if (cacheManager.hasPendingTransactions()) {
            cacheManager.startSending(currencySyncManager);
        } else {
            cacheManager.startSyncing(currencySyncManager);
        }
    }

    /**
     * Balances are stored as a set of JSON strings; a null version or bonus date removes that key.
     */
    private void saveCurrentCurrency() {
        SharedPreferences preferences = appCtx.getSharedPreferences(CURRENT_CURRENCY_KEY, Context.MODE_PRIVATE);
        HashSet<String> toSave = new HashSet<>();
        for (int i = 0; i < currencies.size(); i ++) {
            String currencyString = currencies.get(i).toString();
            toSave.add(currencyString);
        }
        preferences.edit()
                   .putStringSet(CURRENT_CURRENCY_KEY, toSave)
                   .putString(CURRENT_VERSION_KEY, version)
                   .putString(LAST_GIVEN_DAILY_BONUS, lastGivenDailyBonus)
                   .apply();
    }

    /**
     * Needs authToken, playerId and at least one balance. It builds a snapshot of every balance
     * with the credentials, stores it as the pending sync in place of any earlier one, and then
     * starts sending.
     */
    private void retainCurrentCurrency() {
        if (authToken != null && playerId != null) {
            if (currencies.size() > 0) {
                CurrencySync sync = new CurrencySync();
                for (int i = 0; i < currencies.size(); i++) {
                    sync.addCurrency(currencies.get(i));
                }
                sync.setVersion(version);
                sync.setApplicationName(applicationName);
                sync.setAuthToken(authToken);
                sync.setPlayerId(playerId);
                sync.setLastGivenBonus(lastGivenDailyBonus);
                cacheManager.setSync(sync);
                send();
            } else {
                CurrencyInformationHelper.instance().log(String.format("(%s) Cannot retain currency with no currencies set...", this.getClass().getName()));
            }
        } else {
            CurrencyInformationHelper.instance().log(String.format("(%s) Cannot retain currency without authToken and playerId...", this.getClass().getName()));
        }
    }

    public void updateCurrency() {
        fetchCurrentCurrency();
    }

    /**
     * Zeroes every balance but keeps the entries, and forgets the credentials, so nothing more is
     * pushed until they are set again.
     */
    public void clear() {
        authToken = null;
        playerId = null;
        for (Currency currency : currencies) {
            currency.setValue(0);
        }
        saveCurrentCurrency();
    }

    private void fetchCurrentCurrency() {
        // playerId may still be null here.
        if (authToken != null) {
            currencySyncManager.loadCurrentCurrencyState(playerId, authToken);
        }
    }

    /**
     * Stored balances replace the in-memory list only when at least one is stored, so defaults
     * added earlier survive an empty store. An entry that fails to parse is added as null.
     */
    private void loadCurrentCurrency() {
        SharedPreferences preferences = appCtx.getSharedPreferences(CURRENT_CURRENCY_KEY, Context.MODE_PRIVATE);
        ArrayList<Currency> loadedCurrencies = new ArrayList<>();
        version = preferences.getString(CURRENT_VERSION_KEY, null);
        lastGivenDailyBonus = preferences.getString(LAST_GIVEN_DAILY_BONUS, null);
        Set<String> set = preferences.getStringSet(CURRENT_CURRENCY_KEY, null);

        if (set != null) {
            for (String jsonString : set) {
                Currency currency = Currency.loadFromString(jsonString);
                loadedCurrencies.add(currency);
            }
        }
        if (loadedCurrencies.size() > 0) {
            currencies = loadedCurrencies;
        }
        fetchCurrentCurrency();
    }

    private void verifyDailyBonus() {
        // ask for time
        askForTime();
    }

    private void askForTime() {
        if (!askingForTime) {
            askingForTime = true;
            Fetcher fetcher = new Fetcher();
            // The server time arrives in seconds and is multiplied into milliseconds for Date.
            fetcher.fetch(servicesUrl(appCtx) + CURRENT_TIME_URL, new Fetcher.FetcherListener() {
                @Override
                public void onFetchResponse(String response) {
                    Date currentTime = null;
                    try {
                        JSONObject obj = new JSONObject(response);
                        currentTime = new Date(obj.getLong("currentTime") * 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When a next-bonus date is stored, the bonus is offered only once server time
                    // has passed it, and the date moves forward only if the listener returns true.
                    // When none is stored, the first run sets the next date and grants nothing.
                    if (lastGivenDailyBonus != null) {
                        CurrencyInformationHelper.instance().log("date != null: " + (currentTime != null));
                        if (currentTime != null && isTodayAfterLastGivenDailyBonus(currentTime)) {
                            if (listener != null && listener.onDailyBonusReceived()) {
                                // Persisted and synced right away.
                                setNextDailyBonusTomorrow(currentTime);
                                saveCurrentCurrency();
                                retainCurrentCurrency();
                            }
                        }
                    } else if (currentTime != null) {
                        setNextDailyBonusTomorrow(currentTime);
                        saveCurrentCurrency();
                    }

                    askingForTime = false;
                }

                @Override
                public void onFetchFailed(Fetcher.HttpStatusCode status) {
                    askingForTime = false;
                }
            });
        }
    }

    /**
     * The base of the currency and sync services: the app's services_url string.
     */
    static String servicesUrl(Context context) {
        // getIdentifier returns 0 when the app has no services_url string, and getString then
        // throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier("services_url", "string", context.getPackageName()));
    }

    /**
     * Stores the start of the day after currentTime, in the default time zone, as the next time
     * the bonus is allowed; for example, 14:30 on day 3 gives day 4 at 00:00:00.
     */
    private void setNextDailyBonusTomorrow(Date currentTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        CurrencyInformationHelper.instance().log(String.format("setNextDailyBonusTomorrow(%s)", sdf.format(currentTime)));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0 ,0 ,0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        lastGivenDailyBonus = sdf.format(calendar.getTime());
        CurrencyInformationHelper.instance().log(String.format("nextDay: %s", lastGivenDailyBonus));
    }

    /**
     * Compares with lastGivenDailyBonus, which setNextDailyBonusTomorrow fills with the next
     * allowed time, and returns true only when server time is strictly later. Text that fails to
     * parse resets the date to tomorrow and returns false, so no bonus is given that day.
     */
    private boolean isTodayAfterLastGivenDailyBonus(Date currentTime) {
        CurrencyInformationHelper.instance().log("isTodayAfterLastGivenDailyBonus");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date lastGiven = sdf.parse(lastGivenDailyBonus);
            CurrencyInformationHelper.instance().log(String.format("lastGiven: %s, current: %s", sdf.format(lastGiven), sdf.format(currentTime)));
            return currentTime.getTime() > lastGiven.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            setNextDailyBonusTomorrow(currentTime);
        }
        return false;
    }

    /**
     * onDailyBonusReceived returns whether the app granted the bonus; only a true result moves the
     * next-bonus date forward.
     */
    public interface CurrencyManagerListener {
        boolean onDailyBonusReceived();
        void onInsufficientCurrency(Currency.CurrencyType type);
        void onTransactionSuccess();
        void onSyncSuccess();
    }
}
