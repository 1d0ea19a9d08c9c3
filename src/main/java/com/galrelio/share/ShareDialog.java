/*
 * Shows a sharing popup with close, Facebook, email, SMS and generic-share buttons, and sends
 * either an invite or a match-result message. When a ShareOptions is given, the message and the
 * Facebook action describe a finished match; without one, they invite friends. showShareDialog
 * inflates the layout, wires the buttons inside a Dialog subclass's onCreate, and shows the window
 * unfocusable, then clears that flag in onShow. Each share button runs its private handler before
 * dismissing the dialog, and those handlers take their text from createShareMessage.
 */
package com.galrelio.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.lormeren.ui.smartlayout.SmartLayoutTextView;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.R;
import com.galrelio.util.DialogMakerAuxView;
import com.galrelio.util.ImmersiveUtil;

import java.util.Locale;

public class ShareDialog {

	private static final String GALRELIO_SHARE_LINK = "https://www.games.example/site/share/card";
	private static final String GALRELIO_SHARE_FACEBOOK_LINK = "https://apps.facebook.com/example-card-game";
	private static final String TRANCA_SHARE_IMAGE = "https://static.games.example/mobile/img/shareImage.png";

	private Activity activity;
	/**
	 * Null when the one-argument constructor is used; every choice between invite behaviour and
	 * result behaviour tests this field.
	 */
	private ShareOptions shareOptions;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public ShareDialog(Activity activity, ShareOptions shareOptions) {
		this.activity = activity;
		this.shareOptions = shareOptions;
	}

	/**
	 * The shorter overloads pass null for "no dismiss callback" and -1 for "no title"; the main
	 * overload only acts on a non-null listener and on pTitle > 0.
	 */
	public void showShareDialog(@StringRes final int titleRes) {
		showShareDialog(null, titleRes);
	}

	public void showShareDialog(final Runnable onDismissListener) {
		showShareDialog(onDismissListener, -1);
	}

	public void showShareDialog() {
		showShareDialog(null, -1);
	}

