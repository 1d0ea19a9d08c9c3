/*
 * Shows a server-hosted ranking page inside a WebView for the game named in the launching intent's
 * "gameName" extra, with a toolbar menu that switches between two-player and four-player rankings.
 * onCreate reads the extra, builds the WebViewClient, and then loads the URL that getUrl builds
 * from the player id, the game name and numPlayersRanking. The menu handler changes
 * numPlayersRanking and reloads through the same getUrl. A missing game name or a failed page load
 * ends in an info dialog, and dismissing that dialog finishes the activity.
 */
package com.galrelio.ranking;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

import static com.galrelio.util.DialogMaker.Values.BUTTON_LINE_1_LABEL;
import static com.galrelio.util.DialogMaker.Values.ON_DISMISS_LISTENER;
import static com.galrelio.util.DialogMaker.Values.TEXT_INFO;
import static com.galrelio.util.DialogMaker.Values.TITLE;

public class WebRankingActivity extends AppCompatActivity {

	/**
	 * Has three %s slots, which getUrl fills in order with userId, gameName and numPlayersRanking;
	 * every other query value is fixed.
	 */
	private static final String RANKING_URL = TrancaConstants.URL_PREFIX + "topranking/mobile.do?action=view&userId=%s&gameName=%s&lang=pt_BR&maxResults=100&numPlayersRanking=%s";

	private WebView webView;
	private WebViewClient webViewClient;
	private ProgressBar loading;

	private String gameName;
	private String userId;
	/**
	 * Kept as a string because it is formatted straight into the URL; it starts at two players,
	 * and the menu only ever sets it to "2" or "4".
	 */
	private String numPlayersRanking = "2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_loading_close);

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Bundle extras = getIntent().getExtras();

		if(extras != null) {
			gameName = extras.getString("gameName");
		}

		// The client is created before the WebView is configured, so it already exists when
		// setWebViewClient runs below.
		createWebViewClient();

		if(gameName != null) {
			// Falls back to an empty string, so the URL gets an empty userId instead of the text
			// "null" that String.format would write.
			userId = (GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) != null ? GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) : "");

			webView = findViewById(R.id.webViewLoadingClose);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setWebViewClient(webViewClient);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// loadUrl returns at once and the page loads later, so the progress bar assigned on
			// the next line is in place before onPageFinished reads it.
			webView.loadUrl(getUrl());
	        loading = (ProgressBar)findViewById(R.id.loading);
		} else {
			// Without a game name there is nothing to load: the WebView is never set up, and the
			// user only sees this dialog, whose dismissal finishes the activity.
			GameSoundsManager.INSTANCE.playWarning();

			HashMap<Object, Object> attributes = new HashMap<>();
			attributes.put(TITLE, R.string.communication_error);
			attributes.put(TEXT_INFO, R.string.cant_communicate_server);
			attributes.put(BUTTON_LINE_1_LABEL, android.R.string.ok);
			attributes.put(ON_DISMISS_LISTENER, new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					WebRankingActivity.this.finish();
				}
			});
			DialogMaker.showComplexInfoDialogWithIcon(this, attributes);
		}
		Toolbar toolbar = findViewById(com.onesignal.R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.ranking);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus comes back after dialogs or after returning to the app, and immersive mode is
		// reapplied each time.
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ranking_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each ranking option checks itself and reloads with its count; for example, choosing four
		// players turns the URL's numPlayersRanking into 4.
		if(item.getItemId() == R.id.two_players_button) {
			item.setChecked(true);
			numPlayersRanking = "2";
			webView.loadUrl(getUrl());
			return true;
		}
		if(item.getItemId() == R.id.four_player_button) {
			item.setChecked(true);
			numPlayersRanking = "4";
			webView.loadUrl(getUrl());
			return true;
		}

		// The toolbar's up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	private void createWebViewClient() {
		webViewClient = new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress bar as soon as a page finishes loading.
				loading.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The WebView is hidden and the dialog's dismissal finishes the activity, so a
				// failed load never leaves the user on the ranking screen.
				webView.setVisibility(View.INVISIBLE);

				HashMap<Object, Object> attributes = new HashMap<>();
				attributes.put(TITLE, R.string.title_error);
				attributes.put(TEXT_INFO, R.string.store_connection_error);
				attributes.put(BUTTON_LINE_1_LABEL, android.R.string.ok);
				attributes.put(ON_DISMISS_LISTENER, new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						WebRankingActivity.this.finish();
					}
				});
				DialogMaker.showComplexInfoDialogWithIcon(WebRankingActivity.this, attributes);
			}
		};
	}

	private String getUrl() {
		// Example: with no player id, game "tranca" and four players, the slots become userId=,
		// gameName=tranca and numPlayersRanking=4.
		return String.format(RANKING_URL, userId, gameName, numPlayersRanking);
	}
}
