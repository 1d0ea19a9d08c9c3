/*
 * Sets the service's latest versions once for the class, then starts the app from the splash and
 * taps each mode button on the main menu. The tap helper clears the click guard, clicks, settles,
 * and returns the newest dialog, which the test reads as the update dialog. That dialog either
 * sends the player to the store or lets them go on into the mode.
 */
package com.galrelio.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galrelio.menu.MainMenu;
import com.galrelio.menu.Splash;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.tranca.AppHost;
import com.galrelio.tranca.BuildConfig;
import com.galrelio.tranca.R;

import java.time.Duration;

import localservices.LocalServices;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The latest versions the service answers when the app starts decide the update dialog before each mode. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private final AppHost host = new AppHost();

	@BeforeClass
	public static void newerVersionsOfWhichMultiplayerIsRequired() {
		LocalServices.start();
		// Both latest versions are one above this build's version code, and only the second is
		// flagged true.
		LocalServices.setLatestVersion(BuildConfig.VERSION_CODE + 1, false, BuildConfig.VERSION_CODE + 1, true);
	}

	@AfterClass
	public static void noNewerVersion() {
		// Resets both versions to this build's own, so test classes that run later see no newer
		// version.
		LocalServices.setLatestVersion(BuildConfig.VERSION_CODE, false, BuildConfig.VERSION_CODE, false);
	}

	private Dialog tap(View view) {
		MainMenu.setRequestedNewWindow(false);
		view.performClick();
		host.settle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void anObligatoryUpdateKeepsThePlayerOnTheMenuAnOptionalOneLetsThemPlay() {
		host.launch(Splash.class);
		// Three seconds for the splash to hand over to the main menu.
		host.run(Duration.ofSeconds(3));
		MainMenu menu = (MainMenu) host.top();

		Dialog update = tap(menu.findViewById(R.id.buttonMultiPlayer));
		assertEquals(menu.getString(R.string.dialog_update_title), ((TextView) update.findViewById(R.id.textViewTitle)).getText().toString());
		// The main button opens the store page as an outside intent, and the app stays on the
		// menu.
		tap(update.findViewById(R.id.textViewButton));
		assertEquals("market://details?id=com.galrelio.tranca", host.outsideIntents().get(0).getDataString());
		assertTrue(host.top() instanceof MainMenu);

		update = tap(menu.findViewById(R.id.buttonSinglePlayer));
		// The extra button of the optional update dialog goes on into single player.
		tap(update.findViewById(R.id.textViewButtonExtra));
		assertTrue(String.valueOf(host.top()), host.top() instanceof SPNewGame);
	}
}
