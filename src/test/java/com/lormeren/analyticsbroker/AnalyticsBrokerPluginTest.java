/*
 * Starts the app engine with the analytics broker plugin before each test and checks what the
 * plugin logs under the AnalyticsBroker tag when triggers run or ad events are posted. The log is
 * cleared after start, so tracked() returns only lines caused by the test body.
 */
package com.lormeren.analyticsbroker;

import static org.junit.Assert.assertEquals;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsBrokerPluginTest {

	@Before
	public void startAppEngineWithTheBundledConfiguration() {
		// the registry is a process-wide static: earlier tests' apps left their observers in it
		((Map<?, ?>) ReflectionHelpers.getField(EventDispatcher.getInstance(), "observers")).clear();
		AppEngine.initialize(RuntimeEnvironment.getApplication());
		AppEngine.instance().registerPlugin(new AnalyticsBrokerPlugin());
		AppEngine.instance().start();
		ShadowLog.clear();
	}

	private static List<String> tracked() {
		List<String> lines = new ArrayList<>();
		// Only the messages are kept, in the order they were logged, so the assertions compare the
		// exact sequence.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsBroker")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void aTriggerBecomesATrackedEventWithItsAttributes() {
		Map<String, String> analytics = new HashMap<>();
		analytics.put("match_result", "won");
		analytics.put("analytics_event_name", "match_won");
		analytics.put("event_type", "revenue");
		HashMap<String, Object> params = new HashMap<>();
		// The broker takes its settings from the analyticsbroker entry of the params. As the
		// expected line shows, the name and type entries become the event's name and kind, and
		// match_result alone remains as an attribute.
		params.put("analyticsbroker", analytics);

		AppEngine.instance().executeTrigger("click_home_endmatch", params);
		// A trigger with no params is logged as an event under the trigger's own name, with empty
		// attributes.
		AppEngine.instance().executeTrigger("app_initialized");

		assertEquals(List.of("[FirebaseTracker] revenue event match_won {match_result=won}",
				"[FirebaseTracker] event app_initialized {}"), tracked());
	}

	@Test
	public void screenTriggersAndAdEventsAreTracked() {
		AppEngine.instance().executeTrigger("view_lobby");
		// An ad event posted straight to the dispatcher, with no trigger, is still tracked under a
		// name built from the event and its ad_format.
		EventDispatcher.getInstance().postEvent("AdvertisingEvent_Impression", this,
				Collections.<String, Object>singletonMap("ad_format", "banner"));

		assertEquals(List.of("[FirebaseTracker] screen lobby", "[FirebaseTracker] event view_lobby {}",
				"[FirebaseTracker] event ads_impression_banner {ad_format=banner}"), tracked());
	}
}
