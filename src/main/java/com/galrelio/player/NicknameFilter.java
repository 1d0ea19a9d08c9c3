/*
 * Drives a nickname edit dialog in two steps: the same button first asks the server whether the
 * typed nick is available, then, once it is, asks the server to change the player's nickname.
 * defineViews must run first, since the other methods use the views and activity it stores.
 * setResetText attaches a watcher that drops any earlier approval whenever the text changes, and
 * defineInputFilters limits what can be typed. configureFilterActions is the button handler; it
 * picks the step from isNickValidated, which checkNewNick sets when the server accepts the nick.
 */
package com.galrelio.player;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.tranca.R;
import com.galrelio.util.DialogMaker;

public class NicknameFilter
{
	private EditText editTextInput;
	private TextView textViewInfo;
	private TextView button;
	/**
	 * Set only after the server approves the exact text in the box; any edit clears it and returns
	 * the button to the verify step.
	 */
	private boolean isNickValidated;
	private Activity activity;

	public void defineViews(Activity pActivity, EditText pEditTextInput, TextView pTextViewInfo, TextView pButton)
	{
		activity = pActivity;
		this.editTextInput = pEditTextInput;
		this.textViewInfo = pTextViewInfo;
		this.button = pButton;
	}

	public void setResetText()
	{
		this.editTextInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Runs after every change, even a single typed character, so editing after
				// approval always sends the dialog back to the verify step.
				isNickValidated = false;
				textViewInfo.setTextColor(activity.getResources().getColor(R.color.black));
				textViewInfo.setText(R.string.text_view_verify_nick_availability);
				textViewInfo.setBackgroundResource(0);
				button.setText(R.string.button_verificar);
			}
		});
	}

	public void defineInputFilters()
	{
		InputFilter filter = new InputFilter() {
			// Rejects the whole inserted chunk if any character in it is not a letter, digit, '.'
			// or '-'; returning null keeps the insertion as typed. For example pasting "ab_c"
			// inserts nothing, while "a.b-1" goes in. Character.isLetterOrDigit also accepts
			// non-ASCII letters and digits.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '.' && source.charAt(i) != '-')
							return "";
				}
				return null;
			}
		};

		// Filters apply in array order, so text is capped at 16 characters before the character
		// check sees it.
		InputFilter limitFilter = new InputFilter.LengthFilter(16);
		InputFilter[] filters = new InputFilter[]{limitFilter, filter};
		editTextInput.setFilters(filters);
	}

	public void configureFilterActions()
	{
		// Submitting the current nickname is answered locally with the already-in-use message, and
		// no request is sent.
		if(editTextInput.getText().toString().equals(PlayerProfile.INSTANCE.getUsername())) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					button.setEnabled(true);
					textViewInfo.setText(R.string.text_view_nick_already_in_use);
					textViewInfo.setTextColor(activity.getResources().getColor(R.color.text_error_color));
					textViewInfo.setBackgroundResource(R.drawable.popup_erro_bkg);
				}
			});
		} else {
			if (isNickValidated) {
				final String nick = editTextInput.getText().toString();

				// Save step: the approved nick is sent as the new name along with the player's
				// platform id and auth token.
				RestRequestsManager.INSTANCE.doChangeUsername(activity, PlayerProfile.INSTANCE.getPlatformUserId(), nick, PlayerProfile.INSTANCE.getSiteAuthToken(), new IRestResponse() {
					@Override
					public void onReceive(final boolean responseReceived, final String responseJSON) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (responseReceived) {
									DefaultResponse response = new Gson().fromJson(responseJSON, DefaultResponse.class);

									if (response.isSuccessful()) {
										PlayerProfile.INSTANCE.setUsername(nick);
										// Both the in-memory profile and the stored user name are
										// updated, so the new nick is kept across restarts.
										GalrelioPlayerManager.INSTANCE.setUserName(nick, activity);

										DialogMaker.closeDialog();
									} else {
										// error code 4: the user is not allowed to change the nickname
										if (response.getErrorCode() == 4) {
											textViewInfo.setText(R.string.text_view_cannot_change_nickname);
										} else {
											textViewInfo.setText(response.getErrorMessage());
										}
										textViewInfo.setTextColor(activity.getResources().getColor(R.color.text_error_color));
										textViewInfo.setBackgroundResource(R.drawable.popup_erro_bkg);
										editTextInput.setEnabled(true);
										button.setEnabled(true);
									}
								} else {
									textViewInfo.setText(R.string.error_server);
									textViewInfo.setTextColor(activity.getResources().getColor(R.color.text_error_color));
									textViewInfo.setBackgroundResource(R.drawable.popup_erro_bkg);
									editTextInput.setEnabled(true);
									button.setEnabled(true);
								}
							}
						});
					}
				});

				// While the change request is pending the input and button stay disabled; only the
				// error paths above re-enable them, and success closes the dialog instead.
				editTextInput.setEnabled(false);
				textViewInfo.setText(R.string.text_view_saving_nick);
				textViewInfo.setTextColor(activity.getResources().getColor(R.color.black));
				textViewInfo.setBackgroundResource(0);
				button.setEnabled(false);

			} else {
				final String nick = editTextInput.getText().toString();
				// Verify step: fewer than three characters is rejected locally without contacting
				// the server.
				if (nick.length() >= 3) {
					this.textViewInfo.setText(R.string.text_view_verifying);
					this.textViewInfo.setTextColor(activity.getResources().getColor(R.color.black));
					this.textViewInfo.setBackgroundResource(0);

					checkNewNick(activity, nick);
				} else {
					this.textViewInfo.setText(R.string.text_view_invalid_nick);
					this.textViewInfo.setTextColor(activity.getResources().getColor(R.color.text_error_color));
					this.textViewInfo.setBackgroundResource(R.drawable.popup_erro_bkg);
				}
			}
		}
	}

	private void checkNewNick(final Activity pCurrentActivity, final String nick)
	{
		RestRequestsManager.INSTANCE.checkUsername(nick, PlayerProfile.INSTANCE.getSiteAuthToken(), new IRestResponse() {
			public void onReceive(boolean pHasResponse, String pResponse) {
				if (pHasResponse) {
					DefaultResponse responseObj = new Gson().fromJson(pResponse, DefaultResponse.class);
					if (responseObj.isSuccessful()) {
						pCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								// Drops the answer if the box text has changed since the request
								// was sent, so a slow reply for an old nick cannot approve the new
								// one.
								if (!nick.equals(editTextInput.getText().toString())) {
									return;
								}
								isNickValidated = true;
								button.setText(R.string.button_save);
								textViewInfo.setText(R.string.text_view_nick_available);
								textViewInfo.setTextColor(activity.getResources().getColor(R.color.text_ok_green_color));
								textViewInfo.setBackgroundResource(0);
							}
						});
					} else {
						// A nick the server refuses leaves the flag false, so the button stays on
						// the verify step.
						isNickValidated = false;
						pCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								textViewInfo.setText(R.string.text_view_nick_already_in_use);
								textViewInfo.setTextColor(activity.getResources().getColor(R.color.text_error_color));
								textViewInfo.setBackgroundResource(R.drawable.popup_erro_bkg);
							}
						});
					}
				} else {
					pCurrentActivity.runOnUiThread(new Runnable() {
						public void run() {
							textViewInfo.setText(R.string.text_view_connection_error);
							textViewInfo.setTextColor(activity.getResources().getColor(R.color.text_error_color));
							textViewInfo.setBackgroundResource(R.drawable.popup_erro_bkg);
						}
					});
				}
			}
		});
	}
}
