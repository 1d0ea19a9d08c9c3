/*
 * Shows a rules page fetched from the server in a WebView under a toolbar whose up arrow closes
 * the screen. The URL is built once from TrancaConstants.URL_PREFIX and the language_code string.
 * Both error callbacks check failures against that URL, so only failures that match it react. A
 * loading view follows page start and finish. A matching failure hides the WebView, plays a
 * warning sound and opens a dialog whose dismissal finishes the activity.
 */
package com.galrelio.help;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

public class Rules extends AppCompatActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_loading_close);
		setVolumeControlStream(AudioManager.STREAM_MUSIC );

		final View loadingView = findViewById(R.id.loading);
		// Starts hidden; the client below makes it visible from onPageStarted until
		// onPageFinished, so it reappears for every later navigation inside the page too.
		loadingView.setVisibility(View.GONE);

		// For example, a language code of en gives a URL ending in
		// site/apps/rules/TRANCA_ANDROID_PHONE?lang=en, and the error callbacks compare against
		// this exact string.
		final String requestUrl = TrancaConstants.URL_PREFIX + "site/apps/rules/TRANCA_ANDROID_PHONE?lang="
			+ getString(R.string.language_code);
		final WebView webView = (WebView) findViewById(R.id.webViewLoadingClose);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Together with the wide viewport, lays the page out at its own declared width, then zooms
		// out so it fits the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(requestUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingView.setVisibility(View.GONE);
			}

			// Called on devices below API 23. Only a failure whose URL equals requestUrl takes the
			// error path, so a link followed later inside the page fails silently.
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (requestUrl.equals(failingUrl)) {
					// INVISIBLE keeps the layout space but hides any partial or error page behind
					// the dialog.
					webView.setVisibility(View.INVISIBLE);
					GameSoundsManager.INSTANCE.playWarning();
					showErrorDialog();
				}
			}

			// Overload used from API 23. It takes the same error path when requestUrl equals the
			// path of the failing request's URL.
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (requestUrl.equals(request.getUrl().getPath())) {
					webView.setVisibility(View.INVISIBLE);
					GameSoundsManager.INSTANCE.playWarning();
					showErrorDialog();
				}
			}

		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Title and up arrow are set only when an action bar is actually present.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.text_view_rules);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow arrives as android.R.id.home; finishing here returns to the screen
		// underneath instead of navigating to a declared parent.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dismissing the dialog by any means, the OK button included, finishes this activity, so every
	 * matched load error ends the rules screen.
	 */
	private void showErrorDialog() {
		HashMap<Object, Object> values = new HashMap<>();
		values.put(DialogMaker.Values.TITLE, R.string.title_error);
		values.put(DialogMaker.Values.TEXT_INFO, R.string.store_connection_error);
		values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Rules.this.finish();
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(this, values);
	}

}
