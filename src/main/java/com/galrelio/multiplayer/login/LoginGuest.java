/*
 * Logs the player in as a guest as soon as the screen is created, sending the stored guest id. On
 * success it stores the guest id returned by the server. It then copies the reply into a
 * LoginResponse so PlayerProfile can load it, opens the screen chosen by the intent extras, and
 * finishes. Failures show an error dialog whose dismissal returns to LoginSelect.
 */
package com.galrelio.multiplayer.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.LoginGuestRequest;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.R;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

public class LoginGuest extends AppCompatActivity {

	private Class<?> afterLoginActivity;
	private boolean doClearTop;
	private String sourceReference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mp_login_guest);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			// A missing destination key yields null, which selects GameServerConnection; a missing
			// doClearTop reads as false.
			afterLoginActivity = (Class)extras.get("afterLoginActivity");
			doClearTop = extras.getBoolean("doClearTop");
			sourceReference = extras.getString("sourceReference");
		} else {
			afterLoginActivity = null;
		}

		// Called after the extras are read, so startNextActivity sees the requested destination.
		this.loginAsGuest();

		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	//region Login Methods

	private void loginAsGuest() {
		LoginGuestRequest.INSTANCE.login(this.getApplicationContext(), GalrelioPlayerManager.INSTANCE.getGuestId(this.getApplicationContext()), new ILoginGuestCallback() {
			@Override
			public void onResponseReceived(LoginGuestResponse response) {
				if (response.isSuccess()) {
					// The guest id from the server is stored before the profile loads, so later
					// guest logins send it.
					GalrelioPlayerManager.INSTANCE.setGuestId(LoginGuest.this.getApplicationContext(), response.getGuestId());
					processLoginResponse(response);
				} else {
					if (response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
						showError(response.getErrorMessage());
					} else {
						// An empty or null server message falls back to the generic login error.
						showError(getString(R.string.text_view_couldnt_login));
					}
				}
			}

			@Override
			public void onError(String error) {
				// The transport error text is not shown; the generic message is used instead.
				showError(getString(R.string.text_view_couldnt_login));
			}
		});
	}

	public void processLoginResponse(LoginGuestResponse response) {
		// Only id, avatar path, username, VIP flag and auth token are copied; other LoginResponse
		// fields keep their defaults. Unlike the Facebook flow, no result is set and no VIP ad or
		// notification changes are made.
		LoginResponse loginResponse = new LoginResponse();
		loginResponse.setIdUser(response.getIdUser());
		loginResponse.setAvatarPath(response.getAvatarPath());
		loginResponse.setUsername(response.getUsername());
		loginResponse.setVip(response.isVip());
		loginResponse.setAuthToken(response.getAuthToken());

		PlayerProfile.INSTANCE.loadFromLoginData(getApplicationContext(), loginResponse);

		startNextActivity();
		finish();
	}

	//endregion

	//region Misc

	public void showError(String errorToShow) {
		// Dismissing the dialog finishes this screen and reopens LoginSelect with CLEAR_TOP.
		HashMap<Object, Object> objMap = new HashMap<Object, Object>();
		objMap.put(DialogMaker.Values.TITLE, R.string.title_error);
		objMap.put(DialogMaker.Values.TEXT_INFO, errorToShow);
		objMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		objMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LoginGuest.this.finish();
				LoginGuest.this.startActivity(new Intent(getApplicationContext(), LoginSelect.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		DialogMaker.showComplexInfoDialogWithIcon(LoginGuest.this, objMap);
	}

	private void startNextActivity() {
		// The clear-top flag and sourceReference are applied only when a custom destination was
		// passed in the extras.
		Intent intent = new Intent(this.getApplicationContext(), GameServerConnection.class);
		if (this.afterLoginActivity != null) {
			intent = new Intent(this.getApplicationContext(), this.afterLoginActivity);
			if (this.doClearTop)
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (this.sourceReference != null) {
				intent.putExtra("sourceReference", this.sourceReference);
			}
		}
		startActivity(intent);
	}

	//endregion
}
