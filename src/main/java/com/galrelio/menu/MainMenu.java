/*
 * Runs the main menu screen of a card game and routes the player to single player, online play,
 * options, achievements, sharing and a store listing. Every button handler shares one static flag,
 * isRequestedNewWindow: a handler returns early while it is set, sets it through hasButtonClicked,
 * and hasButtonReleased clears it on the UI thread 500 ms later, so quick repeated taps are
 * ignored. On Play Store builds the single and multiplayer paths first ask AppUpdateManager
 * whether the version is current. Most dialogs hide the ad banner when shown and restore it when
 * dismissed, through AppEngineHelper triggers. Each resume refreshes the online player count and
 * starts a background task that reads redirect headers to set up a cross promotion image.
 */
package com.galrelio.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.ui.smartlayout.SmartLayoutImageView;
import com.lormeren.ui.smartlayout.SmartLayoutTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.login.LoginFacebook;
import com.galrelio.multiplayer.login.LoginGuest;
import com.galrelio.multiplayer.login.LoginGalrelio;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.onlineservice.IGalrelioOnlineCallBack;
import com.galrelio.onlineservice.GalrelioOnlineService;
import com.galrelio.persistence.PreferencesManager;
import com.galrelio.rating.AppRater;
import com.galrelio.share.ShareDialog;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.tranca.R;
import com.galrelio.tranca.SavedGame;
import com.galrelio.tranca.Stats;
import com.galrelio.tranca.Tranca;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.tranca.TrancaGameManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class MainMenu extends FragmentActivity {

	/**
	 * Static, so it is shared by every instance and read through the static accessors below; true
	 * means a tap is already being handled and further taps are dropped.
	 */
	private static boolean isRequestedNewWindow = false;

	private LayoutInflater inflater;
	private AppEngineHelper appEngineHelper;
	private String currentLanguage;
	private PreferencesManager preferencesManager;
	private SmartLayoutTextView textViewPlayersOnline;
	private RelativeLayout mainLayout;

	/**
	 * The redirect response of this endpoint carries the promoted link in its Location header; the
	 * same address is also opened directly when the promoted app is not installed.
	 */
	private static final String CROSS_PROMOTION_URL = TrancaConstants.URL_PREFIX + "client-service/mobile/url/redirect/11";
	private static final String LIST_OF_APPS_FROM_GALRELIO_URL = "https://play.google.com/store/apps/developer?id=Example+Studio";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Window flags are set before setContentView so the layout is first drawn full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hardware volume keys on this screen adjust the music stream rather than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.layout_main_menu);

		preferencesManager = new PreferencesManager(this);
		
		textViewPlayersOnline = (SmartLayoutTextView) findViewById(R.id.textViewPlayersOnline);
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		final View buttonSinglePlayer = findViewById(R.id.buttonSinglePlayer);
		ButtonEffectHelper.addAlphaOnViewPressed(buttonSinglePlayer);
		buttonSinglePlayer.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Debounce guard: a tap arriving within the 500 ms window of a previous tap, or
				// while the activity is closing, does nothing.
				if(isRequestedNewWindow || isFinishing()) {
					return;
				}
				hasButtonClicked();
				// The version check only runs on Play Store builds; other store builds go straight
				// to the game flow.
				if (StoresConfigs.instance().isPlaystoreBuild()) {
					if (!isLastUpdateSP()) {
						GameSoundsManager.INSTANCE.playWarning();
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						params.put(DialogMaker.Values.TITLE, R.string.dialog_update_title);
						params.put(DialogMaker.Values.TOP_TEXT, R.string.dialog_update_text1);
						params.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_update_text2);
						params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
						params.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrelio.tranca")));
								} catch (ActivityNotFoundException e) {
									// No installed app handles the store link.
								}
							}
						});
						if (StoresConfigs.instance().isPlaystoreBuild()) {
							params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.button_cancel);
						}
						// Runs whether the dialog closed through OK, cancel or back. If the single
						// player update is mandatory the player stays on the menu with a warning
						// sound; otherwise play continues despite the outdated version.
						params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (AppUpdateManager.INSTANCE.isSPUpdateObrigatory()) {
									GameSoundsManager.INSTANCE.playWarning();
								} else {
									GameSoundsManager.INSTANCE.playAction();
									proceedWithSinglePlayer();
								}
								AppEngineHelper.executeTrigger("show_banner_home");
								// Only the single player dismiss path stops the active frame
								// animation; the multiplayer path below does not.
								ViewAnimator.stopActiveFrameAnimation();
							}
						});
						params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
								AppEngineHelper.executeTrigger("hide_banner");
							}
						});
						DialogMaker.showComplexInfoDialogWithIcon(MainMenu.this, params);
					} else {
						proceedWithSinglePlayer();
					}
				} else {
					proceedWithSinglePlayer();
				}
				// Scheduled even when a dialog is now showing, so the flag clears 500 ms later and
				// does not wait for the dialog to close.
				hasButtonReleased(MainMenu.this);
			}
		});
		
		final View buttonMultiPlayer = findViewById(R.id.buttonMultiPlayer);
		ButtonEffectHelper.addAlphaOnViewPressed(buttonMultiPlayer);
		buttonMultiPlayer.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(isRequestedNewWindow || isFinishing()) {
					return;
				}
				hasButtonClicked();
				// Same update gate as single player, but checked with the multiplayer version and
				// mandatory flags.
				if(StoresConfigs.instance().isPlaystoreBuild()) {
					if (!isLastUpdateMP()) {
						GameSoundsManager.INSTANCE.playWarning();
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						params.put(DialogMaker.Values.TITLE, R.string.dialog_update_title);
						params.put(DialogMaker.Values.TOP_TEXT, R.string.dialog_update_text1);
						params.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_update_text2);
						params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
						params.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrelio.tranca")));
								} catch (ActivityNotFoundException e) {
									// No installed app handles the store link.
								}
							}
						});
						if (StoresConfigs.instance().isPlaystoreBuild()) {
							params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.button_cancel);
						}
						params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// A mandatory multiplayer update keeps the player on the menu;
								// otherwise the connectivity check and login flow in
								// proceedWithMultiPlayer follow.
								if (AppUpdateManager.INSTANCE.isMPUpdateObrigatory()) {
									GameSoundsManager.INSTANCE.playWarning();
								}
								else {
									GameSoundsManager.INSTANCE.playAction();
									proceedWithMultiPlayer();
								}
								AppEngineHelper.executeTrigger("show_banner_home");
							}
						});
						params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
								AppEngineHelper.executeTrigger("hide_banner");
							}
						});
						DialogMaker.showComplexInfoDialogWithIcon(MainMenu.this, params);
					} else {
						proceedWithMultiPlayer();
					}
				}
				else {
					proceedWithMultiPlayer();
				}
				hasButtonReleased(MainMenu.this);
			}
		});
		
		//Button Options
		final View buttonOptions = findViewById(R.id.buttonOptions);
		ButtonEffectHelper.addAlphaOnButtonPressed(buttonOptions);
		buttonOptions.setOnClickListener(new OnClickListener() {
					
			public void onClick(View v) {
				if(isRequestedNewWindow || isFinishing()) {
					return;
				}
				hasButtonClicked();
				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(MainMenu.this, OptionsActivity.class));
				hasButtonReleased(MainMenu.this);
			}
		});

		
		final View buttonAchievements = findViewById(R.id.buttonAchievements);
		// Achievements exist only on Play Store builds; elsewhere the button is removed from the
		// layout with GONE, so it takes no space.
		if(StoresConfigs.instance().isPlaystoreBuild()) {
			ButtonEffectHelper.addAlphaOnButtonPressed(buttonAchievements);
			buttonAchievements.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(isRequestedNewWindow || isFinishing()) {
						return;
					}
					hasButtonClicked();
					GameSoundsManager.INSTANCE.playAction();
					// After an explicit sign-out the player is signed in again first, and
					// achievements open only on success; a failed sign-in is ignored silently.
					if(GooglePlayGames.instance().playerExplicitySignedOut()) {
						GooglePlayGames.instance().signIn(MainMenu.this, new GooglePlayGames.ConnectCallback() {
							@Override
							public void onSuccess() {
								GooglePlayGames.instance().showAchievements(MainMenu.this);
							}
							@Override
							public void onFailed(int errorCode) {
							}
						});
					} else {
						GooglePlayGames.instance().showAchievements(MainMenu.this);
					}
					hasButtonReleased(MainMenu.this);
				}
			});
		}
		else {
			buttonAchievements.setVisibility(View.GONE);
		}

		// invite friends button
		final View buttonInviteFriends = findViewById(R.id.buttonInviteFriends);
		ButtonEffectHelper.addAlphaOnButtonPressed(buttonInviteFriends);
		buttonInviteFriends.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isRequestedNewWindow || isFinishing()) {
					return;
				}
				hasButtonClicked();
				AppEngineHelper.executeTrigger("hide_banner");
				// The runnable passed to the share dialog puts the banner back when the dialog
				// closes, pairing with the hide trigger just above.
				new ShareDialog(MainMenu.this).showShareDialog(new Runnable() {
					@Override
					public void run() {
						AppEngineHelper.executeTrigger("show_banner_home");
					}
				});
				hasButtonReleased(MainMenu.this);
			}
		});
		
		// Button More Games - list of the developer's apps
		final View buttonMoreGames = findViewById(R.id.buttonMoreGames);
		ButtonEffectHelper.addAlphaOnButtonPressed(buttonMoreGames);
		
		// Hide more games button
		if (StoresConfigs.instance().isToHideMoreGamesButton()) {
			// Disabled as well as INVISIBLE: the view keeps its space in the layout but cannot
			// take clicks, even though the listener below is still attached.
			buttonMoreGames.setEnabled(false);
			buttonMoreGames.setVisibility(View.INVISIBLE);
		}
		
		buttonMoreGames.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isRequestedNewWindow || isFinishing()) {
					return;
				}
				hasButtonClicked();
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LIST_OF_APPS_FROM_GALRELIO_URL));
				// The activity is started from the application context, which has no task of its
				// own, so NEW_TASK is required.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent); 
				hasButtonReleased(MainMenu.this);
			}
		});

		Stats.load(getApplicationContext());
		ImmersiveUtil.hideSystemUI(getWindow());
		
		// Game services connect only on Play Store builds with an active network and no existing
		// connection; on success their popups are anchored to the main layout.
		if (StoresConfigs.instance().isPlaystoreBuild()) {
			ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
			if (connManager != null && connManager.getActiveNetworkInfo() != null) {
				if (!GooglePlayGames.instance().isConnected()) {
					GooglePlayGames.instance().connect(this, new GooglePlayGames.ConnectCallback() {
						@Override
						public void onSuccess() {
							GooglePlayGames.instance().setGravityForPopups(true);
							GooglePlayGames.instance().setViewForPopups(findViewById(R.id.mainLayout));
						}
						@Override
						public void onFailed(int errorCode) {
						}
					});
				}
			}
		}
		
		// cross promotion
		final View imageViewCrossPromotion = findViewById(R.id.imageViewCrossPromotion);
		// Only the pressed effect is added here; the click listener and visibility are set later
		// by RetrieveCrossPromotion once the promoted link is known.
		ButtonEffectHelper.addAlphaOnButtonPressed(imageViewCrossPromotion);
	
		// Clears any flag left set by an earlier instance, since the field is static.
		setRequestedNewWindow(false);
		
		appEngineHelper = new AppEngineHelper(this);
		AppEngineHelper.executeTrigger("view_home_screen");

		// Runs after the first layout pass: it shows the banner, may show the rating prompt,
		// checks Play services, then removes itself so later layout passes do not repeat this
		// work.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				AppEngineHelper.executeTrigger("show_banner_home");

				// App Rate
				if (StoresConfigs.instance().isToShowRateBox()) {
					// Call for the App Rater:
					AppRater.app_launched(MainMenu.this,
							"fonts/KOMIKAX_0.ttf",
							new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									// The rating dialog follows the same banner hide and restore
									// pairing as the other dialogs.
									AppEngineHelper.executeTrigger("hide_banner");
								}
							},
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									AppEngineHelper.executeTrigger("show_banner_home");
								}
							});
				}

				checkGooglePlayServicesAvailable();
				mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

	}
	
	/**
	 * Has a side effect: it schedules a release before returning, so a caller that reads true
	 * still sees the flag cleared 500 ms later.
	 */
	public static boolean isRequestedNewWindow(Context context) {
		MainMenu.hasButtonReleased(context);
		return isRequestedNewWindow;
	}

	public static void setRequestedNewWindow(boolean isRequestedNewWindow) {
		MainMenu.isRequestedNewWindow = isRequestedNewWindow;
	}

	public static void hasButtonClicked() {
		MainMenu.isRequestedNewWindow = true;
	}

	/**
	 * Each call makes a new Timer whose task posts to the UI thread, so the flag is written on the
	 * same thread as the click handlers that read it. Example: a tap at 0 ms sets the flag, a
	 * second tap at 200 ms is dropped, and a tap after 500 ms is accepted. The context must be an
	 * Activity; any exception here is swallowed.
	 */
	public static void hasButtonReleased(final Context context) {
		
		try {
				
			Timer timer = new Timer();
			
			timer.schedule(new TimerTask() {					
				@Override
				public void run() {
					((Activity) context).runOnUiThread(new Runnable() {
					     public void run(){
					    	 MainMenu.isRequestedNewWindow = false;
					     }
					});
				}
			}, 500);
			
		} catch (Exception e) {
		}		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);

		// Immersive mode is reapplied each time the window regains focus, since dialogs and other
		// windows can bring the system bars back.
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Returning to this screen from another activity clears the debounce flag at once, without
		// waiting for a pending timer.
		isRequestedNewWindow = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Online count and cross promotion are refreshed on every resume, not only on creation.
		updateNumberOfPlayersOnline();
		// The cross promotion task is skipped when isBemobiBuild is true, leaving the image as the
		// layout defines it.
		if(!StoresConfigs.instance().isBemobiBuild()) {
			new RetrieveCrossPromotion().execute();
		}
		SmartAdsHelper.tryToShowStandardBanner("show_banner_home");
		setRequestedNewWindow(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the connect in onCreate, which also only happens on Play Store builds.
		if(StoresConfigs.instance().isPlaystoreBuild()) {
			GooglePlayGames.instance().disconnect();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens options directly and consumes the event; other keys fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			GameSoundsManager.INSTANCE.playAction();
			startActivity(new Intent(MainMenu.this, OptionsActivity.class));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Coming back from an activity started for a result clears the flag, then the result goes
		// to Facebook and, on Play Store builds, to game services, each of which handles its own
		// request codes.
		setRequestedNewWindow(false);
		FacebookManager.instance().onActivityResult(requestCode, responseCode, data);
		if (StoresConfigs.instance().isPlaystoreBuild()) {
			GooglePlayGames.instance().onActivityResult(requestCode, responseCode, data);
		}
	}
	
	// On click back
	public void onBackPressed() {
		GameSoundsManager.INSTANCE.playWarning();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put(DialogMaker.Values.TITLE, R.string.dialog_leave_title);
		params.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_leave_message);
		// Only the extra (confirm) button gets an action, and that action finishes the activity;
		// the first button has no action set here.
		params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_leave_denied);
		params.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_red);
		params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_leave_confirm);
		params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_DRAWABLE, R.drawable.btn_generic_green);
		params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AppEngineHelper.executeTrigger("hide_banner");
			}
		});
		params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppEngineHelper.executeTrigger("show_banner_home");
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(MainMenu.this, params);
	}

	/**
	 * With a saved game the player chooses to continue or start anew; without one a new game setup
	 * screen opens at once.
	 */
	private void proceedWithSinglePlayer() {
		GameSoundsManager.INSTANCE.playAction();
		if (SaveGameManager.hasSavedGame(MainMenu.this)) {
			GameSoundsManager.INSTANCE.playWarning();
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put(DialogMaker.Values.TITLE, R.string.saved_game);
			params.put(DialogMaker.Values.TEXT_INFO, R.string.incomplete_game);
			params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
			params.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_grey);
			params.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new OnClickListener() {
				@Override
				public void onClick(View v) {
					SavedGame savedGame = (SavedGame) SaveGameManager.getSavedGame(MainMenu.this);
					HashMap<String, String> paramsListener = new HashMap<String, String>();
					// Example: a saved game with prefNumPlayers 4 gives "4 players"; together with
					// the match count these are passed to the ad event.
					paramsListener.put("table_type", savedGame.prefNumPlayers + " players");
					paramsListener.put("match_count", String.valueOf(preferencesManager.getSinglePlayerMatchCount()));
					ISmartAdsEventTypeCallback gomeEventCallback = new ISmartAdsEventTypeCallback() {
						@Override
						public void onBannerClosed() {
							// The game opens only once the ad flow reports the banner closed, so
							// continuing depends on that callback firing.
							goToGame();
						}
					};
					SmartAdsHelper.executeMatchContinue(appEngineHelper, gomeEventCallback, paramsListener);
				}
			});
			params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.new_game);
			params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_DRAWABLE, R.drawable.btn_generic_green);
			params.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainMenu.this, SPNewGame.class));
				}
			});
			params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					AppEngineHelper.executeTrigger("hide_banner");
				}
			});
			params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					AppEngineHelper.executeTrigger("show_banner_home");
				}
			});
			DialogMaker.showComplexInfoDialogWithIcon(MainMenu.this, params);
		}
		else {
			startActivity(new Intent(MainMenu.this, SPNewGame.class));
		}
	}

	private void proceedWithMultiPlayer() {
		// No connectivity service, no active network, and any exception all lead to the same
		// no-connection dialog and an early return; only an active network reaches
		// proceedWithPlayingOnline.
		try {
			final ConnectivityManager conManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
			if (conManager == null || conManager.getActiveNetworkInfo() == null) {
				GameSoundsManager.INSTANCE.playWarning();
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put(DialogMaker.Values.TITLE, R.string.text_view_title_no_internet_connection);
				params.put(DialogMaker.Values.TEXT_INFO, R.string.text_view_no_internet_connection_play_robots);
				params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
				params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						AppEngineHelper.executeTrigger("hide_banner");
					}
				});
				params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AppEngineHelper.executeTrigger("show_banner_home");
					}
				});
				DialogMaker.showComplexInfoDialogWithIcon(MainMenu.this, params);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameSoundsManager.INSTANCE.playWarning();
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put(DialogMaker.Values.TITLE, R.string.text_view_title_no_internet_connection);
			params.put(DialogMaker.Values.TEXT_INFO, R.string.text_view_no_internet_connection_play_robots);
			params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
			params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					AppEngineHelper.executeTrigger("hide_banner");
				}
			});
			params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					AppEngineHelper.executeTrigger("show_banner_home");
				}
			});
			DialogMaker.showComplexInfoDialogWithIcon(MainMenu.this, params);
			return;
		}
		proceedWithPlayingOnline();
	}
	
	private boolean isLastUpdateSP() {
		return AppUpdateManager.INSTANCE.isLatestSPVersion(getApplicationContext());
	}
	
	private boolean isLastUpdateMP() {
		return AppUpdateManager.INSTANCE.isLatestMPVersion(getApplicationContext());
	}

	public String getStringFromResource(int id) {
		return this.getResources().getString(id);
	}

	private void updateNumberOfPlayersOnline() {
		// The callback may arrive off the main thread, so the text update is posted to the UI
		// thread. Example: a total of "123" shows as "123" plus a space plus the localized
		// players_online text.
		GalrelioOnlineService.INSTANCE.getTotalOnlineWithCallBack(new IGalrelioOnlineCallBack() {
			@Override
			public void onReceiveTotalOnline(final String totalOnline) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textViewPlayersOnline.setText(totalOnline + " " + getResources().getString(R.string.players_online));
					}
				});
			}
		});
	}

	/**
	 * Login order: a saved Galrelio login wins over a saved Facebook login, and both turn
	 * auto-login on. With neither, the Facebook popup appears only until the stored key is set,
	 * and after that the guest login opens directly.
	 */
	private void proceedWithPlayingOnline() {
		GameSoundsManager.INSTANCE.playAction();
		if(LoginSavedManager.INSTANCE.hasLoginGalrelio(getApplicationContext())) {
			PlayerProfile.INSTANCE.setAutoLogin(true);
		    startActivity(new Intent(MainMenu.this, LoginGalrelio.class));
		}
		else if(LoginSavedManager.INSTANCE.hasLoginFacebook(getApplicationContext())) {
			PlayerProfile.INSTANCE.setAutoLogin(true);
		    startActivity(new Intent(MainMenu.this, LoginFacebook.class));
		}
		else {
			PlayerProfile.INSTANCE.setAutoLogin(false);
			
			Context activity = this;
			
			// This key is set to true only by onClickLater and by a successful Facebook login in
			// onClickConnectFacebook.
			boolean alreadyShown = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
					"loginPopupAlreadyShownKey", false);

			if(!alreadyShown) {
				showPopupConnectFB();
			}
			else {
				startActivity(new Intent(MainMenu.this, LoginGuest.class));
			}
		}
	}
	
	private void showPopupConnectFB() {
		GameSoundsManager.INSTANCE.playWarning();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put(DialogMaker.Values.TITLE, R.string.login);
		params.put(DialogMaker.Values.TEXT_INFO, R.string.text_view_play_online_friends);
		params.put(DialogMaker.Values.BUTTON_FACEBOOK_LABEL, R.string.login_with_facebook);
		params.put(DialogMaker.Values.BUTTON_FACEBOOK_DRAWABLE, R.drawable.btn_generic_facebook);
		params.put(DialogMaker.Values.BUTTON_FACEBOOK_ACTION, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickConnectFacebook();
			}
		});
		params.put(DialogMaker.Values.BUTTON_BOTTOM_LABEL, R.string.later);
		params.put(DialogMaker.Values.BUTTON_BOTTOM_DRAWABLE, R.drawable.btn_generic_grey);
		params.put(DialogMaker.Values.BUTTON_BOTTOM_ACTION, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLater();
			}
		});
		// The close button gets a null action, so closing the popup does not set the stored key
		// and the popup will appear again next time.
		params.put(DialogMaker.Values.BUTTON_CLOSE_ACTION, null);
		params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AppEngineHelper.executeTrigger("hide_banner");
			}
		});
		params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppEngineHelper.executeTrigger("show_banner_home");
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(MainMenu.this, params);
	}
	
	public void onClickConnectFacebook() {
		// The key is stored only when login succeeds; on error a toast is shown and the key stays
		// false, so the popup returns on the next online attempt.
		FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {
			@Override
			public void onUserData(Object o) {
				Context activity = MainMenu.this;
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putBoolean("loginPopupAlreadyShownKey", true);
				editor.apply();
				
				startActivity(new Intent(MainMenu.this, LoginFacebook.class));
			}

			@Override
			public void onError(String message) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.facebook_not_connected), Toast.LENGTH_SHORT).show();

			}
		});
	}

	public void onClickLater() {
		// Choosing later stores the key before the guest login opens, so the Facebook popup is not
		// offered again.
		Context activity = this;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putBoolean("loginPopupAlreadyShownKey", true);
		editor.apply();
		startActivity(new Intent(MainMenu.this, LoginGuest.class));
	}

	private void goToGame() {
		// The game mode is a static field set before the game activity starts, so the game reads
		// single player mode when it opens.
		TrancaGameManager.gameMode = TrancaGameManager.MODE_SINGLE;
		startActivity(new Intent(this, Tranca.class));
	}

	/**
	 * Anything other than SUCCESS shows the Play services error dialog with request code 1;
	 * dismissing that dialog runs finalization and ends the whole process with System.exit(0).
	 */
	private void checkGooglePlayServicesAvailable() {
		// Check that Google Play services is available
		final int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// If Google Play services is not available
		if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
			// Display an error dialog
			final Dialog googlePlayServicesUpdateDialog =
					GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayServicesAvailable, 1);
			googlePlayServicesUpdateDialog.setOnDismissListener(
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							googlePlayServicesUpdateDialog.dismiss();
							System.runFinalization();
							System.exit(0);
						}
					});
			// The banner is hidden before the error dialog appears; nothing restores it, since
			// dismissing the dialog ends the process.
			AppEngineHelper.executeTrigger("hide_banner");
			googlePlayServicesUpdateDialog.show();
		}
	}

	/**
	 * doInBackground runs on a worker thread and only fills the two fields; onPostExecute then
	 * reads them on the UI thread to update the image.
	 */
	class RetrieveCrossPromotion extends AsyncTask<Object, Void, Void> {

		private String redirectUrl;
		private String redirectImageUrl;

		@Override
		protected Void doInBackground(Object... params) {

			try {

				// Get cross promotion link
				URL url = new URL(CROSS_PROMOTION_URL);

				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
				try {
					// Redirects are not followed so the response of the first request is the
					// redirect itself, and its Location header can be read.
					httpConnection.setInstanceFollowRedirects(false);
					httpConnection.connect();
					redirectUrl = httpConnection.getHeaderField("Location");
				} finally {
					httpConnection.disconnect();
				}
				
				// Get cross promotion image
				String imageRedirectUrl = getString(R.string.cross_promotion_image_url);
				url = new URL(imageRedirectUrl);

				httpConnection = (HttpURLConnection)url.openConnection();
				try {
					httpConnection.setInstanceFollowRedirects(false);
					httpConnection.connect();
					// The image address is read in the same way from a second redirect, whose URL
					// comes from a string resource.
					redirectImageUrl = httpConnection.getHeaderField("Location");
				} finally {
					httpConnection.disconnect();
				}

			} catch (IOException e) {
				// If the first request fails, both fields stay null and the image is hidden later;
				// if only the second fails, redirectUrl is set but redirectImageUrl is null.
				Log.i("TRANCA|RetrieveFeedTask", e.getMessage());
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void feed) {

			super.onPostExecute(feed);

			try {
				
				SmartLayoutImageView image = (SmartLayoutImageView) findViewById(R.id.imageViewCrossPromotion);
				
				// The image address is applied only when a promoted link was found.
				if(redirectUrl != null && !redirectUrl.isEmpty()) {
					image.setImageUrl(redirectImageUrl);
				}
				
				// Example: a link ending in "?a=1&bundle=com.foo.game" splits on "&" into "…?a=1"
				// and "bundle=com.foo.game"; splitting the second on "bundle=" gives an empty
				// string and "com.foo.game", and the last element becomes the package name.
				if(redirectUrl != null && !redirectUrl.isEmpty() && redirectUrl.contains("bundle=")) {
					
					final String[] parametersList = redirectUrl.split("&");
					final String bundleLabel = "bundle=";
					
					// Each parameter that contains "bundle=" replaces the click listener, so if
					// there are several, the last one wins.
					for(String parameter : parametersList) {						  
						if(parameter.contains(bundleLabel)) {
							final String[] valuesList = parameter.split(bundleLabel);
							final String appPackageName = valuesList[valuesList.length - 1];
							final String appName = appPackageName.substring(appPackageName.lastIndexOf(".") + 1);
							image.setVisibility(View.VISIBLE);
							image.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Launches the promoted app if it is installed; otherwise
										// opens the cross promotion address in a viewer, and any
										// failure to start either is ignored.
										if (getPackageManager().getLaunchIntentForPackage(appPackageName) != null) {
											startActivity(getPackageManager().getLaunchIntentForPackage(appPackageName));
										} else {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CROSS_PROMOTION_URL)));
										}
									} catch (Exception e1) {
									}
								}
							});
						}
					}
					
				} else {
					// Reached when there is no link, the link is empty, or it has no bundle
					// parameter; the image is then removed from the layout.
					findViewById(R.id.imageViewCrossPromotion).setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				Log.i("TRANCA|RetrieveFeedTask", e.getMessage());
			}

		}
	}
}
