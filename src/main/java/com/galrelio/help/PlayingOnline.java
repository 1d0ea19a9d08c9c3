package com.galrelio.help;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.tutorial.TrancaTutorial;
import com.galrelio.util.ImmersiveUtil;

public class PlayingOnline extends AppCompatActivity  {

	private WebView webView;

	private TextView helpName;

	private ImageButton exitButton;

	private WebViewClient webViewClient;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.webview );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// Volume keys on this screen adjust the music stream rather than the ringer.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		setButtons();

		webView = (WebView) findViewById( R.id.webView1 );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.loadUrl( "file:///android_asset/jogando-online.html" );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setSaveFormData( true );
		webView.getSettings().setBuiltInZoomControls( true );
		// webViewClient is only non-null after setButtons has run; moving that call below this
		// line would attach null and the tutorial link would no longer be intercepted.
		webView.setWebViewClient( webViewClient );

		findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap after finish sees isFinishing true, so the sound and finish run
				// once per screen.
				if (!MainMenu.isRequestedNewWindow(PlayingOnline.this) && !isFinishing()) {
					MainMenu.hasButtonClicked();
					GameSoundsManager.INSTANCE.playAction();
					PlayingOnline.this.finish();
					MainMenu.hasButtonReleased(PlayingOnline.this);
				}
			}
		});

		// Clears any request left over from the screen that opened this one, which would otherwise
		// block the exit check above.
		MainMenu.setRequestedNewWindow( false );

		ImmersiveUtil.hideSystemUI( getWindow() );
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the hidden system UI each time focus comes back, for example after a dialog or
		// app switch.
		if(hasFocus){
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		MainMenu.setRequestedNewWindow( false );
	}

	@Override
	protected void onResume() {
		super.onResume();

		MainMenu.setRequestedNewWindow( false );
	}

	private void setButtons() {
		helpName = (TextView) findViewById( R.id.helpName );
		exitButton = (ImageButton) findViewById( R.id.btnExit );

		helpName.setText( R.string.text_view_playing_online );

		ButtonEffectHelper.addAlphaOnButtonPressed( exitButton );

		webViewClient = new WebViewClient() {

			@Override
			public void onLoadResource( WebView view, String url ) {

			}

			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				// Only URLs starting with the tutorial scheme are intercepted; the WebView loads
				// every other URL itself.
				if( url.startsWith( "galreliohelp://tutorial" ) ) {
					// Stops the navigation and closes this screen before starting the tutorial.
					// CLEAR_TOP clears any activities above a tutorial already in the back stack.
					// Returning true keeps the WebView from loading the custom-scheme URL.
					webView.stopLoading();
					PlayingOnline.this.finish();
					startActivity(new Intent(PlayingOnline.this, TrancaTutorial.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					return true;
				}

				return false;
			}
		};

	}

	/**
	 * Plays the action sound, closes this help screen and opens OptionsActivity with CLEAR_TOP.
	 */
	public void onClickOptions( View v ) {
		GameSoundsManager.INSTANCE.playAction();
		finish();
		startActivity(new Intent(this, OptionsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

}
