/*
 * Drives the Tranca table activity under Robolectric with SmartAds started for real, then fires
 * the app's triggers and match gates and checks what the ad container, the latest dialog, the
 * analytics log and a callback counter show. Each test starts from a new table whose SmartAds has
 * dispatched its initialised event and whose start-up logs are cleared, and each ends by
 * destroying the ads. Time moves only when idle advances the main looper's clock, so every step
 * that should let an ad load, show or close is followed by an idle call.
 */
package com.galrelio.appengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelio.tranca.R;
import com.galrelio.tranca.Tranca;
import com.galrelio.tranca.TrancaGameManager;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.smartads.adtype.AdTypeManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Ads at the table, with SmartAds initialised as the splash screen does: the remote config can't be
 * had, so the bundled one runs, where the test network fills after the real ones answer no fill.
 */
@RunWith(RobolectricTestRunner.class)
public class TableAdsTest {
	private Tranca table;
	/**
	 * Counts calls of the callback given to each match-start gate; a gate should call it once,
	 * either after its ad closes or at once when none is shown.
	 */
	private int callbacks;

	@Before
	public void startTheTableWithSmartAds() throws InterruptedException {
		// The ad manager is a static that outlives each test's Application.
		AdTypeManager.Companion.setInstance(null);
		TrancaGameManager.gameMode = TrancaGameManager.MODE_SINGLE;
		table = Robolectric.buildActivity(Tranca.class).setup().get();
		boolean[] initialized = new boolean[1];
		// The flag is an array so the lambda can set it; it flips when SmartAds dispatches its
		// initialised event.
		EventDispatcher.getInstance().addObserver("SmartAdsEvent_SmartAdsInitialized", event -> initialized[0] = true);
		SmartAdsHelper.initialize(new AppEngineHelper(table));
		// The config is read on a worker thread; the ads are then loaded on the main looper.
		for (int i = 0; i < 500 && !initialized[0]; i++) {
			idle(100);
			// The real-time sleep lets the worker thread move on, since idling only advances the
			// main thread's clock; after 500 rounds of 100 ms, 50 simulated seconds, the wait
			// gives up and the assertion fails.
			Thread.sleep(10);
		}
		assertTrue(initialized[0]);
		// Runs the ad loads queued after initialisation before any test step.
		idle(5000);
		// Drops the start-up lines so the analytics check reads only what its own calls logged.
		ShadowLog.clear();
	}

	@After
	public void destroyTheAds() {
		SmartAdsHelper.destroy();
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by millis, running every task that falls due in that
		// span, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void matchStart() {
		// Passes an empty attribute map; each callback run adds one to callbacks.
		SmartAdsHelper.executeMatchStartSinglePlayer(new AppEngineHelper(table), () -> callbacks++, new HashMap<>());
		idle(1000);
	}

	private ViewGroup adContainer() {
		return table.findViewById(R.id.ad_container);
	}

	@Test
	public void aMatchEndAndItsInterstitialAreTrackedWithTheirAttributes() {
		SmartAdsHelper.executeMatchEndSinglePlayer(new AppEngineHelper(table), () -> { },
				new HashMap<>(Collections.singletonMap("match_result", "won")));
		idle(1000);

		List<String> tracked = new ArrayList<>();
		// Collects every message logged under the AnalyticsBroker tag; the assertion message
		// prints them all when a line is missing.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsBroker")) {
			tracked.add(item.msg);
		}
		assertTrue(tracked.toString(), tracked.contains("[FirebaseTracker] event match_end_sp {match_result=won}"));
		// The impression line is matched by its prefix plus the placement, since its other
		// attributes are not fixed here.
		assertTrue(tracked.toString(), tracked.stream().anyMatch(line -> line.startsWith(
				"[FirebaseTracker] event ads_impression_interstitial {ad_format=interstitial")
				&& line.contains("ad_placement=SINGLE_PLAYER_FULL_MATCHEND")));
	}

	@Test
	public void theBannerShowsInTheTablesAdContainerAndHides() {
		AppEngineHelper.executeTrigger("show_banner_game");
		idle(1000);
		// The banner is the container's first child, and its own first child carries the test
		// network's text.
		ViewGroup banner = (ViewGroup) adContainer().getChildAt(0);
		assertEquals(View.VISIBLE, adContainer().getVisibility());
		assertEquals("Test ad", ((TextView) banner.getChildAt(0)).getText().toString());

		AppEngineHelper.executeTrigger("hide_banner");
		idle(1000);
		// Hiding sets both the container and the banner view to GONE.
		assertEquals(View.GONE, adContainer().getVisibility());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void theBannerIsBackAfterTheMatchStartInterstitialCloses() {
		AppEngineHelper.executeTrigger("show_banner_game");
		matchStart();
		// The gate's interstitial is the latest dialog; dismissing it closes the ad.
		ShadowDialog.getLatestDialog().dismiss();
		idle(1000);

		ViewGroup banner = (ViewGroup) adContainer().getChildAt(0);
		assertEquals(View.VISIBLE, adContainer().getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Test ad", ((TextView) banner.getChildAt(0)).getText().toString());
	}

	@Test
	public void aMatchGateCallsBackOnceWithAnAdAndOnceWithout() {
		matchStart();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// The gate holds its callback while the ad is showing.
		assertEquals(0, callbacks);
		ad.dismiss();
		idle(1000);
		assertEquals(1, callbacks);

		// The next ad is still loading, so none is ready.
		matchStart();
		// With no ad ready, the gate calls back inside the call itself, before any idling.
		assertEquals(2, callbacks);
		idle(5000);
		// Five more seconds add no call, so the gate did not also schedule a later one.
		assertEquals(2, callbacks);
	}

	@Test
	public void aVipPlayersAdsAreDestroyed() {
		AppEngineHelper.executeTrigger("show_banner_game");
		idle(1000);

		// What the lobby does for a VIP player.
		SmartAdsHelper.destroy();
		idle(1000);
		// Destroying the ads empties the banner container.
		assertEquals(0, adContainer().getChildCount());

		// Kept so the check below can show that the gate opened no new dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		matchStart();
		// With the ads destroyed, the gate calls back at once.
		assertEquals(1, callbacks);
		assertEquals(shown, ShadowDialog.getLatestDialog());
		AppEngineHelper.executeTrigger("show_banner_game");
		idle(1000);
		assertEquals(0, adContainer().getChildCount());
	}
}