	public void showShareDialog(final Runnable pOnDismissListener,
								@StringRes final int pTitle) {
		// Any exception while building or showing the dialog is printed and swallowed, so callers
		// see no failure and nothing appears on screen.
		try {
			// Inflated outside the Dialog so that both onCreate and the onShow listener below can
			// look up child views in the same hierarchy.
			final View view = View.inflate(activity, R.layout.popup_invite_friends, null);

			final Dialog dialog = new Dialog(activity, R.style.DialogMakerTheme) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// Resource ids are positive, so -1 skips this branch and the layout's own
					// title text stays.
					if (pTitle > 0) {
						final SmartLayoutTextView textViewTitle = (SmartLayoutTextView) view.findViewById(R.id.textViewTitle);
						textViewTitle.setText(pTitle);
					}

					View imageButtonClose = view.findViewById(R.id.imageButtonClose);
					ButtonEffectHelper.addAlphaOnButtonPressed(imageButtonClose);
					imageButtonClose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Every button uses the same guard: the click is ignored while
							// MainMenu reports a requested new window, or when the activity is
							// null or finishing. Otherwise the action runs between
							// hasButtonClicked and hasButtonReleased.
							if (MainMenu.isRequestedNewWindow(activity) || activity == null || activity.isFinishing()) {
								return;
							}
							MainMenu.hasButtonClicked();
							dismiss();
							MainMenu.hasButtonReleased(activity);
						}
					});

					view.findViewById(R.id.inviteFriendsBtnFacebook).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MainMenu.isRequestedNewWindow(activity) || activity == null || activity.isFinishing()) {
								return;
							}
							MainMenu.hasButtonClicked();
							// The share action is started before dismiss, while the dialog and its
							// activity are still showing.
							onClickFacebook();
							dismiss();
							MainMenu.hasButtonReleased(activity);
						}
					});

					view.findViewById(R.id.buttonShareEmail).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MainMenu.isRequestedNewWindow(activity) || activity == null || activity.isFinishing()) {
								return;
							}
							MainMenu.hasButtonClicked();
							onClickShareEmail();
							dismiss();
							MainMenu.hasButtonReleased(activity);
						}
					});

					view.findViewById(R.id.inviteFriendsBtnSms).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MainMenu.isRequestedNewWindow(activity) || activity == null || activity.isFinishing()) {
								return;
							}
							MainMenu.hasButtonClicked();
							onClickSms();
							dismiss();
							MainMenu.hasButtonReleased(activity);
						}
					});

					view.findViewById(R.id.inviteFriendsBtnOther).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MainMenu.isRequestedNewWindow(activity) || activity == null || activity.isFinishing()) {
								return;
							}
							MainMenu.hasButtonClicked();
							onClickOther();
							dismiss();
							MainMenu.hasButtonReleased(activity);
						}
					});

					// The content view is set last, after every listener is wired; Dialog runs
					// this onCreate the first time show is called.
					setContentView(view);
				}

			};
			dialog.setCancelable(true);
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialogInterface) {
					// The window was marked unfocusable before show; clearing the flag here lets
					// the visible dialog take focus and key input.
					if (dialog != null && dialog.getWindow() != null) {
						dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					}
					DialogMakerAuxView auxView = (DialogMakerAuxView) view
							.findViewById(R.id.auxView);

					auxView.setReferencedView(view.findViewById(R.id.dialogShareContent));

					// The close event handed to auxView dismisses this dialog, the same end result
					// as the close button.
					auxView.setOnCloseEvent(activity, new Runnable() {

						@Override
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
				}

			});
			if(pOnDismissListener != null){
				// The caller's Runnable is posted to the activity's UI thread rather than run
				// directly inside the dismiss callback.
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.runOnUiThread(pOnDismissListener);
					}
				});
			}
			// Before show, the window gets the immersive flags and is made unfocusable, and the
			// decor view's system UI visibility is written back onto itself; onShow later removes
			// only the unfocusable flag.
			ImmersiveUtil.hideSystemUI(dialog.getWindow());
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

			dialog.getWindow().getDecorView()
					.setSystemUiVisibility(dialog.getWindow().getDecorView()
							.getSystemUiVisibility());

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onClickFacebook() {
		// Without options, Facebook opens an invite request dialog; with options, it posts the
		// match to the wall. In both cases an invalid session triggers a login first, the action
		// runs from onUserData, and a login error only shows a toast.
		if (shareOptions == null) {
			if (!FacebookManager.instance().isValidSession()) {
				FacebookManager.instance().login(activity, new FacebookManager.FBMLoginCallback() {
					@Override
					public void onUserData(Object result) {
						openFacebookRequestDialog();
					}

					@Override
					public void onError(String error) {
						Toast
								.makeText(activity, activity.getString(R.string.facebook_not_connected), Toast.LENGTH_LONG)
								.show();
					}
				});
			} else {
				openFacebookRequestDialog();
			}
		} else {
			if (FacebookManager.instance().isValidSession()) {
				postToWallFacebook(activity);
			} else {
				FacebookManager.instance().login(activity, new FacebookManager.FBMLoginCallback() {
					@Override
					public void onUserData(Object result) {
						postToWallFacebook(activity);
					}

					@Override
					public void onError(String error) {
						Toast
								.makeText(activity, activity.getString(R.string.facebook_not_connected), Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
	}


	private void openFacebookRequestDialog() {
		FacebookManager.instance()
				.openRequestDialog(activity, activity.getResources()
						.getString(R.string.invite_friends_title));
	}

	private void postToWallFacebook(Activity activity) {
		FacebookManager.instance().postToWall(
				activity,
				activity.getString(R.string.text_view_title_game_name),
				activity.getString(R.string.text_view_play_tranca_free_with_friends),
				activity.getString(R.string.text_view_play_galrelio_games),
				GALRELIO_SHARE_FACEBOOK_LINK,
				TRANCA_SHARE_IMAGE,
				new FacebookManager.FBMPostToWallCallback() {
					// The post outcome is only logged, so the user sees nothing on success or
					// failure.
					@Override
					public void onPostSuccess() {
						Log.d("Facebook Share", "Share success!");
					}

					@Override
					public void onError(String error) {
						Log.d("Facebook Share", "Share failed... error: " + error);
					}
				});
	}

	private void onClickShareEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email; the chooser title
		// depends on whether a result or an invite is being shared.
		intent.setType("message/rfc822");

		// Keeps the launched share screen out of the recent-apps list.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_friends_title));
		intent.putExtra(Intent.EXTRA_TEXT, createShareMessage());
		String chooserTitle = shareOptions == null ? activity.getString(R.string.invite_friends) : activity.getString(R.string.invite_friends_share);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	private void onClickSms() {
		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			// Messaging apps read the sms_body extra together with the mms-sms type to prefill the
			// text; any failure to start one is silently ignored.
			smsIntent.putExtra("sms_body", createShareMessage());
			smsIntent.setType("vnd.android-dir/mms-sms");
			activity.startActivity(smsIntent);
		} catch (Exception e) { // including ActivityNotFoundException
			return;
		}
	}

	private void onClickOther() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Same extras as the email share, but text/plain lets any app that accepts plain text
		// appear in the chooser.
		intent.setType("text/plain");

		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.invite_friends_title));
		intent.putExtra(Intent.EXTRA_TEXT, createShareMessage());
		String chooserTitle = shareOptions == null ? activity.getString(R.string.invite_friends) : activity.getString(R.string.invite_friends_share);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	private String createShareMessage() {
		// Picks one of four templates. A single-player win uses type, player points, rival points
		// and link. Any loss uses text_view_message_defeat with type and link. A multiplayer win
		// with exactly 4 players uses partner, type, both rival names, both scores and link. Any
		// other multiplayer win uses the 2-player template; for example, numPlayers 3 still
		// formats text_view_message_mp_victory_2p.
		if (shareOptions != null) {
			return shareOptions.isSinglePlayer() ?
					shareOptions.isPlayerWinner() ?
							String.format(activity.getString(R.string.text_view_singleplayer_share),
									shareOptions.getTrancaType(), shareOptions.getPlayerPoints(),
									shareOptions.getRivalPoints(), GALRELIO_SHARE_LINK) :
							String.format(activity.getString(R.string.text_view_message_defeat),
									shareOptions.getTrancaType(), GALRELIO_SHARE_LINK) :
					shareOptions.isPlayerWinner() ?
							shareOptions.getNumPlayers() == 4 ?
									String.format(activity.getString(R.string.text_view_message_mp_victory_4p),
											shareOptions.getPartnerName(), shareOptions.getTrancaType(),
											shareOptions.getRivalName(), shareOptions.getRivalPartnerName(),
											shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(),
											GALRELIO_SHARE_LINK) :
									String.format(activity.getString(R.string.text_view_message_mp_victory_2p),
											shareOptions.getTrancaType(), shareOptions.getRivalName(),
											shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(),
											GALRELIO_SHARE_LINK) :
							String.format(activity.getString(R.string.text_view_message_defeat),
									shareOptions.getTrancaType(), GALRELIO_SHARE_LINK);
		}

		// Invite text uses literal tokens: [APPLICATION] becomes the application_id string and
		// [LANGUAGE] the default locale's language code, for example "pt" on a device set to
		// Portuguese.
		return activity.getResources().getString(R.string.invite_friends_message)
				.replace("[APPLICATION]", activity.getResources().getString(R.string.application_id))
				.replace("[LANGUAGE]", Locale.getDefault().getLanguage());
	}
}
