/*
 * Runs the multiplayer lobby screen. It shows the player's avatar, name, account tier and the
 * online player count, and lets the player ask the game server for a 2- or 4-player table. On
 * resume the activity registers itself with ServerManager as the command callback. playNow then
 * sends a JSON "playNow" or "playNowRanked" command, moves state to STATE_ENTERING_ROOM and shows
 * a cancellable loading dialog. onCommandReceived handles the server's replies: it updates that
 * dialog, the profile or the online count, and on "connectMatch" it hands the room to
 * ServerManager and starts the match once the ad callback reports the banner closed.
 * mustShowConnectionLost is cleared before every deliberate disconnect so that onConnectionLost
 * stays silent then, and each dialog fires the hide_banner trigger while shown and
 * show_banner_lobby when dismissed.
 */
package com.galrelio.multiplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.tranca.model.GameStateJson;
import com.lormeren.tranca.model.TrancaType;
import com.lormeren.ui.smartlayout.SmartLayoutButton;
import com.lormeren.ui.smartlayout.SmartLayoutImageView;
import com.lormeren.ui.smartlayout.SmartLayoutTextView;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.billing.BillingManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.commands.model.CancelPlayNowRankedData;
import com.galrelio.multiplayer.commands.model.ConnectMatchData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.GameInfoData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.login.GameServerConnection;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.login.LoginSelect;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.persistence.PreferencesManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.ranking.WebRankingActivity;
import com.galrelio.share.ShareDialog;
import com.galrelio.tranca.R;
import com.galrelio.tranca.Tranca;
import com.galrelio.tranca.TrancaGameManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.tranca.tutorial.TrancaTutorial;
import com.galrelio.tranca.tutorial.TrancaTutorialManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

/**
 * Implements IServerCommandCallBack so ServerManager can deliver server commands and connection
 * losses here once onResume has registered this activity.
 */
public class Lobby extends FragmentActivity implements IServerCommandCallBack {

    public static String trancaTypeName = "Tranca";
    /**
     * Passed to PlayerProfile as the current interrupted game when a "connectMatch" command
     * arrives; onResume resets that profile value to null when the lobby comes back.
     */
    public static TrancaType trancaType;
    /**
     * onActivityResult handles this code apart from the others: it sets mustStartPlayNow whatever
     * the result code is, so the table request is retried once the tutorial closes.
     */
    private static final int TUTORIAL_REQUEST_CODE = 192;

    /**
     * Request codes matched in onActivityResult; each of their cases runs only when the returned
     * result is RESULT_OK.
     */
    private static final int CHANGE_USERNAME_REQUEST_CODE = 1;
    private static final int CHANGE_AVATAR_REQUEST_CODE = 2;
    private static final int LOGIN_GALRELIO_REQUEST_CODE = 3;
    /**
     * Looked up and given its click listener in updatePlayerDetails, which onCreate calls first;
     * setupUserInfo dereferences it without a null check, so it must only run after that.
     */
    private SmartLayoutImageView avatar;

    /**
     * The current state of the activity
     */
    private int state = STATE_ON_LOBBY;

    /**
     * Possible values for the current state
     */
    private static final int STATE_ON_LOBBY = 1;
    /**
     * playNow sends a request only in STATE_ON_LOBBY and then switches to STATE_ENTERING_ROOM;
     * cancelling the loading dialog, an "error" or "cancelOpenToStart" command, and onResume put
     * it back to STATE_ON_LOBBY.
     */
    private static final int STATE_ENTERING_ROOM = 2;

    /**
     * Flag indicating if we should join a ranked game
     */
    private boolean isRanked = false;

    /**
     * Number of players of the table
     */
    private int numPlayers = 4;

    /**
     * Whether the player is currently blocked from playing
     */
    private boolean isPlayerBlocked = false;

    /**
     * The text describing the reason of the block
     */
    private String blockedReason;

    /**
     * How much is remaining to unblock the player in seconds
     */
    private long remainingBlockedTime;

    /**
     * The json converter object
     */
    private static GameStateJson jSonConverter = new GameStateJson();
    public Typeface font;
    private ImageButton btn2Players;
    private ImageButton btn4Players;
    private ImageButton btnInviteFriends;
    /**
     * Shows the placeholder set in onCreate until a "gameInfo" command supplies the real count
     * through updateGameInfo.
     */
    private TextView textViewNumberOnlinePlayers;
    /**
     * Holds the multiplayer match counter, which is incremented on each "connectMatch" and
     * reported with the match-start ad attributes.
     */
    private PreferencesManager preferencesManager;
    /**
     * Shown and enabled only for guest users; updatePlayerLoggedInfo hides it for registered
     * players.
     */
    private SmartLayoutButton loginOrSignUp;

