/*
 * Drives the main menu, the single-player screen, the statistics screen and the options screen
 * through an `AppHost` that launches activities, runs their main loop and records the intents that
 * leave the app. The tests never touch widgets directly. They go through a few helpers. `tap`
 * waits out the double-tap guard, clicks and settles. `touch` sends raw touch events to a window
 * root. `tapPreference` clicks an entry of the options fragment. `dialog`, `triggers`,
 * `lastOutside` and `texts` read the result back from the open dialog, the log, the outgoing
 * intents and the view tree. Each test starts its own first screen, but singletons such as the
 * sound, notification and player managers keep what earlier steps of the same test set.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrelio.feedback.GalrelioFeedback;
import com.galrelio.help.OptionsActivity;
import com.galrelio.help.Rules;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.login.LoginSelect;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.tranca.AppHost;
import com.galrelio.tranca.PreferenceRules;
import com.galrelio.tranca.R;
import com.galrelio.tranca.Stats;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.tutorial.TrancaTutorial;
import com.lormeren.playgames.GooglePlayGames;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu, the single-player screen, the statistics and the options, run as the app starts them, with the
 * start's native graphics: a sandbox of their own, so the singletons they leave (a logged-out profile, the
 * notification manager's alarm service) reach no other test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuScreensTest {

	/**
	 * JUnit builds a new instance for every test method, so each test gets its own host and its
	 * own stack of screens.
	 */
	private final AppHost host = new AppHost();

	/** A tap once the click guard (500 ms of real time after the last tap) has lifted. */
	private void tap(View view) throws InterruptedException {
		// Real time is needed because the guard counts wall-clock milliseconds. 600 ms leaves 100
		// ms of slack over the guard.
		Thread.sleep(600);
		// Gives the app 40 ms of its own time before the click, so work queued by the previous
		// step has run.
		host.run(Duration.ofMillis(40));
		view.performClick();
		// The click's effects, such as a new screen or a dialog, are complete only after settling,
		// and the assertions read them right after.
		host.settle();
	}

	/** A tap at a point of a window, given to its root view. */
	private void touch(View root, float x, float y) {
		// Both events share the down time `t`. The up event is stamped 50 ms later, so the pair
		// reads as a short tap at one point in the root's coordinates.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
	}

	private void tap(int id) throws InterruptedException {
		// The id is looked up on whichever screen is on top at the moment of the tap, so after a
		// screen change it resolves against the new one.
		tap(host.top().findViewById(id));
	}

	private void tapPreference(String key) throws InterruptedException {
		// The cast assumes the options screen is on top with its preference list in
		// `frame_layout`. Otherwise the lookup or the cast fails.
		PreferenceFragment options = (PreferenceFragment) host.top().getFragmentManager().findFragmentById(R.id.frame_layout);
		// Clicking the preference against its screen runs the same listener or intent a user's tap
		// would start.
		options.findPreference(key).performClick(options.getPreferenceScreen());
		host.settle();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so `null` here means that no dialog is
		// currently open.
		return d != null && d.isShowing() ? d : null;
	}

	private static List<String> triggers() {
		List<String> names = new ArrayList<>();
		// Trigger lines look like "[AppEngine] Trigger show_banner_home". Splitting on spaces
		// gives "[AppEngine]", "Trigger", "show_banner_home", so index 2 is the trigger name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEngine")) {
			if (item.msg.startsWith("[AppEngine] Trigger ")) {
				names.add(item.msg.split(" ")[2]);
			}
		}
		return names;
	}

	private String lastOutside() {
		List<Intent> outside = host.outsideIntents();
		// Only the last outgoing intent counts. String concatenation prints a missing data URI as
		// "null", which is why the achievements assertion ends in " null".
		return outside.isEmpty() ? null : outside.get(outside.size() - 1).getAction() + " " + outside.get(outside.size() - 1).getDataString();
	}

	/**
	 * Depth-first in child order, so the list follows layout order. Buttons and edit fields count
	 * too, since they are `TextView`s.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/** Options, achievements (signing in again after a sign-out), invite friends, more games, Back and leave. */
	@Test
	public void mainMenuButtonsReachTheirScreens() throws Exception {
		// Kept so that Back can later be pressed on the menu itself, whatever screen `top()`
		// reports.
		MainMenu menu = host.launch(MainMenu.class);
		tap(R.id.buttonOptions);
		assertTrue(host.top() instanceof OptionsActivity);
		host.top().finish();
		host.settle();

		// Signing out first means the achievements button has to sign in again, and the check
		// below shows that the tap clears the explicit sign-out flag.
		GooglePlayGames.instance().signOut();
		tap(R.id.buttonAchievements);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS null", lastOutside());
		assertFalse(GooglePlayGames.instance().playerExplicitySignedOut());

		tap(R.id.buttonInviteFriends);
		View share = dialog().getWindow().getDecorView();
		// Receives the x and y of the share content's top-left corner in window coordinates, the
		// same frame the decor view's touch events use.
		int[] box = new int[2];
		share.findViewById(R.id.dialogShareContent).getLocationInWindow(box);
		touch(share, box[0] + 4, box[1] + 4); // on the box's margin: it stays open
		assertTrue(dialog() != null);
		// Clearing the log leaves only the triggers fired by the dismissal below.
		ShadowLog.clear();
		touch(share, 2, 2); // outside the box
		assertEquals(null, dialog());
		assertEquals(List.of("show_banner_home"), triggers());

		tap(R.id.buttonMoreGames);
		// The actual intent is passed as the message, so a failure shows what was sent instead.
		assertTrue(lastOutside(), lastOutside().startsWith("android.intent.action.VIEW https://play.google.com/store/apps/developer?id="));

		// Back on the main menu opens a confirmation dialog. Its extra button leaves, after which
		// no activity is on top.
		menu.onBackPressed();
		host.settle();
		tap(dialog().findViewById(R.id.textViewButtonExtra));
		assertEquals(null, host.top());
	}

	/** On a device in Portuguese the main menu shows its Portuguese texts and the Rules page is asked for in Portuguese. */
	@Test
	@Config(qualifiers = "pt")
	public void inPortugueseTheMainMenuAndTheRulesPageArePortuguese() throws Exception {
		MainMenu menu = host.launch(MainMenu.class);
		List<String> shown = new ArrayList<>();
		// The first collected text is left out. The next six are the buttons in layout order,
		// checked in Portuguese because of the `pt` qualifier.
		texts(menu.findViewById(R.id.mainLayout), shown);
		assertEquals(List.of("Jogar sozinho", "Jogar online", "Opções", "Conquistas", "Convidar amigos", "Mais jogos"), shown.subList(1, 7));
		tap(R.id.buttonOptions);
		tapPreference("rules");
		// The rules page URL carries `lang=pt` from the device locale.
		assertEquals(TrancaConstants.URL_PREFIX + "site/apps/rules/TRANCA_ANDROID_PHONE?lang=pt",
				((WebView) host.top().findViewById(R.id.webViewLoadingClose)).getUrl());
	}

	/** Stats, leaderboards, invite friends, options and back to the main menu. */
	@Test
	public void singlePlayerScreenButtonsReachTheirScreens() throws Exception {
		host.launch(SPNewGame.class);
		View play = host.top().findViewById(R.id.btn2Players);
		long t = SystemClock.uptimeMillis();
		// A press that is cancelled instead of released must restore the pressed look. The zero
		// delta demands exactly full opacity.
		play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertEquals("a press taken back leaves the button undimmed", 1f, play.getAlpha(), 0f);

		// The stats screen is closed after each check so the next button is tapped on the
		// single-player screen again.
		tap(R.id.buttonStats);
		assertTrue(host.top() instanceof StatsTrancaActivity);
		host.top().finish();
		host.settle();

		tap(R.id.buttonLeaderboards);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS null", lastOutside());

		tap(R.id.buttonInviteFriends);
		ShadowLog.clear();
		// Dismissing the lobby's share dialog fires the lobby banner trigger, unlike the main
		// menu's home trigger.
		dialog().dismiss();
		host.settle();
		assertEquals(List.of("show_banner_lobby"), triggers());

		tap(R.id.buttonOptions);
		assertTrue(host.top() instanceof OptionsActivity);
		host.top().finish();
		host.settle();

		tap(R.id.imageButtonBack);
		// Back from the single-player screen finishes it and shows the main menu, which is then
		// the only activity left.
		assertTrue(host.top() instanceof MainMenu);
		assertEquals(1, host.activities().size());
	}

	/** A hand recorded as the table records it shows in its tab and group. */
	@Test
	public void statisticsShowARecordedHand() throws Exception {
		// Recorded before the screen is launched, so the statistics are read when the screen is
		// created.
		Stats.endHand(host.app(), true, 2, 1, true, false, 120);
		StatsTrancaActivity stats = host.launch(StatsTrancaActivity.class);
		List<String> shown = new ArrayList<>();
		texts(stats.findViewById(android.R.id.content), shown);
		// With one hand won, the won and went-out rates are 100% and the average equals the only
		// score, 120.
		assertEquals(List.of("2 players", "4 players", "Easy", "Rounds played: 1", "Rounds won: 1 (100%)",
				"Rounds lost: 0 (0%)", "Highest score: 120", "Average score: 120", "Times you went out: 1 (100%)",
				"Times the rival went out: 0 (0%)", "Normal"), shown.subList(0, 11));
		// 26 texts in all, so no tab or group adds or loses a line unnoticed.
		assertEquals(26, shown.size());
	}

	/** Each preference changes what its key stands for, or opens its screen. */
	@Test
	public void optionsPreferencesDoWhatTheirKeysMean() throws Exception {
		host.launch(OptionsActivity.class);
		tapPreference("soundButton");
		tapPreference("vibrateButton");
		tapPreference("notificationButton");
		// One tap each turned all three off, so all three start on.
		assertFalse(GameSoundsManager.INSTANCE.isSoundEnabled());
		assertFalse(GameSoundsManager.INSTANCE.isVibrationEnabled());
		assertFalse(GameNotificationManager.INSTANCE.isNotificationAllowed(host.app()));

		tapPreference("listRobots");
		AlertDialog difficulty = (AlertDialog) dialog();
		// The robot difficulty list opens with its third entry checked. Picking entry 0 stores
		// "easy", and reopening shows entry 0 checked.
		assertEquals(2, difficulty.getListView().getCheckedItemPosition());
		difficulty.getListView().performItemClick(null, 0, 0);
		assertEquals("easy", PreferenceRules.getDifficult(host.app()));
		tapPreference("listRobots");
		assertEquals(0, ((AlertDialog) dialog()).getListView().getCheckedItemPosition());
		dialog().dismiss();

		tapPreference("liked");
		// The rating entry sends a market VIEW intent for the app's own package.
		assertEquals("android.intent.action.VIEW market://details?id=com.galrelio.tranca", lastOutside());
		PreferenceFragment options = (PreferenceFragment) host.top().getFragmentManager().findFragmentById(R.id.frame_layout);
		assertEquals(host.app().getPackageManager().getPackageInfo(host.app().getPackageName(), 0).versionName,
				options.findPreference("version").getSummary());

		// Parallel arrays, matched by index. With no player logged in, the name and avatar entries
		// lead to the login selector instead of their dialogs.
		String[] keys = {"rules", "tutorial", "commentary", "username", "avatar"};
		Class<?>[] screens = {Rules.class, TrancaTutorial.class, GalrelioFeedback.class, LoginSelect.class, LoginSelect.class};
		for (int i = 0; i < keys.length; i++) {
			tapPreference(keys[i]);
			// The key is the failure message, naming the entry whose screen was wrong.
			assertEquals(keys[i], screens[i], host.top().getClass());
			host.top().finish();
			host.settle();
		}
	}

	/** The header names the logged-in player, whose name and avatar open their dialogs; disconnect clears the saved login and shows the visitor. */
	@Test
	public void optionsHeaderDisconnectsThePlayer() throws Exception {
		// An id, a name and a saved login are set before launch, so the header is built for a
		// logged-in player.
		GalrelioPlayerManager.INSTANCE.setPlayerId("42", host.app());
		GalrelioPlayerManager.INSTANCE.setUserName("Ana", host.app());
		LoginSavedManager.INSTANCE.saveLoginGalrelio(host.app(), "ana@example.com", "secret");
		OptionsActivity options = host.launch(OptionsActivity.class);
		TextView line1 = options.findViewById(R.id.textViewPrefsTitleLine1);
		assertEquals("Hello, Ana", line1.getText().toString());
		tapPreference("username");
		assertTrue(dialog().findViewById(R.id.editText1).isShown());
		dialog().dismiss();
		tapPreference("avatar");
		// A second settle, because the avatar dialog shows only after further queued work.
		host.settle();
		assertTrue(ChangeAvatarManager.getDialog().isShowing());
		// The avatar dialog is held statically by its manager, so it is closed explicitly.
		ChangeAvatarManager.close();

		// For a logged-in player the header opens a dialog whose extra button disconnects.
		tap(R.id.linearLayoutPrefsHeader);
		tap(dialog().findViewById(R.id.textViewButtonExtra));
		// The same header view is checked again, so the header is refreshed in place without a
		// relaunch.
		assertEquals("Hello, visitor", line1.getText().toString());
		assertEquals("Log in or sign up", ((TextView) options.findViewById(R.id.textViewPrefsTitleLine2)).getText().toString());
		assertFalse(LoginSavedManager.INSTANCE.hasLoginGalrelio(host.app()));
		assertEquals(null, GalrelioPlayerManager.INSTANCE.getPlayerId(host.app()));
	}
}
