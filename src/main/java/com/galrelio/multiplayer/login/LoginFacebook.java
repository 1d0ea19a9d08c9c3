/*
 * Signs the player in through Facebook and then into the game's own server, and opens the next
 * screen. onCreate starts the Facebook login. On success it asks for the Facebook user, stores
 * that user's id and access token in fields, and calls loginGalrelio. The server's reply either
 * loads the player's data and moves on, or, for the must-send-email error code, repeats the server
 * login with the device email. Intent extras read in onCreate choose the screen opened after
 * success. Every error path shows a dialog whose dismissal leaves for LoginSelect.
 */
package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.billing.BillingManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.facebook.FacebookUser;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.LoginFacebookRequest;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.R;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

public class LoginFacebook extends AppCompatActivity {

	/**
	 * Set in the user-info callback just before loginGalrelio reads them; the token is also what
	 * gets saved after a successful login.
	 */
	private String facebookAuthToken;
	private String facebookUserId;
	private String errorMessage = "";
	/**
	 * Screen opened after a successful login; null makes startNextActivity fall back to
	 * GameServerConnection.
	 */
	private Class<?> afterLoginActivity;
	private boolean doClearTop;
	private String sourceReference;

	private AppEngineHelper appEngineHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mp_login_facebook);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		appEngineHelper = new AppEngineHelper(this);

		// Each stage reports its own error text: Facebook login failure, then user-info failure.
		FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {
			@Override
			public void onUserData(Object response) {
				FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {
					public void onUserInfoData(Object object) {
						// Any exception here, including a failed cast of the returned object, ends
						// in the user-info error dialog instead of a server login.
						try {
							FacebookUser user = (FacebookUser)object;

							LoginFacebook.this.facebookUserId = user.getId();

							LoginFacebook.this.facebookAuthToken = FacebookManager.instance().getAccessToken();

							// dado obtido, tenta autenticar no Galrelio
							loginGalrelio(null);
						} catch (Exception e) {
							showError(getString(R.string.text_view_couldnt_get_facebook_user_info));
						}
					}
					public void onError(String error) {
						showError(getString(R.string.text_view_couldnt_get_facebook_user_info));
					}
				});
			}
			public void onError(String error) {
				showError(getString(R.string.text_view_couldnt_login_facebook));
			}
		});

		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			// A missing key yields null, which selects the default destination; getBoolean yields
			// false when absent.
			afterLoginActivity = (Class)extras.get("afterLoginActivity");
			doClearTop = extras.getBoolean("doClearTop");
			sourceReference = extras.getString("sourceReference");
		} else {
			// doClearTop and sourceReference keep their field defaults, false and null.
			afterLoginActivity = null;
		}

		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Hides the system bars again whenever the window regains focus, for example after the
			// error dialog closes.
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}
	
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		MainMenu.setRequestedNewWindow(false);
		// Activity results are passed on to FacebookManager, which receives them only through this
		// call.
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
	}

	//region Login methods

	private void loginGalrelio(String email) {
		// email is null on the first attempt and carries the device email only on the retry made
		// by processErrorLoginResponse.
		LoginFacebookRequest.INSTANCE.login(this.getApplicationContext(), GalrelioPlayerManager.INSTANCE.getGuestId(this.getApplicationContext()),
								this.facebookUserId, this.facebookAuthToken, email, true, new ILoginCallback() {
			@Override
			public void onResponseReceived(LoginResponse response) {
				if (response.isSuccess()) {
					processLoginResponse(response);
					// Runs after processLoginResponse has already started the next screen and
					// called finish.
					LoginSavedManager.INSTANCE.saveLoginFacebook(LoginFacebook.this.getApplicationContext(), LoginFacebook.this.facebookAuthToken);
				} else {
					processErrorLoginResponse(response);
				}
			}

			@Override
			public void onError(String error) {
				showError(error);
			}
		});
	}

	/**
	 * Stores the profile, email, id and name before handling VIP-dependent ads, billing and
	 * notifications, and only then leaves the screen.
	 */
	public void processLoginResponse(LoginResponse response) {
		// carrega o perfil do player
		PlayerProfile.INSTANCE.loadFromLoginData(getApplicationContext(), response);
		
		// salva o email do player
		savePlayerEmail(LoginFacebook.this.getApplicationContext());
		
		// salva os dados básicos do player
		GalrelioPlayerManager.INSTANCE.setPlayerId(response.getIdUser(), this.getApplicationContext());
		GalrelioPlayerManager.INSTANCE.setUserName(response.getUsername(), this.getApplicationContext());
		
		if (StoresConfigs.instance().isToUseSmartAds()) {
			// Ad and VIP changes are posted to the UI thread; if the caller is already on it,
			// runOnUiThread runs them at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// se for um usuário VIP, destrói a configuração dos smart ads
					if (response.isVip()) {
						SmartAdsHelper.destroy();
					} 
					// se não for usuário VIP, inicializa o ads helper
					else {
						SmartAdsHelper.initialize(appEngineHelper);
					}
					BillingManager.registerPlayerVipStatus(LoginFacebook.this.getApplicationContext(), response.isVip());	
				}
			});
		}
		
		// se o player é assinante VIP, cancela as notificações de partidas
		if (response.isVip()) {
			// VIP players have both kinds of match notification cancelled.
			GameNotificationManager.INSTANCE.cancelFillAllMatchesNotification(getApplicationContext());
			GameNotificationManager.INSTANCE.cancelNewMatchNotification(getApplicationContext());
		}

		// se tudo deu certo, começa a próxima Activity
		setResult(RESULT_OK);
		startNextActivity();
		finish();
	}
	
	
	
	/**
	 * A must-send-email code retries with the device email; any other failure shows the server's
	 * message if it is non-empty, else a generic one.
	 */
	public void processErrorLoginResponse(LoginResponse response) {
		// LOGIN_MUST_SEND_EMAIL_ERROR: tenta novamente enviando o email do dispositivo
		if (response.getErrorCode() == LoginFacebookRequest.LOGIN_MUST_SEND_EMAIL_ERROR) {
			String email = DeviceInfoHelper.getDeviceUserEmail(LoginFacebook.this.getApplicationContext());
			// Without a device email there is no retry, only the generic login error.
			if (email != null) {
				loginGalrelio(email);
			} else {
				showError(getString(R.string.text_view_couldnt_login_galrelio));
			}
		} else {
			if (response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
				showError(response.getErrorMessage());
			} else {
				showError(getString(R.string.text_view_couldnt_login_galrelio));
			}
		}
	}


	//endregion

	//region Misc

	public void showError(String errorToShow) {
		// Dismissing the dialog finishes this screen and opens LoginSelect with CLEAR_TOP, so any
		// error ends this login attempt.
		HashMap<Object, Object> objMap = new HashMap<Object, Object>();
		objMap.put(DialogMaker.Values.TITLE, R.string.title_error);
		objMap.put(DialogMaker.Values.TEXT_INFO, errorToShow);
		objMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		objMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LoginFacebook.this.finish();
				LoginFacebook.this.startActivity(new Intent(getApplicationContext(), LoginSelect.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		DialogMaker.showComplexInfoDialogWithIcon(LoginFacebook.this, objMap);
	}

	private void startNextActivity() {
		// doClearTop and sourceReference are applied only when a custom destination was passed in
		// the extras.
		Intent intent = new Intent(this.getApplicationContext(), GameServerConnection.class);
		if (this.afterLoginActivity != null) {
			intent = new Intent(this.getApplicationContext(), this.afterLoginActivity);
			if (this.doClearTop) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			if (this.sourceReference != null) {
				intent.putExtra("sourceReference", this.sourceReference);
			}
		}
		startActivity(intent);
	}
	
	/**
	 * Uses the Facebook user already held by FacebookManager, or requests it if there is none. A
	 * failed request leaves the email unsaved without any message.
	 */
	private static void savePlayerEmail(final Context context) {	
		if (FacebookManager.instance().getUser() == null) {
			FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback () {
				public void onUserInfoData(Object object) {
					FacebookUser user = (FacebookUser)object;
					GalrelioPlayerManager.INSTANCE.setUserEmail(user.getEmail(), context);
				}
				public void onError(String error) {
				}
			});
		} else {
			FacebookUser user = FacebookManager.instance().getUser();
			GalrelioPlayerManager.INSTANCE.setUserEmail(user.getEmail(), context);
		}
	}
	
	//endregion
}
