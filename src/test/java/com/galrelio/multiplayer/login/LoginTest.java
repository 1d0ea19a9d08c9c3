/*
 * Exercises the login screens against the local services. These are the guest login from the main
 * menu's multiplayer button, account sign-up and login from the options header, password help,
 * name checks, log-out and the social login. Helpers tap a view of the open dialog or else of the
 * top screen past the double-tap guard, type into fields, read dialog texts, and poll with `until`
 * while worker threads answer. Two helpers, `register` and `token`, call the client's own REST
 * requests directly and block on a latch. `@Before` starts the services and ends any social
 * session. `@After` waits for queued background tasks so their work ends inside the test that
 * started it.
 */
package com.galrelio.multiplayer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.onlineservice.GalrelioOnlineService;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.AppHost;
import com.galrelio.tranca.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localservices.LocalServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens as the app opens them, with the main menu's multiplayer button and players-online count and
 * the options' login header, against the local services.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Not final: the sign-up test replaces it to start the app a second time.
	 */
	private AppHost host = new AppHost();
	private Context app;

	@Before
	public void start() {
		LocalServices.start();
		app = host.app();
		// Logging out here makes each test start without a social session.
		FacebookManager.instance().logout(app); // no Facebook session kept from an earlier test
	}

	/** What a login started in the background (the ads set up after a Facebook login) ends within its test. */
	@After
	public void finishBackgroundWork() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// `AsyncTask.execute` queues on the serial executor, so this task runs only after the
		// tasks queued before it. One second of app time then lets their results posted to the
		// main thread run.
		AsyncTask.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		host.run(Duration.ofSeconds(1));
	}

	@Test
	public void multiplayerIsRefusedOfflineThenOffersFacebookOnceAndLogsInAGuest() throws Exception {
		for (String kept : new String[] {"lastTimeUpdated", "hasUpdatedOnline"}) { // no count kept from an earlier test
			Field field = GalrelioOnlineService.class.getDeclaredField(kept);
			field.setAccessible(true);
			// The long field is reset to 0 and the other to false, so the menu fetches the count
			// again.
			field.set(GalrelioOnlineService.INSTANCE, field.getType() == long.class ? (Object) 0L : false);
		}
		host.launch(MainMenu.class);
		// The expected text is built from what the endpoint answers now, as the menu formats it.
		String online = new JSONObject(new String(((InputStream) new URL(LocalServices.ROOT
				+ "rest/mobile/game/totalplayerscategory/TRANCA").getContent()).readAllBytes(), StandardCharsets.UTF_8))
				.getLong("totalPlayers") + " players online";
		until(() -> online.equals(text(host.top().findViewById(R.id.textViewPlayersOnline))));

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app sees itself offline. The saved network info is restored
		// after the refusal.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(R.id.buttonMultiPlayer);
		assertEquals(app.getString(R.string.text_view_no_internet_connection_play_robots), dialogText());
		tap(R.id.textViewButton);
		shadowOf(connectivity).setActiveNetworkInfo(network);

		tap(R.id.buttonMultiPlayer);
		assertTrue(dialog().findViewById(R.id.textViewButtonFacebook).isShown());
		// Declining the social login offer leads to the guest login.
		tap(R.id.textViewBottomButton); // Later
		untilOn(GameServerConnection.class);
		until(() -> PlayerProfile.INSTANCE.getGamesInfo() != null);
		assertEquals(PlayerProfile.INSTANCE.getId(), LocalServices.player(PlayerProfile.INSTANCE.getSiteAuthToken()).get("id"));
		// The stored guest id is the profile's id, as a number turned to a string.
		assertEquals(PlayerProfile.INSTANCE.getId(), "" + GalrelioPlayerManager.INSTANCE.getGuestId(app));

		Activity menu = host.launch(MainMenu.class);
		tap(R.id.buttonMultiPlayer); // the popup came once: now straight to the guest login
		assertFalse(host.top() == menu);
	}

	@Test
	public void signUpMakesAnAccountWhoseLoginIsKeptEncryptedAndUsedOnTheNextStart() {
		// `nanoTime` makes the email unique, since the local services keep accounts between tests.
		String email = "ann" + System.nanoTime() + "@example.com";
		host.launch(MainMenu.class);
		tap(R.id.buttonOptions);
		tap(R.id.linearLayoutPrefsHeader);
		tap(R.id.btnSignup);
		Activity signUp = host.top();
		// With both fields empty the email is asked for first, then the password once an email is
		// typed.
		tap(R.id.btnSignup);
		assertEquals(app.getString(R.string.text_view_select_your_email), ShadowToast.getTextOfLatestToast());
		type(R.id.inputEmail, email);
		tap(R.id.btnSignup);
		assertEquals(app.getString(R.string.text_view_fill_in_password), ShadowToast.getTextOfLatestToast());
		type(R.id.inputPwd, "secret1");
		tap(R.id.btnSignup);
		untilOn(GameServerConnection.class);
		// the login's RESULT_OK closed the select screen, and the sign-up screen kept no loading dialog
		assertFalse(host.activities().stream().anyMatch(a -> a instanceof LoginSelect));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A dialog belongs to the sign-up screen when its context wraps that activity. None of
			// them may still be showing.
			assertFalse(d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == signUp);
		}
		String saved = android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("l_galrelio_email", "");
		// The stored email value must not contain the plain address.
		assertFalse(saved.contains("ann"));
		assertEquals(email, LoginSavedManager.INSTANCE.getLoginGalrelioEmail(app));
		String token = PlayerProfile.INSTANCE.getSiteAuthToken();

		host = new AppHost(); // the next start: Multiplayer logs in with the saved account
		host.launch(MainMenu.class);
		tap(R.id.buttonMultiPlayer);
		untilOn(GameServerConnection.class);
		// A second login hands out a fresh token, so the account, not a kept session, is what gets
		// reused.
		assertNotEquals(token, PlayerProfile.INSTANCE.getSiteAuthToken());
		assertEquals(email, LocalServices.player(PlayerProfile.INSTANCE.getSiteAuthToken()).get("email"));
	}

	@Test
	public void accountLoginFromOptionsRefusesWrongDataHelpsWithThePasswordAndLogsOut() throws Exception {
		// Two accounts, so the second one's username can be tried as a taken name.
		String email = "bea" + System.nanoTime() + "@example.com", other = "cy" + System.nanoTime() + "@example.com";
		register(email);
		register(other);
		host.launch(MainMenu.class);
		tap(R.id.buttonOptions);
		tap(R.id.linearLayoutPrefsHeader);
		tap(R.id.btnLogin);
		tap(R.id.btnPlayNow);
		assertEquals(app.getString(R.string.text_view_fill_in_email), ShadowToast.getTextOfLatestToast());
		type(R.id.inputEmail, email);
		type(R.id.inputPwd, "wrong");
		tap(R.id.btnPlayNow);
		// The wrong password is answered asynchronously with an error dialog.
		until(() -> dialog() != null && app.getString(R.string.invalid_login_data).equals(dialogText()));
		tap(R.id.textViewButton);
		// An unknown address gets the not-found answer and a registered one gets the sent answer.
		// Only the start of the text is compared.
		forgotPassword("nobody@example.com", app.getString(R.string.no_player_found));
		forgotPassword(email, app.getString(R.string.email_sent));
		type(R.id.inputPwd, "secret1");
		tap(R.id.btnPlayNow);
		untilOn(GameServerConnection.class);
		assertEquals(email, LocalServices.player(PlayerProfile.INSTANCE.getSiteAuthToken()).get("email"));
		until(() -> dialog() != null || !(host.top() instanceof GameServerConnection)); // its game server's answer

		Activity options = host.launch(OptionsActivity.class);
		// Opens the name dialog directly on the options screen, without going through a header
		// tap.
		ChangeNameManager.changeUsername(options, null);
		host.settle();
		((EditText) dialog().findViewById(R.id.editText1)).setText(LocalServices.player(token(other)).get("username"));
		tap(R.id.textViewButtonExtra); // Check
		until(() -> app.getString(R.string.text_view_nick_already_in_use).equals(dialogText()));
		tap(R.id.textViewButton);

		tap(R.id.linearLayoutPrefsHeader);
		tap(R.id.textViewButtonExtra); // Log out
		// Logging out removes the saved login, and the header falls back to the log-in offer.
		assertFalse(LoginSavedManager.INSTANCE.hasLoginGalrelio(app));
		assertEquals(app.getString(R.string.login_or_signup), text(options.findViewById(R.id.textViewPrefsTitleLine2)));
	}

	@Test
	public void facebookLoginResendsWithTheDeviceEmailAndIsUsedAgainNextTime() {
		// A new Android id makes the login a new user. The device's Google account supplies the
		// email the login is resent with.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fb" + System.nanoTime()); // a new Facebook user
		String email = "dee" + System.nanoTime() + "@example.com";
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
		host.launch(MainMenu.class);
		tap(R.id.buttonMultiPlayer);
		tap(R.id.textViewButtonFacebook);
		untilOn(GameServerConnection.class);
		assertEquals(email, LocalServices.player(PlayerProfile.INSTANCE.getSiteAuthToken()).get("email"));
		assertTrue(LoginSavedManager.INSTANCE.hasLoginFacebook(app));
		String token = PlayerProfile.INSTANCE.getSiteAuthToken();

		host.launch(MainMenu.class);
		tap(R.id.buttonMultiPlayer);
		untilOn(GameServerConnection.class);
		// The saved social login is used again on the next tap and yields a new token.
		assertNotEquals(token, PlayerProfile.INSTANCE.getSiteAuthToken());
	}

	@Test
	public void facebookLoginOfANewUserWithoutDeviceEmailFailsBackToTheSelectScreen() {
		// No device account is added, so the new user has no email to send and the login fails.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fb" + System.nanoTime());
		host.launch(MainMenu.class);
		tap(R.id.buttonOptions);
		tap(R.id.linearLayoutPrefsHeader);
		tap(R.id.btnFacebook);
		until(() -> dialog() != null && app.getString(R.string.text_view_couldnt_login_galrelio).equals(dialogText()));
		tap(R.id.textViewButton);
		assertTrue(host.top() instanceof LoginSelect);
		assertFalse(LoginSavedManager.INSTANCE.hasLoginFacebook(app));
	}

	private void forgotPassword(String email, String answer) {
		tap(R.id.textViewForgetPassword);
		((EditText) dialog().findViewById(R.id.editText1)).setText(email);
		tap(R.id.textViewButtonExtra); // Send
		// The answer is asynchronous, so the test polls until the dialog text starts with it.
		until(() -> dialog() != null && dialogText().startsWith(answer));
		tap(R.id.textViewButton);
	}

	/** An account made through the client's own sign-up request. */
	private void register(String email) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The callback fires on success or failure alike. Only the latch timing out fails the
		// test.
		RestRequestsManager.INSTANCE.doRegisterNewUser(app, email, "secret1", null, null, null, (success, body) -> done.countDown());
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** The session token the local services give the account at a login. */
	private String token(String email) throws InterruptedException {
		String[] body = new String[1];
		CountDownLatch done = new CountDownLatch(1);
		RestRequestsManager.INSTANCE.doLoginGalrelio(app, email, "secret1", (success, json) -> {
			body[0] = json;
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Keeps only the `authToken` value. For `{"authToken":"abc","id":1}` the result is `abc`.
		return body[0].replaceAll(".*\"authToken\":\"([^\"]*)\".*", "$1");
	}

	/** Taps a view of the open dialog or of the top screen, past the screens' guard against double taps. */
	private void tap(int id) {
		Dialog d = dialog();
		// A view of the open dialog wins when the dialog has that id, and otherwise the top
		// screen's view is used.
		View v = d != null && d.findViewById(id) != null ? d.findViewById(id) : host.top().findViewById(id);
		// Clearing the flag stops the screens' guard from swallowing taps made in quick
		// succession.
		MainMenu.setRequestedNewWindow(false);
		v.performClick();
		host.settle();
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String dialogText() {
		View description = dialog().findViewById(R.id.textViewDescription);
		// Dialogs without a description view give an empty text rather than failing.
		return description == null ? "" : text(description);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Runs the app until the condition holds: the services answer on worker threads. */
	private void until(BooleanSupplier condition) {
		// 400 steps of 50 ms allow up to 20 seconds of app time.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			host.run(Duration.ofMillis(50));
		}
		assertTrue("on " + host.top(), condition.getAsBoolean());
	}

	private void untilOn(Class<? extends Activity> screen) {
		until(() -> screen.isInstance(host.top()));
	}
}
