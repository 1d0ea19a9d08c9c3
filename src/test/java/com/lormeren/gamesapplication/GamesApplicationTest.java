/*
 * Covers GamesApplication's tracking of foreground and background, its forwarding of
 * startActivityForResult to the current top activity, and its handler for uncaught exceptions.
 * ListeningActivity implements AppStateListener and records each callback it gets, so the first
 * test can pause it, wait until the app stops reporting foreground, resume it and check that a
 * background and then a foreground callback arrived, and nothing else. The second test marks the
 * app debuggable and lets a worker thread throw, expecting ExceptionActivity to be started with a
 * text describing the failure.
 */
package com.lormeren.gamesapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GamesApplication.class)
public class GamesApplicationTest {

	public static class ListeningActivity extends Activity implements GamesApplication.AppStateListener {
		final List<String> heard = new ArrayList<>();

		public void onBecameForeground() {
			heard.add("foreground");
		}

		public void onBecameBackground() {
			heard.add("background");
		}
	}

	@Test
	public void theAppGoesToTheBackgroundAfterItsPauseDelayAndComesBackToItsTopActivity() throws Exception {
		GamesApplication app = (GamesApplication) RuntimeEnvironment.getApplication();
		ActivityController<ListeningActivity> controller = Robolectric.buildActivity(ListeningActivity.class).setup();
		controller.get().heard.clear(); // the app may have been in the foreground before this activity
		controller.pause();
		assertTrue(app.isForeground()); // until the pause delay has passed
		// Waits in real time, at most 100 × 100 ms = 10 s, and stops as soon as the app no longer
		// reports foreground.
		for (int i = 0; i < 100 && app.isForeground(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		assertEquals(Arrays.asList("background", "foreground"), controller.get().heard);
		app.startActivityForResult(new Intent(app, ExceptionActivity.class), 7); // from the top activity
		assertEquals(7, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
		controller.pause().stop().destroy();
	}

	@Test
	public void anUncaughtExceptionIsShownByExceptionActivity() throws Exception {
		GamesApplication app = (GamesApplication) RuntimeEnvironment.getApplication();
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // as in a debug build
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "worker");
		worker.start();
		worker.join();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(ExceptionActivity.class.getName(), shown.getComponent().getClassName());
		// The extra is expected to begin with the thread name, then the message, then the
		// exception's string form, each on its own line.
		assertTrue(shown.getStringExtra("exception").startsWith("worker\nboom\njava.lang.IllegalStateException: boom"));
	}
}
