/*
 * Opens the app's web page screens (rules, bundled help pages, feedback form and ranking) through
 * the host or Robolectric's activity builder, and checks the URL each WebView was given. Page
 * events and link taps are replayed by calling the screen's WebViewClient directly; a load error
 * opens the app's dialog, whose button closes the screen. After a tap or a link the host is
 * settled, so started screens and posted work come through before the asserts.
 */
package com.galrelio.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrelio.feedback.GalrelioFeedback;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.menu.MainMenu;
import com.galrelio.ranking.WebRankingActivity;
import com.galrelio.tranca.AppHost;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.tranca.tutorial.TrancaTutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens that show web pages (a WebView draws nothing here: its URL is what it shows). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host.
	 */
	private final AppHost host = new AppHost();

	private WebView page(Activity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	/** A tap with the app's click guard (a real-time timer) lifted. */
	private void click(View view) {
		MainMenu.setRequestedNewWindow(false);
		view.performClick();
		host.settle();
	}

	/** A tap on a link of the page, as the WebView hands it to the screen's client. */
	private void follow(WebView page, String link) {
		// shouldOverrideUrlLoading is where the screen's client decides whether a link loads in
		// the same page or opens another screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		host.settle();
	}

	@Test
	public void rulesLoadTheirPageWithTheSpinnerAndCloseOnTheErrorDialog() {
		Rules rules = host.launch(Rules.class);
		WebView page = page(rules, R.id.webViewLoadingClose);
		// Built from the shared prefix; lang is en, the locale these runs use.
		String url = TrancaConstants.URL_PREFIX + "site/apps/rules/TRANCA_ANDROID_PHONE?lang=en";
		assertEquals(url, page.getUrl());
		View spinner = rules.findViewById(R.id.loading);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Replays the page start, which shows the loading spinner.
		client.onPageStarted(page, url, null);
		assertEquals(View.VISIBLE, spinner.getVisibility());

		// A connect error for the page's URL opens the app's error dialog; settling lets it be
		// shown.
		client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(rules.getString(R.string.store_connection_error),
				((TextView) dialog.findViewById(R.id.textViewDescription)).getText().toString());
		// The dialog's button closes the whole screen, so the activity ends up destroyed, not just
		// the dialog.
		click(dialog.findViewById(R.id.textViewButton));
		assertTrue(rules.isDestroyed());
	}

	@Test
	public void helpPagesShowTheBundledPagesWithTheirTutorialAndOptionsLinks() {
		FAQ faq = host.launch(FAQ.class);
		assertEquals("file:///android_asset/faq.html", page(faq, R.id.webView1).getUrl());
		click(faq.findViewById(R.id.btnExit));

		PlayingOnline online = host.launch(PlayingOnline.class);
		assertEquals("file:///android_asset/jogando-online.html", page(online, R.id.webView1).getUrl());
		// The third child, index 2, of the helpName view's parent is the control that opens
		// Options.
		click(((ViewGroup) online.findViewById(R.id.helpName).getParent()).getChildAt(2));
		assertTrue(host.top() instanceof OptionsActivity);

		PlayingWithBots bots = host.launch(PlayingWithBots.class);
		assertEquals("file:///android_asset/jogando-sozinho.html", page(bots, R.id.webView1).getUrl());
		// The client is called without settling, so the tutorial's start stays queued on the app,
		// where peekNextStartedActivity reads it without taking it.
		shadowOf(page(bots, R.id.webView1)).getWebViewClient().shouldOverrideUrlLoading(page(bots, R.id.webView1), "galreliohelp://tutorial");
		// The help screen finishes itself as it starts the tutorial.
		assertTrue(bots.isFinishing());
		assertEquals(TrancaTutorial.class.getName(), shadowOf(host.app()).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackFormCarriesTheDeviceParametersAndItsHelpLinksOpenTheHelpScreens() {
		PlayerProfile.INSTANCE.clear(host.app()); // as after a logout: no username
		GalrelioFeedback feedback = host.launch(GalrelioFeedback.class);
		WebView page = page(feedback, R.id.webViewLoadingClose);
		String url = page.getUrl();
		// Only the fixed part of the URL up to the nickname key is checked, since no username is
		// stored.
		assertTrue(url, url.startsWith(TrancaConstants.URL_PREFIX + "mobile/feedback/send.do?action=init&game=TRANCA&userNickname="));
		// The parentheses in appVersion are percent-encoded as %28 and %29, as in any query value.
		assertTrue(url, url.contains("&appName=TRANCA_ANDROID_PHONE&") && url.contains("&appVersion=1.7.52%28134%29"));
		// The URL ends with the adjust token and the language.
		assertTrue(url, url.endsWith("&adjustToken=local&lang=en"));

		// This help link loads the bundled page in the same WebView rather than opening a screen.
		follow(page, "galreliohelp://ajuda");
		assertEquals("file:///android_asset/ajuda.html", page.getUrl());
		follow(page, "galreliohelp://jogar-sozinho");
		// This link instead puts PlayingWithBots on top of the host's screens.
		assertTrue(host.top() instanceof PlayingWithBots);
	}

	@Test
	public void rankingShowsThe2And4PlayerPagesFromItsMenuAndAnErrorWithoutGameName() {
		// The extras a caller from the lobby passes; the ranking URL is built from gameName.
		Intent fromLobby = new Intent(host.app(), WebRankingActivity.class).putExtra("gameName", "TRANCA").putExtra("gameHeader", "Tranca");
		WebRankingActivity ranking = Robolectric.buildActivity(WebRankingActivity.class, fromLobby).setup().get();
		WebView page = page(ranking, R.id.webViewLoadingClose);
		// userId is empty in this run; the default page is the 2-player ranking.
		assertTrue(page.getUrl(), page.getUrl().startsWith(TrancaConstants.URL_PREFIX + "topranking/mobile.do?action=view&userId=&gameName=TRANCA&"));
		assertTrue(page.getUrl().endsWith("&numPlayersRanking=2"));
		// The four-player menu item reloads the same WebView with numPlayersRanking=4.
		shadowOf(ranking).clickMenuItem(R.id.four_player_button);
		assertTrue(page.getUrl().endsWith("&numPlayersRanking=4"));

		// Launched without extras, the ranking has no game name and shows the can't-communicate
		// dialog instead of a page.
		WebRankingActivity noGame = host.launch(WebRankingActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(noGame.getString(R.string.cant_communicate_server),
				((TextView) dialog.findViewById(R.id.textViewDescription)).getText().toString());
		click(dialog.findViewById(R.id.textViewButton));
		assertTrue(noGame.isDestroyed());
	}
}
