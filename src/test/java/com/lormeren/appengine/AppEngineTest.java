/*
 * Registers recording plugins with the app engine to check how triggers are delivered, and posts
 * events to the shared dispatcher to check how observers are notified. RecordingPlugin writes into
 * the attributes it receives, records each call, and can throw. The first test shows that a plugin
 * which throws stops neither the caller nor the plugin after it; the second shows duplicate
 * registration and self-removal during notification.
 */
package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppEngineTest {

	/** Records what reaches it; the first one also fails on every trigger. */
	static class RecordingPlugin implements IPlugin {
		/**
		 * One line per act call: the trigger name and the table_type attribute.
		 */
		final List<String> received = new ArrayList<>();
		final boolean failing;

		RecordingPlugin(boolean failing) {
			this.failing = failing;
		}

		public String getIdentifier() { return "recording"; }
		public String getName() { return "Recording"; }
		public Version getVersion() { return new Version("1"); }
		public String getBuildNumber() { return "1"; }
		public int getInitializationPriority() { return 1; }
		public boolean isInitializedBeforeRemoteConfig() { return true; }
		public void setup(AppConfiguration config) { }
		public void applicationDidEnterBackground(Activity activity) { }
		public void applicationDidBecomeActive(Activity activity) { }
		public ArrayList<Trigger> getDefaultTriggers() { return new ArrayList<>(); }

		public PluginExecutionResult act(Trigger trigger, Map<String, Object> attributes) {
			// Writes into the map it is given, so act needs a modifiable map. The key carries the
			// count so far, giving Recording0 and then Recording1.
			attributes.put(getName() + received.size(), "seen");
			received.add(trigger.getName() + " " + attributes.get("table_type"));
			if (failing) {
				// Thrown after recording, so the trigger still appears in received.
				throw new IllegalStateException("plugin failure");
			}
			return PluginExecutionResult.ExecutionFinished;
		}
	}

	@Test
	public void aTriggerReachesEveryPluginWithItsParams() {
		AppEngine.initialize(RuntimeEnvironment.getApplication());
		RecordingPlugin failing = new RecordingPlugin(true);
		RecordingPlugin other = new RecordingPlugin(false);
		AppEngine.instance().registerPlugin(failing);
		AppEngine.instance().registerPlugin(other);
		AppEngine.instance().start();

		HashMap<String, Object> params = new HashMap<>();
		params.put("table_type", "2p");
		// The params reach each plugin, so both record 2p.
		AppEngine.instance().executeTrigger("match_start_sp", params);
		// No params are passed here, so table_type reads null.
		AppEngine.instance().executeTrigger("app_initialized");

		assertEquals(List.of("match_start_sp 2p", "app_initialized null"), failing.received);
		// other received the same two triggers, so the failing plugin's exception reached neither
		// the other plugin nor this test.
		assertEquals(failing.received, other.received);
	}

	@Test
	public void eventsReachEachObserverOnceAndAnObserverMayLeaveWhileNotified() {
		List<String> seen = new ArrayList<>();
		IEventObserver once = new IEventObserver() {
			public void notifyEvent(Event event) {
				seen.add("once " + event.getAttributes().get("n"));
				// Removes itself during notification, so the dispatcher has to tolerate its
				// observer list changing mid-delivery.
				EventDispatcher.getInstance().removeObserver("test_event", this);
			}
		};
		IEventObserver always = event -> seen.add("always " + event.getAttributes().get("n"));
		EventDispatcher dispatcher = EventDispatcher.getInstance();
		dispatcher.addObserver("test_event", once);
		dispatcher.addObserver("test_event", always);
		// once is added twice, yet the expected list shows it notified a single time for the first
		// event.
		dispatcher.addObserver("test_event", once);

		dispatcher.postEvent("test_event", this, Collections.<String, Object>singletonMap("n", 1));
		dispatcher.postEvent("test_event", this, Collections.<String, Object>singletonMap("n", 2));
		dispatcher.removeObserver("test_event", always);

		// The second event reaches only always, because once has already left.
		assertEquals(List.of("once 1", "always 1", "always 2"), seen);
	}
}
