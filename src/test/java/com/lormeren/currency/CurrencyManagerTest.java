/*
 * Tests CurrencyManager against the local services, rebuilding its singleton before each test and
 * recording listener callbacks in a queue. A transaction whose debit exceeds the balance is
 * refused and reported at once, as the plain poll without a wait shows. The daily bonus and
 * syncing run in the background, so those tests wait with settle or with a timed poll before
 * reading the queue.
 */
package com.lormeren.currency;

import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_COINS;
import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_HEART;
import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_PACKAGE;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import localservices.LocalServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrencyManagerTest {
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private CurrencyManager currency;

    @Before
    public void createTheLibraryAfresh() throws Exception {
        LocalServices.start();
        // Nulls the private static instance by reflection, so each test starts from a manager
        // built here.
        Field instance = CurrencyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CurrencyManager.createInstance(RuntimeEnvironment.getApplication());
        currency = CurrencyManager.instance();
        currency.setListener(new CurrencyManager.CurrencyManagerListener() {
            public boolean onDailyBonusReceived() { return heard.add("bonus"); }
            public void onInsufficientCurrency(Currency.CurrencyType type) { heard.add("short of " + type); }
            public void onTransactionSuccess() { heard.add("done"); }
            public void onSyncSuccess() { heard.add("synced"); }
        });
    }

    /** Waits for the library's background work queued so far (AsyncTask's serial executor). */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Finishes once the serial executor reaches this task, so it covers only work queued
        // before it, not work that work queues later.
        AsyncTask.execute(done::countDown);
        // Fails the test if the executor takes longer than ten seconds.
        assertTrue(done.await(10, SECONDS));
    }

    @Test
    public void aSpendIsRefusedForWantOfCoinsAndAcceptedWithThem() {
        currency.addDefaultCurrency(CURRENCY_COINS, 30);
        currency.addDefaultCurrency(CURRENCY_PACKAGE, 0);
        // Has 30 coins, is asked for 50, so the transaction is refused and nothing changes.
        currency.makeTransaction(Currency.create(CURRENCY_PACKAGE, 1), Currency.create(CURRENCY_COINS, -50));
        assertEquals("short of CURRENCY_COINS", heard.poll());
        // 30 - 20 leaves 10 coins and adds one package.
        currency.makeTransaction(Currency.create(CURRENCY_PACKAGE, 1), Currency.create(CURRENCY_COINS, -20));
        assertEquals("done", heard.poll());
        assertEquals(10, currency.getCurrency(CURRENCY_COINS).getValue());
        assertEquals(1, currency.getCurrency(CURRENCY_PACKAGE).getValue());
        // There are no hearts, so the 5-coin credit is not applied either and coins stay at 10.
        currency.makeTransaction(Currency.create(CURRENCY_COINS, 5), Currency.create(CURRENCY_HEART, -1));
        assertEquals("short of CURRENCY_HEART", heard.poll());
        assertEquals(10, currency.getCurrency(CURRENCY_COINS).getValue());
    }

    @Test
    public void theDailyBonusComesWhenTheServicesTimePassesTheStoredMidnight() throws Exception {
        currency.onResume(); // the first check only stores the next midnight
        settle();
        // poll returns null on an empty queue, which means no bonus was given.
        assertNull(heard.poll());
        // One day ahead in seconds, past the stored midnight.
        LocalServices.setClockOffset(24 * 60 * 60);
        try {
            currency.onResume();
            settle();
            assertEquals("bonus", heard.poll());
            createTheLibraryAfresh(); // the app closes and opens again the same day
            currency.onResume();
            settle();
            // The stored date survives rebuilding the manager, so no second bonus is given.
            assertNull(heard.poll());
        } finally {
            // Reset in finally so that a failed assertion does not leave later tests a day ahead.
            LocalServices.setClockOffset(0);
        }
    }

    @Test
    public void aSavedStateLoadsBackFromTheSyncService() throws Exception {
        // The player id comes from the clock, so state saved on the services by earlier runs is
        // unlikely to match it.
        String player = String.valueOf(System.nanoTime() % 1_000_000_000L);
        currency.addDefaultCurrency(CURRENCY_COINS, 30);
        currency.setApplicationName("TRANCA_ANDROID_PHONE");
        currency.setAuthToken("token" + player);
        currency.setPlayerId(player);
        currency.onResume(); // the service holds nothing yet, so the local state is saved
        // A timed poll, because the save happens in the background.
        assertEquals("synced", heard.poll(10, SECONDS));
        currency.clear(); // signed out: balances zeroed
        assertEquals(0, currency.getCurrency(CURRENCY_COINS).getValue());
        currency.setAuthToken("token" + player);
        currency.setPlayerId(player);
        currency.updateCurrency();
        assertEquals("synced", heard.poll(10, SECONDS));
        // Since clear left 0 locally, the 30 can only have come back from the service.
        assertEquals(30, currency.getCurrency(CURRENCY_COINS).getValue());
    }
}
