/*
 * Checks that GooglePlayGames holds back achievement unlocks, increments and score submissions
 * made while there is no active network, and sends them in the order they were made once connect
 * runs with Wi-Fi up; a call made after that is sent straight away. Games.received collects each
 * sent call as text.
 */
package com.lormeren.playgames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galrelio.tranca.R;
import com.google.android.gms.games.Games;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GooglePlayGamesTest {

	@Test
	public void achievementsAndScoresMadeWhileNotConnectedAreSentOnConnect() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		ReflectionHelpers.setStaticField(GooglePlayGames.class, "instance", null); // an earlier test's app made one
		GooglePlayGames.createInstance(activity);
		GooglePlayGames games = GooglePlayGames.instance();
		// Cleared after createInstance, so only the calls made by this test are compared.
		Games.received.clear();

		games.unlockAchievement(activity, R.string.achievement_primeira_vitria);
		games.incrementAchievement(activity, R.string.achievement_ficando_bom, 2);
		games.submitScore(activity, R.string.leaderboard_jogar_agora__2p, 120);
		// Runs any work posted to the main looper, so the empty check also covers calls deferred
		// there.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), Games.received);

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		games.connect(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// Made after connecting, this unlock is expected last, behind the three held-back calls.
		games.unlockAchievement(activity, R.string.achievement_vermelhou);

		assertEquals(List.of("unlock achievement_primeira_vitria", "increment achievement_ficando_bom 2",
				"score leaderboard_jogar_agora__2p 120", "unlock achievement_vermelhou"), Games.received);
	}
}
