/*
 * Runs the game's settings screen: it inflates the preference list from R.xml.prefs, fills a
 * header in the hosting activity with the player's avatar and greeting, and wires each preference
 * to a dialog, a settings change or another activity. onCreate looks up the header views, attaches
 * click handlers, calls setButtons and shows the app version. onResume re-syncs the sound and
 * vibration checkboxes with GameSoundsManager and redraws the header. Flows that need a logged-in
 * player first start LoginSelect for a result, and onActivityResult resumes them. Dialogs shown
 * here hide the ad banner while open and restore it when dismissed.
 */
package com.galrelio.help;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lormeren.ui.smartlayout.SmartLayoutImageView;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.billing.BillingManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.feedback.GalrelioFeedback;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.login.LoginSelect;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.PreferenceRules;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.tranca.tutorial.TrancaTutorial;
import com.galrelio.util.DialogMaker;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class OptionsFragment extends PreferenceFragment {

	/**
	 * Assigned in setButtons; tapping it opens the single-choice difficulty dialog.
	 */
	private Preference botDifficulty;
	/**
	 * Both checkboxes are assigned in setButtons, which onCreate calls before onResume, so
	 * updateSoundButton and updateVibrationButton can use them without null checks.
	 */
	private CheckBoxPreference vibrateButton;
	private CheckBoxPreference soundButton;

	/**
	 * Request codes given to startActivityForResult; onActivityResult matches them to know which
	 * flow to resume after LoginSelect returns.
	 */
	private static final int CHANGE_USERNAME_REQUEST_CODE = 1;
	private static final int CHANGE_AVATAR_REQUEST_CODE = 2;
	private static final int LOGIN_GALRELIO_REQUEST_CODE = 3;

	/**
	 * Kept so the disconnect action can pass it to SmartAdsHelper.initialize.
	 */
	private AppEngineHelper appEngineHelper;

	/**
	 * These views belong to the hosting activity's layout, not to the preference list, so they are
	 * found through getActivity() in onCreate; setupUserInfo uses them without null checks.
	 */
	private TextView textViewPrefsTitleLine1;
	private TextView textViewPrefsTitleLine2;
	private SmartLayoutImageView imageViewPrefsAvatar;

	/**
	 * Stays true unless the launching intent carries a "showTutorial" extra; setButtons uses it to
	 * enable or disable the tutorial entry.
	 */
	private boolean showTutorial = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appEngineHelper = new AppEngineHelper(getActivity());

		addPreferencesFromResource(R.xml.prefs);

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// getExtras() returns null when the activity was started with no extras, hence the null
		// check.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null && extras.containsKey("showTutorial")) {
			showTutorial = extras.getBoolean("showTutorial");
		}

		textViewPrefsTitleLine1 = (TextView) getActivity().findViewById(R.id.textViewPrefsTitleLine1);
		textViewPrefsTitleLine2 = (TextView) getActivity().findViewById(R.id.textViewPrefsTitleLine2);
		imageViewPrefsAvatar = (SmartLayoutImageView) getActivity().findViewById(R.id.imageViewPrefsAvatar);

		// Any exception while wiring the header is printed and skipped, so setButtons,
		// updateAppInfo and the flag reset below still run; a header view missing from the layout
		// would end up here.
		try {

			imageViewPrefsAvatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tap is ignored when MainMenu reports a new window already requested or
					// the activity is finishing; otherwise the action is wrapped between
					// hasButtonClicked and hasButtonReleased.
					if (!MainMenu.isRequestedNewWindow(getActivity()) && !getActivity().isFinishing()) {

						MainMenu.hasButtonClicked();

						changeAvatar();

						MainMenu.hasButtonReleased(getActivity());
					}
				}
			});

			View buttonShowLoginButton = getActivity().findViewById(R.id.linearLayoutPrefsHeader);
			buttonShowLoginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (!MainMenu.isRequestedNewWindow(getActivity()) && !getActivity().isFinishing()) {

						MainMenu.hasButtonClicked();

						// A null player id means no one is logged in: the header tap starts login.
						// Otherwise it asks to confirm disconnecting.
						if (GalrelioPlayerManager.INSTANCE.getPlayerId(getActivity().getApplicationContext()) == null) {
							loginGalrelio();
						} else {
							HashMap<Object, Object> values = new HashMap<Object, Object>();
							values.put(DialogMaker.Values.TITLE, R.string.leave);
							values.put(DialogMaker.Values.TEXT_INFO, R.string.disconnect_galrelio);
							values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.cancel);
							values.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_grey);
							values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.disconnect);
							// Disconnect clears the saved login, the profile and the Facebook
							// session, removes the two preference keys and registers the player as
							// non-VIP. It then re-initializes ads and redraws the header, which
							// now takes the logged-out branch.
							values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LoginSavedManager.INSTANCE.clearLoginData(getActivity().getApplicationContext());
									PlayerProfile.INSTANCE.clear(getActivity().getApplicationContext());
									FacebookManager.instance().logout(getActivity().getApplicationContext());
									SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
									// Removing the picture URL matters because setupUserInfo shows
									// it whenever the key exists and a Facebook login is saved.
									editor.remove("loginPopupAlreadyShownKey");
									editor.remove("fbUserPictureUrl");
									editor.apply();
									BillingManager.registerPlayerVipStatus(getActivity().getApplicationContext(), false);
									SmartAdsHelper.initialize(appEngineHelper);
									setupUserInfo();
								}
							});
							// Hide the banner while the dialog is open and bring it back on
							// dismiss; the other dialogs in this class use the same pair of
							// triggers.
							values.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									AppEngineHelper.executeTrigger("hide_banner");
								}
							});
							values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									AppEngineHelper.executeTrigger("show_banner_configuration");
								}
							});
							DialogMaker.showComplexInfoDialogWithIcon(getActivity(), values);
						}

						MainMenu.hasButtonReleased(getActivity());

					}

				}
			});

			setupUserInfo();

		} catch (Exception e1) {

			e1.printStackTrace();

		}

		// Runs outside the try, so a failure while wiring the header does not leave the
		// preferences without listeners.
		setButtons();

		updateAppInfo();

		// Resets the flag that the click guards above check; onStart and onActivityResult reset it
		// as well.
		MainMenu.setRequestedNewWindow(false);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button just finishes the activity.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateAppInfo() {
		try {
			// Shows the installed versionName as the summary of the "version" entry; a missing
			// entry or NameNotFoundException is printed and the summary stays unchanged.
			Preference preference = findPreference("version");
			preference.setSummary(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		MainMenu.setRequestedNewWindow(false);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads sound and vibration state from GameSoundsManager so the checkboxes match it
		// when the screen comes back into view.
		updateSoundButton();
		updateVibrationButton();
		setupUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setupUserInfo() {
		imageViewPrefsAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

		final Context context = getActivity().getApplicationContext();
		if (GalrelioPlayerManager.INSTANCE.getPlayerId(context) == null) {
			imageViewPrefsAvatar.setImageResource(R.drawable.avatar_nophoto);
			textViewPrefsTitleLine2.setText(R.string.login_or_signup);
		} else {

			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored URL is used only when a Facebook login is saved; otherwise the profile
			// and saved-id branches decide.
			if (LoginSavedManager.INSTANCE.hasLoginFacebook(context) && preferences.contains("fbUserPictureUrl")) {
				imageViewPrefsAvatar.setImageUrl(preferences.getString("fbUserPictureUrl", ""));
			} else {
				// With no profile avatar, the saved picture id is used; if that is absent or
				// empty, no image is set and the view keeps what it showed before.
				if (PlayerProfile.INSTANCE.getAvatar().isEmpty()) {
					if (preferences.contains(AvatarManager.SHARED_PREFS_USER_PICTURE_ID)) {

						final String user_picture_id = preferences.getString(AvatarManager.SHARED_PREFS_USER_PICTURE_ID, "");
						if (!user_picture_id.isEmpty()) {
							// A non-negative id is a bundled drawable; a negative one means the
							// string is not a local avatar and is loaded as an image URL instead.
							int resourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(user_picture_id);
							if (resourceId >= 0) {
								imageViewPrefsAvatar.setImageResource(resourceId);
							} else if (resourceId < 0) {
								imageViewPrefsAvatar.setImageUrl(user_picture_id);
							}
						}
					}
				} else {
					int resourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
					if (resourceId >= 0) {
						imageViewPrefsAvatar.setImageResource(resourceId);
					} else if (resourceId < 0) {
						imageViewPrefsAvatar.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
					}
				}
			}
			textViewPrefsTitleLine2.setText(R.string.disconnect);
		}

		String userName = PlayerProfile.INSTANCE.getUsername();
		// A null or blank profile name falls back to the player manager's name, which is blank
		// when none is saved.
		if (userName == null || userName.trim().isEmpty()) {
			userName = GalrelioPlayerManager.INSTANCE.getUserName(context);
		}
		if (userName != null && !userName.trim().isEmpty()) {
			// Builds the greeting from the hello string, a space and the name; with no usable name
			// the visitor greeting is shown.
			textViewPrefsTitleLine1.setText(getString(R.string.hello).concat(" ").concat(userName));
		} else {
			textViewPrefsTitleLine1.setText(R.string.hello_visitor);
		}

	}

	/**
	 * Binds the click listeners for every preference. It runs from onCreate and again after each
	 * RESULT_OK in onActivityResult; each call replaces the previous listeners. Returning false
	 * from a listener lets the preference's default click handling go on.
	 */
	private void setButtons() {

		Preference preference = findPreference("username");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				AppEngineHelper.executeTrigger("hide_banner");
				// The banner is hidden before the rename dialog opens; on dismiss the header is
				// redrawn with the new name and the banner is restored.
				ChangeNameManager.changeUsername(getActivity(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						setupUserInfo();
						AppEngineHelper.executeTrigger("show_banner_configuration");
					}
				});
				return false;
			}
		});

		preference = findPreference("avatar");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				changeAvatar();

				return false;
			}
		});

		botDifficulty = findPreference("listRobots");
		botDifficulty.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				AppEngineHelper.executeTrigger("hide_banner");

				GameSoundsManager.INSTANCE.playAction();

				// Preselects the stored difficulty; a stored value that is not one of the three
				// keys preselects the last entry, as getDifficultyPosition explains.
				int checkedItem = getDifficultyPosition(PreferenceRules.getDifficult(getActivity()));
				final String[] difficulties = getResources().getStringArray(R.array.bot_difficulties);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.bot_dificulties));
				builder.setSingleChoiceItems(difficulties, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Maps the chosen label back to its key through updateDifficulty, then
						// closes the dialog.
						updateDifficulty(difficulties[which]);
						dialog.dismiss();
					}
				});

				final AlertDialog alertDialog = builder.create();
				// The Cancel button is added after create() so its listener can refer to the final
				// alertDialog.
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AppEngineHelper.executeTrigger("show_banner_configuration");
					}
				});
				alertDialog.show();
				return false;
			}
		});

		preference = findPreference("rules");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(getActivity(), Rules.class));
				return false;
			}
		});

		preference = findPreference("tutorial");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(getActivity(), TrancaTutorial.class));
				return false;
			}
		});
		// Disabled only when the launching intent passed showTutorial as false.
		preference.setEnabled(showTutorial);

		Preference like = findPreference("liked");

		// Hide if is Bemobi Build
		if (!StoresConfigs.instance().isBemobiBuild()) {
			like.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {

					GameSoundsManager.INSTANCE.playAction();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrelio.tranca"));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app handles the store link.
					}
					return false;
				}
			});
		} else if (like != null) {
			// In that build the rate entry is removed from its "categoryLike" category rather than
			// wired.
			PreferenceCategory category = (PreferenceCategory) findPreference("categoryLike");
			category.removePreference(like);
		}

		preference = findPreference("commentary");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(getActivity().getApplicationContext(), GalrelioFeedback.class));
				return false;
			}
		});

		vibrateButton = (CheckBoxPreference) findPreference("vibrateButton");
		vibrateButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				// The checkbox has already flipped itself before this listener runs. Toggling the
				// manager and then copying its state back keeps the checkbox equal to
				// GameSoundsManager. Returning true marks the click as handled.
				GameSoundsManager.INSTANCE.setVibrationEnabled(!GameSoundsManager.INSTANCE.isVibrationEnabled());
				updateVibrationButton();

				if (vibrateButton != null) {
					boolean isVibrationEnable = vibrateButton.isChecked();
				}

				return true;
			}
		});

		soundButton = (CheckBoxPreference) findPreference("soundButton");
		soundButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				GameSoundsManager.INSTANCE.setSoundEnabled(!GameSoundsManager.INSTANCE.isSoundEnabled());
				updateSoundButton();

				if (soundButton != null) {
					boolean isSoundEnable = soundButton.isChecked();
				}

				return true;
			}
		});

		CheckBoxPreference notificationButton = (CheckBoxPreference) findPreference("notificationButton");
		notificationButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				// Because the checkbox flips before its click listener runs, isChecked here is the
				// new value, and it is stored as the notification permission.
				boolean notify = ((CheckBoxPreference) arg0).isChecked();

				final Context context = getActivity().getApplicationContext();
				GameNotificationManager.INSTANCE.setNotificationAllowed(context, notify);

				if (soundButton != null) {
					boolean isSoundEnable = soundButton.isChecked();
				}

				return true;
			}
		});

	}

	/**
	 * Starts LoginSelect; a RESULT_OK with this code only redraws the header.
	 */
	private void loginGalrelio() {
		GameSoundsManager.INSTANCE.playAction();
		Intent intent = new Intent(getActivity().getApplicationContext(), LoginSelect.class);
		startActivityForResult(intent, LOGIN_GALRELIO_REQUEST_CODE);
	}

	private void changeAvatar() {

		GameSoundsManager.INSTANCE.playAction();

		// When logged in, the avatar dialog opens on the UI thread. Otherwise the player logs in
		// first, and onActivityResult calls changeAvatar again if that login produced a player id.
		if (GalrelioPlayerManager.INSTANCE.getPlayerId(getActivity().getApplicationContext()) != null) {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialogAvatar();
				}
			});

		} else {

			Intent intent = new Intent(getActivity().getApplicationContext(), LoginSelect.class);
			startActivityForResult(intent, CHANGE_AVATAR_REQUEST_CODE);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is reset for every result, but flows resume and listeners are rebound only on
		// RESULT_OK.
		MainMenu.setRequestedNewWindow(false);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

				case CHANGE_USERNAME_REQUEST_CODE: {

					// Checked again because a RESULT_OK from LoginSelect does not by itself
					// guarantee that a player id was saved.
					if (GalrelioPlayerManager.INSTANCE.getPlayerId(getActivity().getApplicationContext()) != null) {
						ChangeNameManager.changeUsername(getActivity(), new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								setupUserInfo();
							}
						});
					}

					break;
				}

				case CHANGE_AVATAR_REQUEST_CODE: {

					if (GalrelioPlayerManager.INSTANCE.getPlayerId(getActivity().getApplicationContext()) != null) {
						changeAvatar();
					}

					break;
				}
				case LOGIN_GALRELIO_REQUEST_CODE: {
					setupUserInfo();
					break;
				}
			}
			setButtons();
		}
	}

	private void updateSoundButton() {
		// Sets the checkbox from the manager's state, the single source of truth for sound.
		soundButton.setChecked(GameSoundsManager.INSTANCE.isSoundEnabled());
	}

	private void updateVibrationButton() {
		vibrateButton.setChecked(GameSoundsManager.INSTANCE.isVibrationEnabled());
	}

	private void showDialogAvatar() {

		// On error or success, the callback first installs an OnCancelListener on the avatar
		// dialog and then closes it; that listener shows the follow-up message. onShow and
		// onDismiss hide and restore the banner.
		ChangeAvatarManager.showDialog(getActivity(), new IChangeAvatarCallBack() {

			@Override
			public void onError(final String msg) {
				ChangeAvatarManager.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						HashMap<Object, Object> values = new HashMap<Object, Object>();
						values.put(DialogMaker.Values.TEXT_INFO, msg);
						values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
						DialogMaker.showComplexInfoDialogWithIcon(getActivity(), values);
					}
				});
				ChangeAvatarManager.close();

				GameSoundsManager.INSTANCE.playWarning();

			}

			@Override
			public void onCancel() {
				GameSoundsManager.INSTANCE.playAction();
				ChangeAvatarManager.close();
			}

			@Override
			public void onAvatarChanged(String avatar) {

				// The new avatar is stored in the profile before setupUserInfo runs, so the header
				// takes the profile-avatar branch and shows it.
				PlayerProfile.INSTANCE.setAvatar(avatar);
				setupUserInfo();

				ChangeAvatarManager.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {

						HashMap<Object, Object> values = new HashMap<Object, Object>();
						values.put(DialogMaker.Values.TEXT_INFO, R.string.success_change_avatar);
						values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
						DialogMaker.showComplexInfoDialogWithIcon(getActivity(), values);
					}
				});
				ChangeAvatarManager.close();

				GameSoundsManager.INSTANCE.playWarning();
			}

			@Override
			public void onShow() {
				AppEngineHelper.executeTrigger("hide_banner");
			}

			@Override
			public void onDismiss() {
				AppEngineHelper.executeTrigger("show_banner_configuration");
			}
		});
	}

	/**
	 * Case-insensitively matches the label against the first three entries of bot_difficulties and
	 * stores "easy", "normal" or "hard"; for example, a match with entry 1 stores "normal". A
	 * label that matches none leaves the stored difficulty unchanged.
	 */
	public void updateDifficulty(String difficult) {
		String[] difficulties = getResources().getStringArray(R.array.bot_difficulties);

		if (difficult.toLowerCase().equals(difficulties[0].toLowerCase())) {
			PreferenceRules.setDifficult(getActivity(), "easy");
		} else if (difficult.toLowerCase().equals(difficulties[1].toLowerCase())) {
			PreferenceRules.setDifficult(getActivity(), "normal");
		} else if (difficult.toLowerCase().equals(difficulties[2].toLowerCase())) {
			PreferenceRules.setDifficult(getActivity(), "hard");
		}
	}

	/**
	 * Returns the position in bot_difficulties of the stored key ("easy" 0, "normal" 1, "hard" 2,
	 * as updateDifficulty stores them). Anything else, such as the default label, falls back to
	 * the last index, e.g. 2 for a three-entry array; an empty array gives -1.
	 */
	private int getDifficultyPosition(String difficult) {
		String[] difficulties = getResources().getStringArray(R.array.bot_difficulties);
		String[] keys = {"easy", "normal", "hard"};
		int position = difficulties.length - 1;
		for (int i = 0; i < keys.length; i++) {
			if (difficult.equals(keys[i])) {
				position = i;
				break;
			}
		}
		return position;
	}

}
