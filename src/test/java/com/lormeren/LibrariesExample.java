/*
 * Runs the billing and currency libraries end to end under Robolectric and prints each call next
 * to what its listeners reported, so the output reads as a transcript rather than as assertions.
 * Every listener callback adds a line to the heard queue, and show waits for the libraries'
 * background tasks before draining it. Billing is bound to an unmodified
 * IInAppBillingService.Stub, which offers no billing. Currency signs a player in through the
 * game's REST login against the local services, then spends, uses items, checks the daily bonus,
 * clears and reloads. main runs the class through JUnit and exits with 1 on any failure.
 */
package com.lormeren;

import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_COINS;
import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_HEART;
import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_PACKAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.galrelio.multiplayer.rest.LoginGuestRequest;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.lormeren.billing.BillingManager;
import com.lormeren.billing.ProductInfo;
import com.lormeren.billing.PurchaseData;
import com.lormeren.currency.Currency;
import com.lormeren.currency.CurrencyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localservices.LocalServices;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The billing and currency libraries called as their callers call them, in Robolectric, printing what each
 * listener hears (see README). Run as the start is: mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesExample {

	public static void main(String[] args) {
		// Nothing is asserted, so the run fails only when a call throws, and those traces are
		// printed.
		Result result = JUnitCore.runClasses(LibrariesExample.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Shared by every listener. A LinkedBlockingQueue lets callbacks add to it from other threads
	 * while show drains it.
	 */
	private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

	/** The local services run before the app (the game's Application, which the login reads) starts. */
	@BeforeClass
	public static void services() {
		LocalServices.start();
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// Billing: the Play Store's part is its billing service, which the stand-in (nothing paid) answers.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new IInAppBillingService.Stub());
		BillingManager.createInstance(app);
		shadowOf(Looper.getMainLooper()).idle(); // the service connects
		BillingManager billing = BillingManager.instance();
		System.out.println("billing set up; can make payments: " + billing.canMakePayments(3));
		BillingManager.BillingManagerListener store = new BillingManager.BillingManagerListener() {
			public void onCancel() { heard.add("cancelled"); }
			public void onError(String error) { heard.add("error: " + error); }
			public void onFetchedProducts(ProductInfo[] result) { heard.add("products: " + result.length); }
			public void onComplete(PurchaseData data) { heard.add("bought " + data.getProductId()); }
			public void onRestore(List<PurchaseData> data) { heard.add("restored: " + data); }
		};
		billing.fetchProductsInfo(new String[]{"remove_ads", "coins_100"}, store);
		show("fetchProductsInfo(remove_ads, coins_100)");
		billing.fetchSubscriptionInfo(new String[]{"vip_monthly"}, store);
		show("fetchSubscriptionInfo(vip_monthly)");
		billing.purchaseProduct(new ProductInfo("{\"productId\":\"remove_ads\"}"), store);
		show("purchaseProduct(remove_ads)");
		billing.purchaseProduct(new ProductInfo("{\"productId\":\"coins_100\"}"), store);
		show("purchaseProduct(coins_100)");
		billing.subscribe(new ProductInfo("{\"productId\":\"vip_monthly\"}"), store);
		show("subscribe(vip_monthly)");
		billing.restorePreviouslyProducts(store);
		show("restorePreviouslyProducts");
		billing.restorePreviouslySubscriptions(store);
		show("restorePreviouslySubscriptions");
		// The consume result arrives through its own callback, with the success flag and the
		// purchase, not through the store listener.
		billing.consumePurchase(new PurchaseData("{\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\"coins_100\",\"purchaseToken\":\"t1\"}"),
				(success, purchase) -> heard.add("consumed " + purchase.getProductId() + ": " + success));
		show("consumePurchase(coins_100)");
		System.out.println("removeAdsPurchased: " + billing.removeAdsPurchased());

		// Currency: a player signed in by the game's REST login, against the local services.
		LinkedBlockingQueue<LoginGuestResponse> login = new LinkedBlockingQueue<>();
		// The login answers on a callback, and the queue hands the response to this thread.
		LoginGuestRequest.INSTANCE.login(app, 0, new ILoginGuestCallback() {
			public void onResponseReceived(LoginGuestResponse response) { login.add(response); }
			public void onError(String message) { System.out.println("login failed: " + message); }
		});
		// poll returns null if no answer comes within ten seconds, and the next line then throws,
		// which fails the run.
		LoginGuestResponse player = login.poll(10, TimeUnit.SECONDS);
		System.out.println("signed in: " + player.getUsername() + " (player " + player.getIdUser() + ")");
		CurrencyManager.createInstance(app);
		CurrencyManager currency = CurrencyManager.instance();
		currency.setListener(new CurrencyManager.CurrencyManagerListener() {
			public boolean onDailyBonusReceived() { return heard.add("daily bonus"); }
			public void onInsufficientCurrency(Currency.CurrencyType type) { heard.add("insufficient " + type); }
			public void onTransactionSuccess() { heard.add("transaction done"); }
			public void onSyncSuccess() { heard.add("synced"); }
		});
		// Default balances: 100 coins and no packages or hearts.
		currency.addDefaultCurrency(CURRENCY_COINS, 100);
		currency.addDefaultCurrency(CURRENCY_PACKAGE, 0);
		currency.addDefaultCurrency(CURRENCY_HEART, 0);
		currency.setApplicationName(app.getString(com.galrelio.tranca.R.string.application_id));
		currency.setAuthToken(player.getAuthToken());
		currency.setPlayerId(player.getIdUser());
		currency.onResume();
		show("onResume (first: load, daily bonus check, save)");
		System.out.println(balances(currency));
		for (int i = 0; i < 3; i++) { // a package costs 40 coins; the third is refused
			// Starting from 100 coins: 60 after the first transaction, 20 after the second, and 20
			// is short of the 40 the third needs.
			currency.makeTransaction(Currency.create(CURRENCY_PACKAGE, 1), Currency.create(CURRENCY_COINS, -40));
			show("makeTransaction(+1 package, -40 coins)");
			System.out.println(balances(currency));
		}
		// Trades one of the two packages for five hearts; useItem then takes two of them, leaving
		// three.
		currency.makeTransaction(Currency.create(CURRENCY_HEART, 5), Currency.create(CURRENCY_PACKAGE, -1));
		show("makeTransaction(+5 hearts, -1 package)");
		currency.useItem(CURRENCY_HEART, 2);
		show("useItem(hearts, 2)");
		System.out.println(balances(currency));
		// The services' clock has not moved, so this check falls on the same day as the first.
		currency.onResume();
		show("onResume (daily bonus check, same day)");
		// Moves the local services' clock one day ahead, in seconds.
		LocalServices.setClockOffset(24 * 60 * 60);
		currency.onResume();
		show("onResume (daily bonus check, services' clock a day on)");
		currency.receiveItemFromSpecialEvent(CURRENCY_COINS, 50); // the bonus granted, and saved with its next date
		show("receiveItemFromSpecialEvent(coins, 50)");
		System.out.println(balances(currency));
		// clear zeroes the balances, so the token and player id are set again before
		// updateCurrency loads the saved state.
		currency.clear();
		System.out.println("clear: " + balances(currency));
		currency.setAuthToken(player.getAuthToken());
		currency.setPlayerId(player.getIdUser());
		currency.updateCurrency();
		show("updateCurrency (load from the service)");
		System.out.println(balances(currency));
	}

	/** After the libraries' background work (AsyncTask's serial executor, and what it queues in turn), what was heard. */
	private void show(String call) throws InterruptedException {
		// Four rounds, each waiting until AsyncTask's serial executor reaches a no-op, so work
		// queued by work from the round before also finishes. A round that takes over ten seconds
		// is passed without failing.
		for (int round = 0; round < 4; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.execute(done::countDown);
			done.await(10, TimeUnit.SECONDS);
		}
		List<String> events = new ArrayList<>();
		heard.drainTo(events);
		System.out.println(call + " -> " + (events.isEmpty() ? "nothing heard" : String.join("; ", events)));
	}

	private static String balances(CurrencyManager currency) {
		return "balances: coins " + currency.getCurrency(CURRENCY_COINS).getValue() + ", packages "
				+ currency.getCurrency(CURRENCY_PACKAGE).getValue() + ", hearts " + currency.getCurrency(CURRENCY_HEART).getValue();
	}
}
