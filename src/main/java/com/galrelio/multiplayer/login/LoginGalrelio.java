/*
 * Shows an email and password login screen, sends the credentials through RestRequestsManager, and
 * on success stores the profile and the remembered login before opening the next screen. onCreate
 * wires the back, play and forgot-password controls, reads optional launch extras, and, when
 * LoginSavedManager holds a remembered Galrelio login, fills both fields and calls tryToLogin
 * straight away. The tryToLogin response callback either routes failures to showError or
 * showFacebookError or calls validateLogin, which loads PlayerProfile, saves the login, then calls
 * startNextActivity. The back, play and forgot-password handlers each check
 * MainMenu.isRequestedNewWindow and isFinishing first and wrap their work in hasButtonClicked and
 * hasButtonReleased, while onCreate, onStart and onResume reset that flag to false.
 */
package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.dialogs.forgotpassword.IForgotPasswordCallback;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

public class LoginGalrelio extends AppCompatActivity {
	/**
	 * One shared parser for login responses; the forgot-password callback builds its own instance
	 * instead.
	 */
	private static final Gson gson = new GsonBuilder().create();
	private Button btnPlayNow;
	private EditText playerEmail, playerPassword;
	/**
	 * Set by the tryToLogin callback and read by validateLogin, so validateLogin only has data
	 * after a successful parse.
	 */
	private LoginResponse loginResponse;
	/**
	 * Screen to open after login; null makes startNextActivity open GameServerConnection and
	 * ignore doClearTop and sourceReference.
	 */
	private Class<?> afterLoginActivity;
	private boolean doClearTop = false;
	/**
	 * Passed on unchanged as the "sourceReference" extra of the after-login intent when not null.
	 */
	private String sourceReference;
	/**
	 * Used only when no remembered Galrelio login exists; a remembered email takes precedence.
	 */
	private String preloadEmail;
	/**
	 * Holds the last message passed to showError.
	 */
	private String errorMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_galrelio);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		View back = findViewById(R.id.buttonBack);
		ButtonEffectHelper.addAlphaOnButtonPressed(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores the tap if another window was already requested or the activity is
				// closing, so repeated taps cannot start two navigations.
				if (MainMenu.isRequestedNewWindow(LoginGalrelio.this) || (isFinishing())) {
					return;
				}
				MainMenu.hasButtonClicked();
				back();
				MainMenu.hasButtonReleased(LoginGalrelio.this);
			}
		});
		btnPlayNow = (Button) findViewById(R.id.btnPlayNow);
		ButtonEffectHelper.addAlphaOnButtonPressed(btnPlayNow);
		btnPlayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainMenu.isRequestedNewWindow(LoginGalrelio.this) || (isFinishing())) {
					return;
				}
				MainMenu.hasButtonClicked();
				onClickDoLogin();
				MainMenu.hasButtonReleased(LoginGalrelio.this);
			}
		});
		playerEmail = (EditText) findViewById(R.id.inputEmail);
		playerPassword = (EditText) findViewById(R.id.inputPwd);
		playerPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action starts a login; any other action returns false so the
				// default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onClickDoLogin();
					// hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Closes the soft keyboard after the login request has started so the loading
					// dialog is not hidden behind it.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		View forgetPassword = findViewById(R.id.textViewForgetPassword);
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainMenu.isRequestedNewWindow(LoginGalrelio.this) || (isFinishing())) {
					return;
				}
				MainMenu.hasButtonClicked();
				GameSoundsManager.INSTANCE.playAction();
				// Links the dialog to the REST result: onSendRequest swaps the dialog for a
				// loading spinner, onSuccess shows a confirmation, onError goes through showError
				// (which closes the spinner) and onCancel does nothing.
				final IForgotPasswordCallback iForgotPasswordCallback = new IForgotPasswordCallback() {
					@Override
					public void onSendRequest() {
						DialogMaker.closeDialog();
						DialogMaker.showSimpleLoading(LoginGalrelio.this, null, false, null);
					}

					@Override
					public void onSuccess() {
						GameSoundsManager.INSTANCE.playWarning();
						final HashMap<Object, Object> MAP = new HashMap<>();
						MAP.put(DialogMaker.Values.TITLE, R.string.confirm_sending);
						MAP.put(DialogMaker.Values.TEXT_INFO, LoginGalrelio.this.getResources().getString(R.string.email_sent) + "\n\n" +
								LoginGalrelio.this.getResources().getString(R.string.email_not_mailbox));
						MAP.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
						DialogMaker.showComplexInfoDialogWithIcon(LoginGalrelio.this, MAP);
					}

					@Override
					public void onError(String message) {
						showError(message);
					}

					@Override
					public void onCancel() {
					}
				};
				GameSoundsManager.INSTANCE.playWarning();
				final HashMap<Object, Object> MAP = new HashMap<>();
				MAP.put(DialogMaker.Values.TITLE, R.string.i_forgot_password);
				MAP.put(DialogMaker.Values.TEXT_INFO, R.string.enter_cadastred_email);
				MAP.put(DialogMaker.Values.EDIT_TEXT_LINE_1, null);
				MAP.put(DialogMaker.Values.EDIT_TEXT_LINE_1_INPUT_TYPE, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				MAP.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.button_cancel);
				MAP.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_grey);
				MAP.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iForgotPasswordCallback.onCancel();
					}
				});
				MAP.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.button_send);
				// Marks the Send action with DO_NOT_DISMISS_ME_IN_YOUR_ACTION; the dialog is then
				// closed by onSendRequest only once a nonempty email is sent, and stays open after
				// the empty-email toast.
				MAP.put(DialogMaker.Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION, DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION);
				MAP.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A request goes out only if the dialog field exists and holds text;
						// otherwise a toast asks for the email and nothing is sent.
						if (DialogMaker.getEditTextLine1() != null && !DialogMaker.getEditTextLine1().getText().toString().isEmpty()) {
							final String email = DialogMaker.getEditTextLine1().getText().toString();

							iForgotPasswordCallback.onSendRequest();
							RestRequestsManager.INSTANCE.forgotPassword(LoginGalrelio.this, email, new IRestResponse() {
								@Override
								public void onReceive(boolean debug, String response) {
									// A true flag means a body to parse; false is reported as a
									// failure to reach the server.
									if (debug) {
										Gson gson = new GsonBuilder().create();
										DefaultResponse defaultResponse = gson.fromJson(response, DefaultResponse.class);

										if (defaultResponse.isSuccessful()) {
											iForgotPasswordCallback.onSuccess();
										} 
										else if (defaultResponse.getErrorCode() == 20001){ //The email is not registered
											iForgotPasswordCallback.onError(getString(R.string.no_player_found));
										}
										else {
											iForgotPasswordCallback.onError(defaultResponse.getErrorMessage());
										}
									} else {
										iForgotPasswordCallback.onError(getString(R.string.cant_communicate_server));
									}
								}
							});
						} else {
							Toast.makeText(LoginGalrelio.this, R.string.text_view_fill_in_email, Toast.LENGTH_SHORT).show();
						}
						MainMenu.hasButtonReleased(LoginGalrelio.this);
					}
				});
				DialogMaker.showComplexInfoDialogWithIcon(LoginGalrelio.this, MAP);
				// Copies the main email field into the dialog field, so an address typed before
				// tapping the link is already filled in.
				DialogMaker.getEditTextLine1().setText(playerEmail.getText().toString());
				MainMenu.hasButtonReleased(LoginGalrelio.this);
			}
		});
		// Without extras, afterLoginActivity is null and doClearTop keeps its false default.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			afterLoginActivity = (Class<?>) b.get("afterLoginActivity");
			doClearTop = b.getBoolean("doClearTop");
			sourceReference = b.getString("sourceReference");
			preloadEmail = b.getString("preloadEmail");
		} else {
			afterLoginActivity = null;
		}
		// A remembered login fills both fields and logs in without a tap; preloadEmail is only
		// used when there is none.
		if (LoginSavedManager.INSTANCE.hasLoginGalrelio(getApplicationContext())) {
			playerEmail.setText(LoginSavedManager.INSTANCE.getLoginGalrelioEmail(getApplicationContext()));
			playerPassword.setText(LoginSavedManager.INSTANCE.getLoginGalrelioPassword(getApplicationContext()));
			tryToLogin();
		} else {
			if (preloadEmail != null) {
				playerEmail.setText(preloadEmail);
			}
		}
		// Clears the flag so the button handlers above respond on this screen.
		MainMenu.setRequestedNewWindow(false);
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Hides the system bars again each time the window regains focus.
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MainMenu.setRequestedNewWindow(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the screen like the back button and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void back() {
		GameSoundsManager.INSTANCE.playAction();
		finish();
	}

	public void onClickDoLogin() {
		GameSoundsManager.INSTANCE.playAction();
		tryToLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainMenu.setRequestedNewWindow(false);
	}

	public void tryToLogin() {
		// An empty email shows a toast and sends nothing; the password is not checked, so an empty
		// one still reaches the server.
		if (playerEmail.getText().toString() == null || playerEmail.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.text_view_fill_in_email, Toast.LENGTH_SHORT).show();
		} else {
			// This spinner is closed by showError, showFacebookError or validateLogin through
			// DialogMaker.closeDialog.
			DialogMaker.showSimpleLoading(this, null, false, null);
			RestRequestsManager.INSTANCE.doLoginGalrelio(getApplicationContext(), playerEmail.getText().toString(), playerPassword.getText().toString(), new IRestResponse() {
				@Override
				public void onReceive(boolean debug, String response) {
					if (debug) {
						loginResponse = gson.fromJson(response, LoginResponse.class);
						// Failures map in order: code 3 opens the Facebook dialog, code 6 shows
						// the invalid-login text, otherwise a nonempty server message is shown,
						// else the generic could-not-login text.
						if (!loginResponse.isSuccess()) {
							if (loginResponse.getErrorCode() == 3) {
								showFacebookError();
							} else if (loginResponse.getErrorCode() == 6) {
								showError(getString(R.string.invalid_login_data));
							} else if (loginResponse.getErrorMessage() != null && loginResponse.getErrorMessage().length() > 0) {
								showError(loginResponse.getErrorMessage());
							} else {
								showError(getString(R.string.text_view_couldnt_login_galrelio));
							}
						} else {
							validateLogin();
						}
					} else {
						showError(getString(R.string.text_view_couldnt_login_galrelio));
					}
				}
			});
		}
	}

	/**
	 * Closes any open dialog, such as the loading spinner, before showing the error so only one
	 * dialog is on screen.
	 */
	public void showError(String errorMessage) {
		this.errorMessage = errorMessage;
		DialogMaker.closeDialog();
		GameSoundsManager.INSTANCE.playWarning();
		final HashMap<Object, Object> MAP = new HashMap<>();
		MAP.put(DialogMaker.Values.TITLE, R.string.title_error);
		MAP.put(DialogMaker.Values.TEXT_INFO, this.errorMessage);
		MAP.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		DialogMaker.showComplexInfoDialogWithIcon(this, MAP);
	}

	/**
	 * Offers a button that opens LoginFacebook with FLAG_ACTIVITY_CLEAR_TOP, plus a cancel button
	 * with no action set here.
	 */
	public void showFacebookError() {
		DialogMaker.closeDialog();
		GameSoundsManager.INSTANCE.playWarning();
		final HashMap<Object, Object> MAP = new HashMap<>();
		MAP.put(DialogMaker.Values.TITLE, R.string.title_error);
		MAP.put(DialogMaker.Values.TEXT_INFO, getResources().getString(R.string.email_facebook_connect));
		MAP.put(DialogMaker.Values.BUTTON_FACEBOOK_LABEL, R.string.login_facebook);
		MAP.put(DialogMaker.Values.BUTTON_FACEBOOK_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), LoginFacebook.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		MAP.put(DialogMaker.Values.BUTTON_BOTTOM_LABEL, R.string.button_cancel);
		MAP.put(DialogMaker.Values.BUTTON_BOTTOM_DRAWABLE, R.drawable.btn_generic_lightgrey);
		DialogMaker.showComplexInfoDialogWithIcon(this, MAP);
	}

	/**
	 * PlayerProfile must be loaded before saveLoginGalrelio, because saving reads the avatar from
	 * PlayerProfile.
	 */
	public void validateLogin() {
		// Closes the loading spinner opened by tryToLogin.
		DialogMaker.closeDialog();
		PlayerProfile.INSTANCE.loadFromLoginData(getApplicationContext(), loginResponse);
		GalrelioPlayerManager.INSTANCE.setUserEmail(playerEmail.getText().toString(), getApplicationContext());
		GalrelioPlayerManager.INSTANCE.setPlayerId(loginResponse.getIdUser(), getApplicationContext());
		GalrelioPlayerManager.INSTANCE.setUserName(loginResponse.getUsername(), getApplicationContext());
		// For VIP players both scheduled match notifications are cancelled.
		if (loginResponse.isVip()) {
			GameNotificationManager.INSTANCE.cancelFillAllMatchesNotification(getApplicationContext());
			GameNotificationManager.INSTANCE.cancelNewMatchNotification(getApplicationContext());
		}
		PlayerProfile.INSTANCE.isVip();
		// Saving also sets the Facebook flag false, so only the Galrelio login is remembered, and
		// it stores the avatar.
		LoginSavedManager.INSTANCE.saveLoginGalrelio(getApplicationContext(), playerEmail.getText().toString(), playerPassword.getText().toString());
		// Reports success to a caller that started this screen for a result.
		setResult(RESULT_OK);
		startNextActivity();
		finish();
	}

	private void startNextActivity() {
		// Defaults to GameServerConnection; replaced only when afterLoginActivity was passed in.
		Intent nextActivity = new Intent(getApplicationContext(), GameServerConnection.class);
		if (afterLoginActivity != null) {
			nextActivity = new Intent(getApplicationContext(), afterLoginActivity);
			if (doClearTop) {
				nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			if (sourceReference != null) {
				nextActivity.putExtra("sourceReference", sourceReference);
			}
		}
		startActivity(nextActivity);
		finish();
	}

}
