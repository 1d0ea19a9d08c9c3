/*
 * Drives RegularAdLoader through its states over waterfalls of LORMEREN_TEST interstitials built
 * by ControllerHelper, advancing the Robolectric main looper by whole seconds and reading the
 * state name after each step. The recorder listener turns each loader callback into a string in
 * events, so every test checks both the sequence of states and which callbacks fired, in order.
 * The viewer listener ignores all presentation events, since no ad is shown here.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lormeren.smartads.adloader.AdLoaderListener;
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader;
import com.lormeren.smartads.entity.AdTypeModel;
import com.lormeren.smartads.helper.ControllerHelper;
import com.lormeren.smartads.networkAd.NetworkAd;
import com.lormeren.smartads.networkAd.NetworkAdPresentationError;
import com.lormeren.smartads.networkAd.NetworkAdViewerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The regular loader over test-network interstitials that answer after 1 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLoaderTest {

    /**
     * loadSuccessProbability=0 makes the test network fail every request for this tag.
     */
    private static final String FAILS = "tag=fails&loadSuccessProbability=0";
    private final List<String> events = new ArrayList<>();

    private final AdLoaderListener recorder = new AdLoaderListener() {
        public void onAdLoaded(NetworkAd ad, LoadMethod method) { events.add("loaded " + ad.getLevel() + " " + method); }
        public void onFailedToLoadAllTags() { events.add("all failed"); }
    };

    private final NetworkAdViewerListener viewer = new NetworkAdViewerListener() {
        public void onNetworkAdOpened(NetworkAd ad) { }
        public void onNetworkAdError(NetworkAd ad, NetworkAdPresentationError error) { }
        public void onNetworkAdClicked(NetworkAd ad) { }
        public void onNetworkAdClosed(NetworkAd ad) { }
    };

    private List<NetworkAd> waterfall(String... tags) {
        // Every tag gets the same network, so the waterfall order is the order in which the tags
        // are given.
        List<String> networks = Collections.nCopies(tags.length, "LORMEREN_TEST");
        return ControllerHelper.Companion.createNetworkAds(AdTypeModel.INTERSTITIAL, networks, Arrays.asList(tags),
                Collections.emptyList(), viewer, null, null);
    }

    private RegularAdLoader loader(List<NetworkAd> ads) {
        return new RegularAdLoader(ads, 5, false, recorder, AdTypeModel.INTERSTITIAL, null);
    }

    private static void waitSeconds(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String state(RegularAdLoader loader) {
        return loader.getCurrentState().getName();
    }

    @Test
    public void waterfallTriesNetworksInOrderAndSkipsAFailingOne() {
        List<NetworkAd> ads = waterfall(FAILS, "tag=second", "tag=third");
        RegularAdLoader loader = loader(ads);

        loader.fetch();
        assertEquals("LOADING", state(loader));
        // The first network fails at 1 s and the second loads after 1 s more, so the loader is
        // still loading at 1 s and ready at 2 s.
        waitSeconds(1);
        assertEquals("LOADING", state(loader));
        waitSeconds(1);

        assertEquals("AD_READY", state(loader));
        // The level is the ad's index in the waterfall, so the second ad is level 1; the third is
        // never asked because loading stops at the first success.
        assertEquals(Collections.singletonList("loaded 1 REQUEST"), events);
        assertTrue(ads.get(1).isLoaded());
        assertFalse(ads.get(2).isLoaded());
    }

    @Test
    public void afterEveryNetworkFailsTheLoaderRetriesAndItsTimerStopsWhilePaused() {
        RegularAdLoader loader = loader(waterfall(FAILS, FAILS));
        loader.fetch();
        // Two failing networks at 1 s each use up the waterfall after 2 s.
        waitSeconds(2);
        assertEquals("WAIT_FOR_RETRY", state(loader));
        assertEquals(Collections.singletonList("all failed"), events);

        loader.pause();
        waitSeconds(10);
        assertEquals("PAUSED_WAIT_FOR_RETRY", state(loader));
        loader.resume();
        assertEquals("WAIT_FOR_RETRY", state(loader));
        // The retry begins 5 s after resume, so the 10 s spent paused did not count toward the
        // wait.
        waitSeconds(5);
        assertEquals("LOADING", state(loader));

        // A failure while paused moves to the next network but loads it only on resume.
        loader.pause();
        // The load started at retry fails within these 3 s; one network is still left, so the
        // loader stays PAUSED rather than WAIT_FOR_RETRY.
        waitSeconds(3);
        assertEquals("PAUSED", state(loader));
        loader.resume();
        assertEquals("LOADING", state(loader));
        waitSeconds(1);
        assertEquals("WAIT_FOR_RETRY", state(loader));
        assertEquals(Arrays.asList("all failed", "all failed"), events);
    }

    @Test
    public void anAdLoadedWhilePausedIsHandedOverOnResume() {
        RegularAdLoader loader = loader(waterfall("tag=first"));
        loader.fetch();
        loader.pause();
        // The only network answers within this second while the loader is paused, so the ad is
        // held and no callback fires yet.
        waitSeconds(1);
        assertEquals("PAUSED_READY", state(loader));
        assertTrue(events.isEmpty());

        loader.resume();
        assertEquals("AD_READY", state(loader));
        assertEquals(Collections.singletonList("loaded 0 REQUEST"), events);
    }
}