    /**
     * Set when the tutorial returns; onResume consumes it by posting one playNow call and clearing
     * it right away.
     */
    private boolean mustStartPlayNow = false;
    /**
     * Guards the error dialog in onConnectionLost. It is cleared before intentional disconnects or
     * navigation (back, the login prompt, LoginSelect, connectServer) and set again in onResume
     * for logged players and just before reconnect connects.
     */
    private boolean mustShowConnectionLost = true;
    /**
     * Passed to SmartAdsHelper when ads are initialized for non-VIP players and when the
     * match-start ad runs.
     */
    private AppEngineHelper appEngineHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, or they would all
        // return null.
        setContentView(R.layout.layout_lobby);
        preferencesManager = new PreferencesManager(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys adjust the music stream while the lobby is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Back button
        findViewById(R.id.imageButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler in this class follows this guard: it ignores the click while
                // MainMenu reports a new window as requested or while this activity is finishing,
                // and otherwise wraps the action between hasButtonClicked and hasButtonReleased.
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        back();
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        });

        font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");

        textViewNumberOnlinePlayers = (TextView) findViewById(R.id.textViewNumberOnlinePlayers);
        // Placeholder text until the first "gameInfo" command replaces it with the number of
        // online players.
        textViewNumberOnlinePlayers.setText("... ");

        StoresConfigs.instance().isToUseSmartAds();

