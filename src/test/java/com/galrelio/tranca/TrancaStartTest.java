package com.galrelio.tranca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.galrelio.library.cards.hands.IPlayerHand;

/** The table starts as single player: a second after the scene is built, each of the four hands is dealt 11 cards. */
@RunWith(RobolectricTestRunner.class)
public class TrancaStartTest {

	@Test
	public void singlePlayerTableDealsTheRound() {
		TrancaGameManager.gameMode = TrancaGameManager.MODE_SINGLE;
		ActivityController<Tranca> controller = Robolectric.buildActivity(Tranca.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		IPlayerHand[] players = ReflectionHelpers.getField(controller.get(), "players");
		for (IPlayerHand hand : players) {
			assertEquals(11, hand.getNumCards());
		}
	}
}
