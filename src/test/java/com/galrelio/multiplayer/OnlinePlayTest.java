/*
 * Plays online end to end. Before each test, the local REST services and the local game server
 * start, and a guest goes from the main menu through the guest login to the lobby and then to a
 * table. `until` advances the app in 500 ms steps until a condition holds, and `field` reads the
 * table's private game-state flags by reflection. The server's timing settings are statics that
 * `@Before` resets on every test, and the idle test lowers them. `@After` unregisters the server
 * from the client library's static registry. One test adds a second client on its own connection
 * to exchange chat with the app's player.
 */
package com.galrelio.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.multiplayer.chat.ChatMessageItem;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.AppHost;
import com.galrelio.tranca.PreferenceRules;
import com.galrelio.tranca.R;
import com.galrelio.tranca.Tranca;
import com.galrelio.tranca.tutorial.TrancaTutorialManager;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localgameserver.LocalGameServer;
import localservices.LocalServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

/** A guest connects to the game server stand-in, reaches the lobby and plays online. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
	private final AppHost host = new AppHost();

	@Before
	public void startTheServices() {
		// Clears the ad helper so a previous test's setup does not carry into this one.
		SmartAdsHelper.destroy();
		LocalServices.start();
		LocalGameServer.start();
		// One-second turns keep matches short. With 1000 idle turns allowed, no player is dropped
		// unless a test lowers it.
		LocalGameServer.turnSeconds = 1;
		LocalGameServer.idleTurns = 1000;
		// Marks the tutorial as seen so the first table does not open it.
		TrancaTutorialManager.INSTANCE.registerTutorialShown(host.app());
		// `commit` writes synchronously, so the value is stored before any screen reads it.
		PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putString("speed", "fast").commit();
	}

	/** The game server is a static of the SmartFox stand-in: the other tests run without one. */
	@After
	public void stopTheGameServer() {
		SmartFox.serve(LocalGameServer.HOST, LocalGameServer.PORT, null);
	}

	private void until(BooleanSupplier condition, int seconds) {
		// `seconds * 2` steps of 500 ms give `seconds` of app time. For example, 30 allows up to
		// 60 steps, stopping as soon as the condition holds. The final assertion shows the top
		// screen on failure.
		for (int i = 0; i < seconds * 2 && !condition.getAsBoolean(); i++) {
			host.run(Duration.ofMillis(500));
		}
		assertTrue(String.valueOf(host.top()), condition.getAsBoolean());
	}

	private Lobby lobby() {
		// A guest who has seen the log-in offer goes from the main menu to the guest log-in.
		PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putBoolean("loginPopupAlreadyShownKey", true).commit();
		// The main menu is freshly launched, so the double-tap guard has no earlier tap to block
		// this direct click.
		host.launch(MainMenu.class).findViewById(R.id.buttonMultiPlayer).performClick();
		until(() -> host.top() instanceof Lobby, 30);
		return (Lobby) host.top();
	}

	private Tranca play(Lobby lobby) {
		lobby.findViewById(R.id.btn2Players).performClick();
		// The table screen appears before its match starts, so the flag is polled as well as the
		// screen type.
		until(() -> host.top() instanceof Tranca && field(host.top(), "mpHasGameStarted"), 30);
		return (Tranca) host.top();
	}

	@Test
	public void aGuestReachesTheLobbyWithTheOnlineCount() {
		Lobby lobby = lobby();
		until(() -> ((TextView) lobby.findViewById(R.id.textViewNumberOnlinePlayers)).getText().toString().equals("1"), 10);
		assertTrue(((TextView) lobby.findViewById(R.id.guestNick)).getText().toString().startsWith("Guest"));
	}

	private static boolean field(Activity table, String name) {
		// The generic result is unboxed to `boolean`, so the named field must be a boolean.
		return ReflectionHelpers.getField(table, name);
	}

	private void click(int id) {
		// Clearing the flag lets the dialog's button through the guard even right after another
		// click.
		MainMenu.setRequestedNewWindow(false); // the screens' click guard
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		host.settle();
	}

	@Test
	public void aMatchIsPlayedToItsEndAndPlayedAgain() {
		PreferenceRules.setNumPlayers(host.app(), "4"); // the single-player screen's last choice
		Tranca table = play(lobby());
		// Cleared so that only calls made during this match are checked.
		Games.received.clear();
		// Up to 600 seconds of app time for the whole match to reach its end.
		until(() -> field(table, "mpHasGameFinished"), 600);
		assertEquals(View.VISIBLE, table.findViewById(R.id.playAgainBtn).getVisibility());
		// The two-player match's score goes to the two-player online board.
		assertTrue(Games.received.stream().anyMatch(call -> call.startsWith("score leaderboard_jogar_com_pessoas__2p ")));

		table.findViewById(R.id.playAgainBtn).performClick();
		until(() -> host.top() != table && field(host.top(), "mpHasGameStarted"), 30);
		// Play again opens a new table started with the same intent as the finished one.
		assertEquals(table.getIntent(), host.top().getIntent());
	}

	@Test
	public void chatIsRelayedBetweenThePlayersOfAMatch() throws Exception {
		Lobby lobby = lobby();
		// A second player, on another device, asks for a table of two first.
		HttpURLConnection http = (HttpURLConnection) new URL(LocalServices.ROOT + "rest/mobile/guest/login/android/vendor").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write("androidVendorId=other-device&androidGuestId=0".getBytes(StandardCharsets.UTF_8));
		LoginResponse other = new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), LoginResponse.class);
		List<String> received = new ArrayList<>();
		SmartFox client = new SmartFox(false);
		// Each extension response is recorded as "cmd cmdData", the form the chat assertion
		// matches.
		client.addEventListener(SFSEvent.EXTENSION_RESPONSE, e -> received.add(e.getArguments().get("cmd") + " "
				+ ((SFSObject) e.getArguments().get("params")).getUtfString("cmdData")));
		client.connect(LocalGameServer.HOST, LocalGameServer.PORT);
		SFSObject login = new SFSObject();
		login.putUtfString("token", other.getAuthToken());
		// The user name is the account id with ".gl", and the token goes in the login parameters.
		client.send(new LoginRequest(other.getIdUser() + ".gl", "", "buracogame", login));
		SFSObject playNow = new SFSObject();
		playNow.putUtfString("cmdData", "{\"numPlayers\":2,\"playerId\":\"" + other.getIdUser() + "\"}");
		// Asking for a two-player table before the app's player does lets the two be seated
		// together.
		client.send(new ExtensionRequest("game.playNow", playNow, null));

		Tranca table = play(lobby);
		ChatView chat = ReflectionHelpers.getField(table, "mpChatView");
		((EditText) chat.findViewById(R.id.editTextChat)).setText("Good luck");
		chat.findViewById(R.id.imageButtonSendMessage).performClick();
		// The app's message reaches the other client as a `playersMessage` carrying the app
		// player's id.
		until(() -> received.contains("playersMessage {\"playerId\":\"" + PlayerProfile.INSTANCE.getId() + "\",\"message\":\"Good luck\"}"), 5);

		SFSObject message = new SFSObject();
		message.putUtfString("cmdData", "{\"playerId\":\"" + other.getIdUser() + "\",\"message\":\"Thanks\"}");
		client.send(new ExtensionRequest("game.playersMessage", message, null));
		ListView list = chat.findViewById(R.id.listViewChat);
		// Two entries: the app's own message and the reply.
		until(() -> list.getAdapter().getCount() == 2, 5);
		ChatMessageItem item = (ChatMessageItem) list.getAdapter().getItem(1);
		// The reply shows under the other player's username.
		assertEquals(other.getUsername() + ": Thanks", item.getNick() + ": " + item.getMessage());
	}

	@Test
	public void anIdlePlayerIsDroppedComesBackToTheMatchAndQuitsIt() {
		// Five-second turns, with a drop after one idle turn. The app's player makes no move, so
		// the server plays the turn and drops the connection.
		LocalGameServer.turnSeconds = 5;
		LocalGameServer.idleTurns = 1;
		Tranca table = play(lobby());
		// The server plays the idle player's turn and drops the connection.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30);
		// The dialog's button returns to the match, which opens as a new table activity.
		click(R.id.textViewButton);
		until(() -> host.top() instanceof Tranca && host.top() != table && field(host.top(), "mpHasGameStarted"), 30);

		// Leaving the match takes the player home; the seat is not kept for them.
		LocalGameServer.idleTurns = 1000;
		// Back on the table opens the leave confirmation, which the next click accepts.
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
		click(R.id.textViewButton);
		until(() -> host.top() instanceof MainMenu, 30);
		// Reaching the lobby again loads the profile from the server, which then carries a block
		// for the abandoned game.
		lobby();
		assertTrue(PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() > 0);
	}

	/** A registered player changes avatar and nickname from the lobby; the server keeps them and the header shows them. */
	@Test
	public void aPlayerChangesAvatarAndNicknameFromTheLobby() {
		// A new Android id makes the social login create a new user. The device account gives it
		// an email, and `nanoTime` keeps both unique across runs.
		Settings.Secure.putString(host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "fb" + System.nanoTime()); // a new Facebook user
		shadowOf(AccountManager.get(host.app())).addAccount(new Account("fb" + System.nanoTime() + "@example.com", "com.google"));
		host.launch(MainMenu.class).findViewById(R.id.buttonMultiPlayer).performClick();
		host.settle();
		click(R.id.textViewButtonFacebook);
		until(() -> host.top() instanceof Lobby, 30);
		Lobby lobby = (Lobby) host.top();
		String token = PlayerProfile.INSTANCE.getSiteAuthToken();

		lobby.findViewById(R.id.playerAvatar).performClick();
		host.settle();
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// The fourth avatar in the grid is picked. The server and the header are then expected to
		// show avatar 104.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		click(R.id.button_save);
		until(() -> "104".equals(LocalServices.player(token).get("avatar")), 10);
		// the header changes once the server's answer is read, a moment after the server keeps the avatar
		until(() -> shadowOf(((ImageView) lobby.findViewById(R.id.playerAvatar)).getDrawable()).getCreatedFromResId() == R.drawable.avatar_peq104, 10);

		// `nanoTime` modulo 100000 keeps the name fresh on each run and at most five digits
		// longer.
		String name = "Shark" + System.nanoTime() % 100000;
		click(R.id.textViewButton); // OK
		// The header is clicked directly, so the guard is cleared here as `click` does for
		// dialogs.
		MainMenu.setRequestedNewWindow(false);
		lobby.findViewById(R.id.headerContent).performClick();
		host.settle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText(name);
		click(R.id.textViewButtonExtra); // Check
		// Checking the name is asynchronous, so the test waits for the availability message before
		// saving.
		until(() -> lobby.getString(R.string.text_view_nick_available).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewDescription)).getText().toString()), 10);
		click(R.id.textViewButtonExtra); // Save
		until(() -> name.equals(((TextView) lobby.findViewById(R.id.playerNick)).getText().toString()), 10);
		assertEquals(name, LocalServices.player(token).get("username"));
		// A registered player's lobby starts the ads: they finish starting here, not in the next test
		until(() -> ReflectionHelpers.<Boolean>getStaticField(SmartAdsHelper.class, "initialized"), 30);
	}
}