        // Options button
        View viewButtonOptions = findViewById(R.id.buttonOptions);
        OnClickListener clickListenerOptions = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        onClickOptions();
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        };
        viewButtonOptions.setOnClickListener(clickListenerOptions);

        loginOrSignUp = (SmartLayoutButton) findViewById(R.id.loginOrSignup);
        loginOrSignUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        // Cleared so that a connection loss reported while LoginSelect is in front
                        // raises no dialog here; onResume sets it again if the player is still
                        // logged in.
                        mustShowConnectionLost = false;
                        Lobby.this.startActivity(new Intent(getApplicationContext(), LoginSelect.class));
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        });

        // Ranking button
        findViewById(R.id.btnRanking).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        GameSoundsManager.INSTANCE.playAction();
                        // The ranking screen receives the game id "TRANCA" and the header title
                        // "Tranca" as string extras.
                        Intent intent = new Intent(getApplicationContext(), WebRankingActivity.class);
                        intent.putExtra("gameName", "TRANCA");
                        intent.putExtra("gameHeader", "Tranca");
                        Lobby.this.startActivity(intent);
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        });

        // Runs first because it binds the avatar field and the header listeners that setupUserInfo
        // and later refreshes depend on.
        updatePlayerDetails();
        setupButtons();
        // isRanked is derived from VIP status only here, so a VIP change later in the session
        // affects table requests only after the activity is created again.
        checkVipLimitations();
        ImmersiveUtil.hideSystemUI(getWindow());

        // Play Games sign-in is attempted only on Play Store builds, only when the system reports
        // an active network and only if not already connected; onFailed does nothing, so a failed
        // sign-in leaves the lobby working without it.
        if (StoresConfigs.instance().isPlaystoreBuild()) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                    && !GooglePlayGames.instance().isConnected()) {
                GooglePlayGames.instance().connect(this, new GooglePlayGames.ConnectCallback() {
                    @Override public void onSuccess() {
                        // After a successful sign-in, Play Games popups are anchored to the
                        // lobby's main layout.
                        GooglePlayGames.instance().setGravityForPopups(true);
                        GooglePlayGames.instance().setViewForPopups(findViewById(R.id.mainLayout));
                    }

                    @Override
                    public void onFailed(int reason) {

                    }
                });
            }
        }

        // Resets MainMenu's requested-new-window flag that the click guards read; onStart and
        // onActivityResult reset it again.
        MainMenu.setRequestedNewWindow(false);

        appEngineHelper = new AppEngineHelper(this);
        AppEngineHelper.executeTrigger("view_lobby");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever focus returns, because dialogs and other
        // windows taking focus can bring the system bars back.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    public void onStart() {
        super.onStart();
        MainMenu.setRequestedNewWindow(false);
    }

    /**
     * Refreshes only the avatar image. With an empty profile avatar it falls back to the picture
     * id in the default SharedPreferences and leaves the image unchanged when that id is missing
     * or empty. Otherwise a non-negative id from AvatarManager is used as a local drawable, and a
     * negative one makes the avatar string load as an image URL.
     */
    private void setupUserInfo() {
        avatar.setScaleType(ScaleType.CENTER_CROP);
        if (PlayerProfile.INSTANCE.getAvatar().isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.contains(AvatarManager.SHARED_PREFS_USER_PICTURE_ID)) {
                String pictureIdFacebook = prefs.getString(AvatarManager.SHARED_PREFS_USER_PICTURE_ID, "");
                if (!pictureIdFacebook.isEmpty()) {
                    int idUserResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(pictureIdFacebook);
                    avatar.setImageResource(idUserResource);
                }
            }
        } else {
            int idUserResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
            if (idUserResource >= 0) {
                avatar.setImageResource(idUserResource);
            } else if(idUserResource < 0) {
                avatar.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
            }
        }
    }

    /**
     * Opens the avatar-change dialog. An error closes it and shows the message with an OK button,
     * a cancel just closes it, and a change stores the new URL, redraws the avatar and confirms
     * with a success dialog.
     */
    private void showDialogAvatar() {
        ChangeAvatarManager.showDialog(this, new IChangeAvatarCallBack() {
            @Override public void onError(String message) {
                ChangeAvatarManager.close();
                GameSoundsManager.INSTANCE.playWarning();
                HashMap<Object, Object> params = new HashMap<>();
                params.put(DialogMaker.Values.TEXT_INFO, message);
                params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface dialog) {
                        AppEngineHelper.executeTrigger("hide_banner");
                    }
                });
                params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        AppEngineHelper.executeTrigger("show_banner_lobby");
                    }
                });
                DialogMaker.showComplexInfoDialogWithIcon(Lobby.this, params);
            }

            @Override public void onCancel() {
                GameSoundsManager.INSTANCE.playAction();
                ChangeAvatarManager.close();
            }

            @Override public void onAvatarChanged(String avatarUrl) {
                // The URL is stored in the profile before setupUserInfo runs, because
                // setupUserInfo reads the avatar back from PlayerProfile.
                PlayerProfile.INSTANCE.setAvatar(avatarUrl);
                setupUserInfo();
                ChangeAvatarManager.close();

                GameSoundsManager.INSTANCE.playWarning();
                HashMap<Object, Object> params = new HashMap<>();
                params.put(DialogMaker.Values.TEXT_INFO, R.string.success_change_avatar);
                params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                // Here the banner is hidden straight away rather than from an OnShowListener; the
                // dismiss listener restores it as the other dialogs do.
                AppEngineHelper.executeTrigger("hide_banner");
                params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        AppEngineHelper.executeTrigger("show_banner_lobby");
                    }
                });
                DialogMaker.showComplexInfoDialogWithIcon(Lobby.this, params);
            }

            @Override public void onShow() {
                AppEngineHelper.executeTrigger("hide_banner");
            }

            @Override public void onDismiss() {
                AppEngineHelper.executeTrigger("show_banner_lobby");
            }
        });
    }

    /**
     * Players with an id get the avatar dialog posted to the UI thread. Others are sent to
     * LoginSelect for a result, and on RESULT_OK onActivityResult calls this method again once an
     * id exists.
     */
    private void changeAvatar() {
        GameSoundsManager.INSTANCE.playAction();
        if (GalrelioPlayerManager.INSTANCE.getPlayerId(this) != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogAvatar();
                }
            });
        } else {
            Intent intent = new Intent(this, LoginSelect.class);
            startActivityForResult(intent, CHANGE_AVATAR_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before any result handling so the lobby buttons respond after returning from
        // another activity.
        MainMenu.setRequestedNewWindow(false);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHANGE_USERNAME_REQUEST_CODE:
                    if (GalrelioPlayerManager.INSTANCE.getPlayerId(this) != null) {
                        AppEngineHelper.executeTrigger("hide_banner");
                        ChangeNameManager.changeUsername(this, new DialogInterface.OnDismissListener() {
                            @Override public void onDismiss(DialogInterface dialog) {
                                AppEngineHelper.executeTrigger("show_banner_lobby");
                            }
                        });
                    }
                    break;
                case CHANGE_AVATAR_REQUEST_CODE:
                    if (GalrelioPlayerManager.INSTANCE.getPlayerId(this) != null) {
                        changeAvatar();
                    }
                    break;
                case LOGIN_GALRELIO_REQUEST_CODE:
                    setupUserInfo();
                    break;
                default:
                    break;
            }
        }

        // The tutorial result is kept from FacebookManager, and every other request code is
        // forwarded to it. Because Android delivers onActivityResult before onResume, the
        // mustStartPlayNow set here is seen by the onResume that follows.
        if (requestCode == TUTORIAL_REQUEST_CODE) {
            mustStartPlayNow = true;
        } else {
            FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
        }
        // On Play Store builds Play Games receives every result, including the tutorial's.
        if (StoresConfigs.instance().isPlaystoreBuild()) {
            GooglePlayGames.instance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logged players stay in the lobby; otherwise a dialog is shown whose OK button
        // disconnects, finishes and returns to MainMenu.
        if (PlayerProfile.INSTANCE.isLogged()) {
            mustShowConnectionLost = true;
            // Registered again on every resume, so server commands and connection losses reach
            // this activity each time it comes back to the front.
            ServerManager.INSTANCE.setCommandCallBack(this);
            // Resetting the state lets playNow send a fresh request even if one was still pending
            // when the lobby was left.
            state = STATE_ON_LOBBY;
            // Update the profile
            updatePlayerDetails();

            if (mustStartPlayNow) {
                // Because it's a dialog, it must be launched in main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playNow();
                    }
                });
                // Cleared immediately after posting, so exactly one playNow runs for each return
                // from the tutorial.
                mustStartPlayNow = false;
            } else {
                // The lobby banner is requested only when no table request is about to start,
                // since playNow hides the banner itself.
                SmartAdsHelper.tryToShowStandardBanner("show_banner_lobby");
            }
        } else {
            GameSoundsManager.INSTANCE.playWarning();
            HashMap<Object, Object> params = new HashMap<>();
            params.put(DialogMaker.Values.TITLE, R.string.login);
            params.put(DialogMaker.Values.TEXT_INFO, R.string.need_to_be_logged);
            params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
            params.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameSoundsManager.INSTANCE.playAction();
                    // Same sequence as back(): the flag is cleared first so the disconnect below
                    // raises no connection-lost dialog.
                    mustShowConnectionLost = false;
                    ServerManager.INSTANCE.disconnect();
                    finish();
                    Lobby.this.startActivity(new Intent(
                            getApplicationContext(), MainMenu.class).setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
            AppEngineHelper.executeTrigger("hide_banner");
            params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    AppEngineHelper.executeTrigger("show_banner_lobby");
                }
            });
            DialogMaker.showComplexInfoDialogWithIcon(this, params);
        }

        // Assure that at the end the user is not on a interrupted game
        // state
        PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // For back btn and options btn
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For BACK, back() runs but retorno stays false, so super.onKeyDown still receives the
        // event; MENU opens the options and is reported as consumed.
        boolean retorno = false; // Retorno
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            onClickOptions();
            retorno = true;
        }
        return retorno || super.onKeyDown(keyCode, event);
    }

    /*
     * Action called when back btn is called
     */
    private void back() {
        // Options about the Back Button
        mustShowConnectionLost = false;
        // The connection is dropped because the lobby is left. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing MainMenu to the front and removes the activities above it.
        ServerManager.INSTANCE.disconnect();
        finish();
        Lobby.this.startActivity(new Intent(getApplicationContext(),
                MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void onClickOptions() {
        GameSoundsManager.INSTANCE.playAction();
        startActivity(new Intent(this, OptionsActivity.class));
    }

    /**
     * Update the player details shown on the screen
     */
    private void updatePlayerDetails() {
        // Binds the avatar view and its click listener again on every call, then picks the image.
        // A saved Facebook picture URL wins when a Facebook login is saved; otherwise the profile
        // avatar, or a saved picture id, goes through AvatarManager as in setupUserInfo. Any
        // exception is printed and swallowed, which can leave the header partly updated.
        try {
            // Show a change avatar dialog if user click on the avatar
            avatar = (SmartLayoutImageView) findViewById(R.id.playerAvatar);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                        if (!Lobby.this.isFinishing()) {
                            MainMenu.hasButtonClicked();
                            // Registered users get the avatar dialog, and guests are sent to
                            // LoginSelect instead.
                            if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
                                ChangeAvatarManager.showDialog(Lobby.this, new IChangeAvatarCallBack() {
                                    @Override
                                    public void onError(String message) {
                                        ChangeAvatarManager.close();
                                        showAlertDialog(getResources().getString(R.string.title_error),
                                                message);
                                    }

                                    @Override
                                    public void onCancel() {
                                        GameSoundsManager.INSTANCE.playAction();
                                        ChangeAvatarManager.close();
                                    }

                                    @Override
                                    public void onAvatarChanged(String avatarUrl) {
                                        // A null or empty URL keeps the previous profile avatar,
                                        // but the header is still refreshed and the success dialog
                                        // is still shown.
                                        if (avatarUrl != null && !avatarUrl.isEmpty()) {
                                            PlayerProfile.INSTANCE.setAvatar(avatarUrl);
                                        }
                                        updatePlayerDetails();
                                        ChangeAvatarManager.close();
                                        showAlertDialog(
                                                getResources().getString(com.lormeren.smartads.R.string.success),
                                                getResources().getString(R.string.success_change_avatar));
                                    }

                                    @Override
                                    public void onShow() {
                                        AppEngineHelper.executeTrigger("hide_banner");
                                    }

                                    @Override
                                    public void onDismiss() {
                                        AppEngineHelper.executeTrigger("show_banner_lobby");
                                    }
                                });
                            } else {
                                startActivity(new Intent(getApplicationContext(), LoginSelect.class));
                            }
                            MainMenu.hasButtonReleased(Lobby.this);
                        }
                    }
                }
            });

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            avatar.setScaleType(ScaleType.CENTER_CROP);
            // Both conditions are needed: the Facebook login must be saved and the
            // "fbUserPictureUrl" key must exist before the stored URL is loaded.
            if (LoginSavedManager.INSTANCE.hasLoginFacebook(this) && prefs.contains("fbUserPictureUrl")) {
                avatar.setImageUrl(prefs.getString("fbUserPictureUrl",""));
            } else if (PlayerProfile.INSTANCE.getAvatar().isEmpty()) {
                if (prefs.contains(AvatarManager.SHARED_PREFS_USER_PICTURE_ID)) {
                    String pictureIdFacebook = prefs.getString(AvatarManager.SHARED_PREFS_USER_PICTURE_ID, "");
                    if (!pictureIdFacebook.isEmpty()) {
                        int idUserResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(pictureIdFacebook);
                        // A non-negative id is a local drawable; a negative id means the saved
                        // value is loaded as an image URL instead.
                        if (idUserResource >= 0) {
                            avatar.setImageResource(idUserResource);
                        } else if (idUserResource < 0) {
                            avatar.setImageUrl(pictureIdFacebook);
                        }
                    }
                }
            } else {
                int idUserResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
                if (idUserResource >= 0) {
                    avatar.setImageResource(idUserResource);
                } else if (idUserResource < 0) {
                    avatar.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
                }
            }
            // Show the player name and account type
            updatePlayerLoggedInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Based on the logged player info this method should activate the
     * appropriated field on the UI to show if the user is a guest or a
     * registered player.
     */
    private void updatePlayerLoggedInfo() {
        // Switches the header between the registered layout (player nick, account type, VIP or
        // basic background) and the guest layout (guest nick, login button, regular background).
        // It then writes the username into whichever nick view was chosen.
        SmartLayoutTextView accountType = (SmartLayoutTextView) findViewById(R.id.accountType);

        View tvUsername;
        if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
            tvUsername = findViewById(R.id.playerNick);
            View tvGuestNick = findViewById(R.id.guestNick);
            tvGuestNick.setVisibility(View.GONE);

            loginOrSignUp.setVisibility(View.GONE);
            accountType.setVisibility(View.VISIBLE);
            // Ads are torn down for VIP players and initialized for others. This runs on every
            // header refresh, which includes each resume and each "profile" command.
            if (PlayerProfile.INSTANCE.isVip()) {
                SmartAdsHelper.destroy();
            } else {
                SmartAdsHelper.initialize(appEngineHelper);
            }
            // The billing layer is told the current VIP status each time the header is refreshed
            // for a registered player.
            BillingManager.registerPlayerVipStatus(getApplicationContext(), PlayerProfile.INSTANCE.isVip());
            if (PlayerProfile.INSTANCE.isVip()) {
                findViewById(R.id.headerContent).setBackgroundResource(
                        R.drawable.lobby_multi_playerinfo_vip_bkg);
                accountType.setText(getString(R.string.vip));
                accountType.setTextColor(getResources().getColor(R.color.color_brown));
            } else {
                findViewById(R.id.headerContent).setBackgroundResource(
                        R.drawable.lobby_multi_playerinfo_basic_bkg);
                accountType.setText(getString(R.string.basic_type));
                accountType.setTextColor(getResources().getColor(R.color.color_grey));
            }
        } else { // Player is guest
            findViewById(R.id.headerContent).setBackgroundResource(
                    R.drawable.lobby_multi_playerinfo_regular_bkg);
            tvUsername = findViewById(R.id.guestNick);
            View tvPlayerNick = findViewById(R.id.playerNick);
            tvPlayerNick.setVisibility(View.GONE);
            findViewById(R.id.accountType).setVisibility(View.GONE);

            loginOrSignUp.setEnabled(true);
            loginOrSignUp.setVisibility(View.VISIBLE);
            accountType.setVisibility(View.GONE);
        }

        ((TextView) tvUsername).setText(PlayerProfile.INSTANCE.getUsername());

        // Show a change name dialog if user click on player name
        View viewPlayerNick = findViewById(R.id.headerContent);
        // Tapping anywhere on the header opens the username change for registered players and
        // LoginSelect for guests, hiding the banner while the rename dialog is open.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
                            AppEngineHelper.executeTrigger("hide_banner");
                            ChangeNameManager.changeUsername(Lobby.this, new DialogInterface.OnDismissListener() {
                                @Override public void onDismiss(DialogInterface dialog) {
                                    AppEngineHelper.executeTrigger("show_banner_lobby");
                                }
                            });
                        } else {
                            startActivity(new Intent(getApplicationContext(), LoginSelect.class));
                        }
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        };
        viewPlayerNick.setOnClickListener(clickListener);
    }

    /**
     * Setup the buttons that was added in the UI
     */
    public void setupButtons() {
        // Back Button on Header
        ButtonEffectHelper.addAlphaOnButtonPressed((ImageButton)findViewById(R.id.imageButtonBack));

        btn2Players = (ImageButton) findViewById(R.id.btn2Players);
        ButtonEffectHelper.addAlphaOnButtonPressed(btn2Players);
        btn2Players.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        GameSoundsManager.INSTANCE.playAction();
                        // numPlayers must be set before playNow, which reads it for the request
                        // payload and again when the request is cancelled.
                        numPlayers = 2;
                        playNow();
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        });

        btn4Players = (ImageButton) findViewById(R.id.btn4Players);
        ButtonEffectHelper.addAlphaOnButtonPressed(btn4Players);
        btn4Players.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        GameSoundsManager.INSTANCE.playAction();
                        // Same flow as the 2-player button, with numPlayers set to 4.
                        numPlayers = 4;
                        playNow();
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        });

        btnInviteFriends = (ImageButton) findViewById(R.id.btnInviteFriends);
        ButtonEffectHelper.addAlphaOnButtonPressed(btnInviteFriends);
        btnInviteFriends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isRequestedNewWindow(Lobby.this)) {
                    if (!Lobby.this.isFinishing()) {
                        MainMenu.hasButtonClicked();
                        // The banner stays hidden while the share dialog is open; the Runnable
                        // passed to showShareDialog restores it.
                        AppEngineHelper.executeTrigger("hide_banner");
                        ShareDialog dialog = new ShareDialog(Lobby.this);
                        dialog.showShareDialog(new Runnable() {
                            @Override public void run() {
                                AppEngineHelper.executeTrigger("show_banner_lobby");
                            }
                        }, 0);
                        MainMenu.hasButtonReleased(Lobby.this);
                    }
                }
            }
        });
    }

    /**
     * This method checks the limitations the player could have.
     */
    private void checkVipLimitations() {
        // Only vip players join ranked matches
        if (PlayerProfile.INSTANCE.isVip()) {
            this.isRanked = true;
        } else {
            this.isRanked = false;
        }
    }

    /**
     * The text update is posted to the UI thread because it is called from onCommandReceived and
     * views may only be changed on the main thread.
     */
    private void updateGameInfo(final GameInfoData gameInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textViewNumberOnlinePlayers != null) {
                    textViewNumberOnlinePlayers.setText(String.valueOf(gameInfo.getNumberOfPlayers()));
                }
            }
        });
    }

    /**
     * This method start a multiplayer match using the user current values
     */
    public void playNow() {
        String moduleName;
        if (isRanked) {
            moduleName = numPlayers + "|RANKED";
        } else {
            moduleName = numPlayers + "|NOT_RANKED";
        }

        // The checks run in a fixed order: server connection, then first-time tutorial, then play
        // blocks, and only then the request itself. Each earlier check that fails returns or shows
        // a dialog without sending anything.
        GameSoundsManager.INSTANCE.playAction();

        // When not connected it disconnects and reuses onConnectionLost with a null event, which
        // shows the error dialog only if mustShowConnectionLost is set.
        if (!ServerManager.INSTANCE.isConnected()) {
            ServerManager.INSTANCE.disconnect();
            onConnectionLost(null);
            return;
        }

        // On a first visit the tutorial is shown instead of a request; onResume runs playNow again
        // through mustStartPlayNow after it returns.
        if (TrancaTutorialManager.INSTANCE.mustShowTutorial(getApplicationContext())) {
            showTutorial();
            return;
        }

        // Block state is recomputed on every press, so the remaining time shown is current.
        checkPlayerBlockedConditions();

        if (isPlayerBlocked) {
            // The message joins the block reason, the remaining-time label and the time from
            // getBlockedRemainingTime, such as "01:02:05" for 3725 seconds.
            showAlertDialog(getString(R.string.text_view_title_blocked), blockedReason + getString(R.string.text_view_remaining_time) + " " + getBlockedRemainingTime());
        } else {
            // While a request is pending the state is STATE_ENTERING_ROOM and a press does
            // nothing, so a second request cannot be sent on top of the first.
            if (state == STATE_ON_LOBBY) {
                if (isRanked) {
                    PlayNowRankedData data = new PlayNowRankedData();
                    data.setPlayerId(PlayerProfile.INSTANCE.getId());
                    data.setNumPlayers(numPlayers);

                    // Sending the command
                    ServerManager.INSTANCE.sendCommand("playNowRanked", jSonConverter.toJson(data));
                } else {
                    PlayNowData data = new PlayNowData();
                    data.setPlayerId(PlayerProfile.INSTANCE.getId());
                    data.setNumPlayers(numPlayers);

                    // Sending the command
                    ServerManager.INSTANCE.sendCommand("playNow", jSonConverter.toJson(data));
                }

                // The state changes only after the command is sent. Cancelling the loading dialog
                // sends the matching cancel command with the same player id and table size and
                // returns the state to the lobby.
                state = STATE_ENTERING_ROOM;
                AppEngineHelper.executeTrigger("hide_banner");
                DialogMaker.showLoading(this, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                GameSoundsManager.INSTANCE.playAction();
                                // Cancel the request to play.
                                CancelPlayNowRankedData data = new CancelPlayNowRankedData();
                                data.setPlayerId(PlayerProfile.INSTANCE.getId());
                                data.setNumPlayers(numPlayers);

                                if (isRanked) {
                                    // Sending the command
                                    ServerManager.INSTANCE.sendCommand("cancelPlayNowRanked", jSonConverter.toJson(data));
                                } else {
                                    // Sending the command
                                    ServerManager.INSTANCE.sendCommand("cancelPlayNow", jSonConverter.toJson(data));
                                }

                                state = STATE_ON_LOBBY;
                                AppEngineHelper.executeTrigger("show_banner_lobby");
                            }
                        }, null);
            }
        }
    }

    /**
     * Records the tutorial as shown and starts it for a result under TUTORIAL_REQUEST_CODE.
     */
    private void showTutorial() {
        TrancaTutorialManager.INSTANCE.registerTutorialShown(getApplicationContext());
        startActivityForResult(new Intent(Lobby.this, TrancaTutorial.class), TUTORIAL_REQUEST_CODE);
    }

    private void checkPlayerBlockedConditions() {
        isPlayerBlocked = false;
        // The block fields are examined in order until one of them is still active, and that one
        // sets the reason.
        if (PlayerProfile.INSTANCE.getBlockedToPlayUntil() > 0) {
            // The block value is treated as a duration in seconds measured from when the block
            // command was received. For example, blocked for 600 s, received at second 1000 and
            // now at second 1250 gives 600 - 250 = 350 s remaining.
            remainingBlockedTime = (PlayerProfile.INSTANCE.getBlockedToPlayUntil() - (System.currentTimeMillis() / 1000 - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand()));
            if (remainingBlockedTime > 0) {
                isPlayerBlocked = true;
                blockedReason = getString(R.string.text_view_user_blocked);
            }
        }
        // Checked only if no earlier block is active, so when several apply, the reason and time
        // come from the first one in order.
        if (!isPlayerBlocked && PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() > 0) {
            remainingBlockedTime = (PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() - (System.currentTimeMillis() / 1000 - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand()));
            if (remainingBlockedTime > 0) {
                isPlayerBlocked = true;
                blockedReason = getString(R.string.text_view_user_blocked_ranked_game);
            }

        }
        if (!isPlayerBlocked && PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() > 0) {
            remainingBlockedTime = (PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() - (System.currentTimeMillis() / 1000 - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand()));
            if (remainingBlockedTime > 0) {
                isPlayerBlocked = true;
                blockedReason = getString(R.string.text_view_user_blocked_surrended);
            }
        }
    }

    /**
     * Turns remainingBlockedTime in seconds into "HH:MM:SS". For 3725: minutes = 62 and seconds =
     * 5, then, since 62 >= 60, hours = 1 and minutes = 2, giving "01:02:05". Hours are not capped
     * and are padded to at least two digits.
     */
    private String getBlockedRemainingTime() {
        long time = remainingBlockedTime;
        int minutes = ((int) time / 60);
        int seconds = ((int) (time - (minutes * 60)));
        int hours = 0;
        if (minutes >= 60) {
            hours = (minutes / 60);
            minutes = (minutes - (hours * 60));
        }

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Shows a titled message with one OK button; the banner is hidden while it is visible, and
     * dismissing it plays the action sound and restores the lobby banner.
     */
    public void showAlertDialog(String title, String message) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put(DialogMaker.Values.TITLE, title);
        params.put(DialogMaker.Values.TEXT_INFO, message);
        params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
        params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                GameSoundsManager.INSTANCE.playAction();
                AppEngineHelper.executeTrigger("show_banner_lobby");
            }
        });
        params.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {
                AppEngineHelper.executeTrigger("hide_banner");
            }
        });
        DialogMaker.showComplexInfoDialogWithIcon(this, params);
    }

    /*--------------------------------------------------------------------------
     * Receiving commands from ServerManager
     *--------------------------------------------------------------------------
     */
    @Override
    public void onCommandReceived(BaseEvent event) {
        // Every command carries its payload as the "cmdData" UTF string inside the "params"
        // SFSObject, and its name in "cmd", which the chain below compares against each known
        // command.
        final String cmdData = ((SFSObject) event.getArguments().get("params")).getUtfString("cmdData");
        if (event.getArguments().get("cmd").equals("playNowRanked")) {
            // The ranked acknowledgement changes the loading text only when a dialog is open; the
            // unranked one sets it unconditionally.
            if (DialogMaker.getDialog() != null) {
                DialogMaker.setSimpleLoadingMessage(getString(R.string.text_view_waiting_for_players));
            }
        } else if (event.getArguments().get("cmd").equals("playNow")) {
            DialogMaker.setSimpleLoadingMessage(getString(R.string.text_view_waiting_for_players));
        } else if (event.getArguments().get("cmd").equals("connectMatch")) {
            // A match was found: the loading dialog closes, ServerManager is pointed at the match
            // room, and its connection callback and queued commands are cleared before the game
            // activity takes over.
            ConnectMatchData data = jSonConverter.fromJson(cmdData, ConnectMatchData.class);
            DialogMaker.closeDialog();

            ServerManager.INSTANCE.setCurrentRoomName(data.getMatchRoomName());
            ServerManager.INSTANCE.clearConnectionCallBack();
            ServerManager.INSTANCE.clearCommandQueue();
            PlayerProfile.INSTANCE.setCurrentInterruptedGame(Lobby.trancaType);
            TrancaGameManager.gameMode = TrancaGameManager.MODE_MULTIPLAYER;

            // The counter is incremented before it is read, so the reported match_count includes
            // this match.
            preferencesManager.incrementMultiplayerMatchCount();
            int matchCount = preferencesManager.getMultiplayerMatchCount();

            // These attributes go with the match-start ad; a 4-player table, for example, reports
            // table_type "4 players". The game starts only when getMatchStartCallback sees the
            // banner closed.
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("table_type", numPlayers + " players");
            attributes.put("match_count", String.valueOf(matchCount));
            attributes.put("game_mode", "multiplayer");

            // Execute multiplayer -> ad must show and game must start at ad closed
            SmartAdsHelper.executeMatchStartMultiPlayer(appEngineHelper, getMatchStartCallback(), attributes);
        } else if (event.getArguments().get("cmd").equals("connectServer")) {
            // The server is redirecting the player: the new host is stored in the games info that
            // reconnect passes to ServerManager.connect. The flag is cleared so the disconnect
            // stays silent, and reconnect sets it again just before connecting.
            ConnectServerData data = jSonConverter.fromJson(
                    cmdData, ConnectServerData.class);

            PlayerProfile.INSTANCE.getGamesInfo().setServerHost(data.getHostName());

            mustShowConnectionLost = false;
            ServerManager.INSTANCE.disconnect();
            reconnect();
            DialogMaker.showSimpleLoading(this, null, false, null);

        } else if (event.getArguments().get("cmd").equals("connectLobby")) {
            DialogMaker.closeDialog();
        } else if (event.getArguments().get("cmd").equals("player")) {
            PlayerData data = jSonConverter.fromJson(cmdData, PlayerData.class);
            // The player payload is loaded into PlayerProfile without refreshing the header; only
            // a "profile" command triggers a header refresh.
            PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), data);
        } else if (event.getArguments().get("cmd").equals("profile")) {
            ProfileData data = jSonConverter.fromJson(cmdData, ProfileData.class);
            PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(),data);

            updatePlayerDetails();
        } else if (event.getArguments().get("cmd").equals("gameInfo")) {
            GameInfoData data = jSonConverter.fromJson(cmdData, GameInfoData.class);
            updateGameInfo(data);
        } else if (event.getArguments().get("cmd").equals("cancelOpenToStart")) {
            // The server cancelled the table being opened: the dialog closes, the state resets,
            // and a new request is sent at once with the same table size and ranked setting.
            DialogMaker.closeDialog();
            state = STATE_ON_LOBBY;
            playNow();
        } else if (event.getArguments().get("cmd").equals("error")) {
            // An error only matters while a table request is pending; it closes the loading dialog
            // and allows a new request.
            if (state == STATE_ENTERING_ROOM) {
                DialogMaker.closeDialog();
                state = STATE_ON_LOBBY;
            }
        }
    }

    /**
     * Queued commands are ignored in the lobby.
     */
    @Override public void onCommandReceivedOnQueue(BaseEvent event) {}

    /**
     * This method starts a multiplayer match
     */
    private void startMultiplayerMatch() {
        // Called only from the match-start ad callback, after the banner has closed.
        startActivity(new Intent(this, Tranca.class));
    }

    @Override
    public void onConnectionLost(BaseEvent event) {
        // The event is not read, which is why playNow can pass null. OK finishes the lobby and
        // reopens GameServerConnection with FLAG_ACTIVITY_CLEAR_TOP.
        if (mustShowConnectionLost) {
            GameSoundsManager.INSTANCE.playWarning();
            HashMap<Object, Object> params = new HashMap<>();
            params.put(DialogMaker.Values.TITLE, R.string.communication_error);
            params.put(DialogMaker.Values.TEXT_INFO, R.string.error_server);
            params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
            params.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            GameServerConnection.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
            AppEngineHelper.executeTrigger("hide_banner");
            params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    AppEngineHelper.executeTrigger("show_banner_lobby");
                }
            });
            DialogMaker.showComplexInfoDialogWithIcon(Lobby.this, params);
        }
    }

    private void reconnect() {
        // Connects again after a 500 ms delay on the Timer's own thread, using the games info that
        // now holds the new host. Cancelling the timer inside the task ends its thread after this
        // single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mustShowConnectionLost = true;
                ServerManager.INSTANCE.connect(getApplicationContext(),
                        PlayerProfile.INSTANCE.getGamesInfo(),
                        PlayerProfile.INSTANCE.getPlatformUserId());
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Only onBannerClosed is overridden, so the multiplayer match starts when the match-start ad's
     * banner closes.
     */
    private ISmartAdsEventTypeCallback getMatchStartCallback() {
        return new ISmartAdsEventTypeCallback() {

            @Override
            public void onBannerClosed() {
                startMultiplayerMatch();
            }
        };
    }
}
