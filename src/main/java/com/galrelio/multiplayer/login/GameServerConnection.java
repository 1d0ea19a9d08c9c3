/*
 * Shows a looping loading animation while it takes a logged-in player onto the multiplayer game
 * server. On resume it fetches games info over REST and stores the server info in PlayerProfile.
 * It then connects through ServerManager, with this activity registered as the callback. Server
 * commands set received-flags. Once player data has arrived together with either lobby or match
 * data, the activity opens the lobby or, after an ad step, the game. A connectServer command swaps
 * the host and reconnects after 500 ms. Login and connection errors show a dialog that finishes
 * the activity.
 */
package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.tranca.model.TrancaType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.animation.SpriteAnimation;
import com.galrelio.animation.SpriteEntity;
import com.galrelio.animation.SpriteView;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.help.OptionsActivity;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.Lobby;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectMatchData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.GamesInfoRequest;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.response.GamesInfoResponseData;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.tranca.R;
import com.galrelio.tranca.Tranca;
import com.galrelio.tranca.TrancaGameManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

public class GameServerConnection extends AppCompatActivity implements IServerConnectionCallBack {

	private static final String CONNECTION_TYPE_NO_CONNECTION = "NoConnection";
	private static final String CONNECTION_TYPE_WWAN = "3gOrEdgeConnection";
	private static final String CONNECTION_TYPE_WIFI = "WifiConnection";
	public Typeface font;
	private TrancaType currentType;
	/**
	 * True only while a connect attempt is pending; onConnectionFailed shows its dialog only when
	 * this is set. It is cleared on error, on redirect, and when the lobby or match starts.
	 */
	private boolean isTryingToConnect;
	private ConnectivityManager connectivityManager;
	/**
	 * Set by onLogin; onLoginError shows its dialog only while this is still false.
	 */
	private boolean isLoginSuccessful;
	/**
	 * Holds one of the three CONNECTION_TYPE strings, computed once in onCreate.
	 */
	private String connectionType;
	/**
	 * The three received-flags are reset on every resume; the lobby needs player and lobby data,
	 * and the match needs player and match data, in any order of arrival.
	 */
	private boolean isPlayerReceived;
	private boolean isConnectLobbyReceived;
	private boolean isConnectMatchReceived;
	private AppEngineHelper appEngineHelper;
	/**
	 * One Gson instance shared by all instances for every JSON parse in this class.
	 */
	private static final Gson gson = new GsonBuilder().create();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_simple_loading);

		Bitmap bmFrameSimpleLoading = BitmapFactory.decodeResource(getResources(), R.drawable.thinking);

		SpriteEntity entitySimpleLoading = new SpriteEntity();
		entitySimpleLoading.setBitmap(bmFrameSimpleLoading);
		// The thinking sheet is read as 4 frames in 1 row of 4 columns, cycled every 500 ms in all
		// and looped.
		entitySimpleLoading.setColumns(4);
		entitySimpleLoading.setLines(1);
		entitySimpleLoading.setTotalBitmapFrames(4);
		entitySimpleLoading.setTotalDuration(500);

		SpriteAnimation animationSimpleLoading = new SpriteAnimation(
			new SpriteEntity[] { entitySimpleLoading });
		animationSimpleLoading.setLoop(true);

		// The view is sized to exactly one tile of the sheet, so only one frame shows at a time.
		LinearLayout.LayoutParams simpleLoadingLayout = new LinearLayout.LayoutParams(
			entitySimpleLoading.getTileWidth(), entitySimpleLoading.getTileHeight());

		SpriteView spriteViewSimpleLoading = (SpriteView) findViewById(R.id.spriteViewSimpleLoading);
		spriteViewSimpleLoading.setLayoutParams(simpleLoadingLayout);
		spriteViewSimpleLoading.setAnimation(animationSimpleLoading);
		animationSimpleLoading.startAnimation();

		View simpleLoadingLayoutMain = findViewById(R.id.relativeLayoutDialogSimpleLoading);
		simpleLoadingLayoutMain.setBackgroundResource(R.drawable.login_bkg);

		View connectionLayoutMain = findViewById(R.id.relativeLayoutSecondary);
		connectionLayoutMain.setBackgroundResource(R.drawable.background_tiled_cards);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");

		//verifica o tipo de conexao
		connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without a ConnectivityManager the type query cannot run, so NoConnection is recorded
		// directly.
		if (connectivityManager == null) {
			connectionType = CONNECTION_TYPE_NO_CONNECTION;
		} else {
			connectionType = getConnectionType();
		}

		// Both branches set TRANCA, and tryToConnectToServer sets the same value again before
		// connecting.
		if(!PlayerProfile.INSTANCE.isVip()){
			currentType = TrancaType.TRANCA;
		} else {
			currentType = TrancaType.TRANCA;
		}

		ImmersiveUtil.hideSystemUI(getWindow());

		appEngineHelper = new AppEngineHelper(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The system bars can reappear when focus is lost, so immersive mode is reapplied each
		// time focus returns.
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(PlayerProfile.INSTANCE.isLogged()) {
			// The callback is registered and the flags are reset before the REST request, so
			// server events from the connect that follows reach a clean state in this activity.
			ServerManager.INSTANCE.setConnectionCallBack(this);

			isPlayerReceived = false;
			isConnectLobbyReceived = false;
			isConnectMatchReceived = false;

			isTryingToConnect = false;

			requestGameInfo();
		} else {
			// A player who is not logged in gets a warning; dismissing it drops the server
			// callbacks, disconnects, finishes this screen and returns to MainMenu with CLEAR_TOP.
			GameSoundsManager.INSTANCE.playWarning();
			HashMap<Object, Object> params = new HashMap<>();

			params.put(DialogMaker.Values.TITLE, R.string.login);
			params.put(DialogMaker.Values.TEXT_INFO, R.string.need_to_be_logged);
			params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
			params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GameSoundsManager.INSTANCE.playAction();
					ServerManager.INSTANCE.clearCallBacks();
					ServerManager.INSTANCE.disconnect();
					finish();
					startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});

			DialogMaker.showComplexInfoDialogWithIcon(this, params);

		}
	}

	/**
	 * The connect starts only when the HTTP call succeeds, the body parses and the parsed data
	 * reports success. For example, isSuccess true with malformed JSON leaves the data null, so
	 * showError stays true. The error dialog appears only if PlayerProfile holds no games info
	 * from before; otherwise the failure passes silently and no connect is attempted.
	 */
	private void requestGameInfo() {
		GamesInfoRequest.getGamesInfos(this, PlayerProfile.INSTANCE.getPlatformUserId(), PlayerProfile.INSTANCE.getSiteAuthToken(), new IRestResponse() {
			@Override
			public void onReceive(boolean isSuccess, String responseData) {
				boolean showError = true;
				try {
					if(isSuccess) {

						GamesInfoResponseData gamesInfoResponseData = null;
						try {
							// A parse exception is only logged, which leaves the data null and
							// takes the error path below.
							gamesInfoResponseData = gson.fromJson(responseData, GamesInfoResponseData.class);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(gamesInfoResponseData != null && gamesInfoResponseData.isSuccess()) {
							PlayerProfile.INSTANCE.setGamesInfo(gamesInfoResponseData.getServerInfo());
							tryToConnectToServer();
							showError = false;
						}
					}
					if (showError) {
						if (PlayerProfile.INSTANCE.getGamesInfo() == null) {
							GameSoundsManager.INSTANCE.playWarning();
							HashMap<Object, Object> params = new HashMap<>();

							params.put(DialogMaker.Values.TITLE, R.string.communication_error);
							params.put(DialogMaker.Values.TEXT_INFO, R.string.cant_communicate_server);
							params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
							params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									GameSoundsManager.INSTANCE.playAction();
								}
							});

							DialogMaker.showComplexInfoDialogWithIcon(GameServerConnection.this, params);
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and opens MainMenu, then still passes the key to the
		// superclass; Menu opens the options screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			GameSoundsManager.INSTANCE.playAction();
			Intent optionsIntent = new Intent(this, OptionsActivity.class);
			startActivity(optionsIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void tryToConnectToServer() {


		// The game type and the static Lobby and TrancaGameManager fields are set before
		// connecting, because the lobby and game screens read them from there.
		currentType = TrancaType.TRANCA;

		GameSoundsManager.INSTANCE.playAction();
		Lobby.trancaType = this.currentType;
		Lobby.trancaTypeName = TrancaType.getName(this.currentType);

		// Both flags are set before connect, so any failure or login-error callback it triggers is
		// reported.
		isTryingToConnect=true;
		isLoginSuccessful=false;

		TrancaGameManager.trancaType = TrancaGameManager.TRANCA;
		ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(), PlayerProfile.INSTANCE.getPlatformUserId());


	}

	/**
	 * Used for login and connection errors; dismissing the dialog finishes this activity.
	 */
	public void showAlertDialog(String title,String message){
		GameSoundsManager.INSTANCE.playWarning();
		HashMap<Object, Object> params = new HashMap<>();

		params.put(DialogMaker.Values.TITLE, title);
		params.put(DialogMaker.Values.TEXT_INFO, message);
		params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GameSoundsManager.INSTANCE.playAction();
				finish();
			}
		});

		DialogMaker.showComplexInfoDialogWithIcon(this, params);
	}

	/**
	 * Returns true when the lobby was opened, which lets the player-data branch skip the match
	 * check. Unlike startMatchCheck, it leaves the ServerManager callbacks registered.
	 */
	private boolean startLobbyCheck() {
		if(isPlayerReceived && isConnectLobbyReceived) {
			isTryingToConnect = false;
			startActivity(new Intent(getApplicationContext(), Lobby.class));
			return true;
		}

		return false;
	}

	/**
	 * The callbacks are cleared and multiplayer mode is set first; the game itself starts only
	 * when the ad helper calls onBannerClosed.
	 */
	private boolean startMatchCheck() {
		if(isPlayerReceived && isConnectMatchReceived) {
			isTryingToConnect = false;
			ServerManager.INSTANCE.clearCallBacks();
			TrancaGameManager.gameMode = TrancaGameManager.MODE_MULTIPLAYER;

			ISmartAdsEventTypeCallback callback = new ISmartAdsEventTypeCallback() {
				@Override
				public void onBannerClosed() {
					startGame();
				}
			};

			SmartAdsHelper.executeMatchReconnectMultiPlayer(appEngineHelper, callback);
			return true;
		}

		return false;
	}

	private void startGame() {
		startActivity(new Intent(this, Tranca.class));
	}

	@Override
	public void onConnectionFailed(BaseEvent event) {
		// Server callbacks may arrive off the UI thread, and showing a dialog needs the UI thread.
		// Clearing isTryingToConnect first means repeated failure events produce one dialog.
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					if(isTryingToConnect){
						isTryingToConnect=false;
						showAlertDialog(GameServerConnection.this.getResources().getString(R.string.title_error),GameServerConnection.this.getResources().getString(R.string.error_server));
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onConnectionLost(BaseEvent event) {
	}

	@Override
	public void onLogin(BaseEvent event) {
		isLoginSuccessful = true;
	}

	@Override
	public void onLoginError(BaseEvent event) {
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					if(!isLoginSuccessful){
						isTryingToConnect = false;
						showAlertDialog(GameServerConnection.this.getString(R.string.title_error), GameServerConnection.this.getString(R.string.text_view_couldnt_login));
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void reconnect() {
		// One-shot timer: after 500 ms it re-arms the flags and connects again from the timer
		// thread. It then cancels the timer so its thread ends.
		final Timer timer=new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				isTryingToConnect=true;
				isLoginSuccessful=false;
				ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(), PlayerProfile.INSTANCE.getPlatformUserId());
				timer.cancel();
			}
		},500);

	}

	@Override
	public void onCommandReceived(BaseEvent event) {
		// Every command carries its JSON payload as the "cmdData" string inside the "params"
		// SFSObject; the "cmd" argument selects which model it is parsed into.
		String commandData = ((SFSObject)event.getArguments().get("params")).getUtfString("cmdData");
		if(event.getArguments().get("cmd").equals("connectLobby")){
			ConnectLobbyData connectLobbyData = gson.fromJson(commandData, ConnectLobbyData.class);
			// The room name is saved in ServerManager before the check, so the lobby screen
			// started by startLobbyCheck can read it.
			ServerManager.INSTANCE.setCurrentRoomName(connectLobbyData.getLobbyName());
			isConnectLobbyReceived = true;
			startLobbyCheck();

		} else if(event.getArguments().get("cmd").equals("connectMatch")){
			ConnectMatchData connectMatchData = gson.fromJson(commandData, ConnectMatchData.class);
			ServerManager.INSTANCE.setCurrentRoomName(connectMatchData.getMatchRoomName());
			isConnectMatchReceived = true;
			startMatchCheck();

		} else if(event.getArguments().get("cmd").equals("connectServer")){
			// the server points to another host: switch to it and connect again
			ConnectServerData connectServerData = gson.fromJson(commandData, ConnectServerData.class);
			// The new host is written into the stored games info, which is what reconnect passes
			// to ServerManager.connect.
			PlayerProfile.INSTANCE.getGamesInfo().setServerHost(connectServerData.getHostName());
			// Cleared before disconnecting, so onConnectionFailed stays silent until reconnect
			// sets the flag again 500 ms later.
			isTryingToConnect = false;
			ServerManager.INSTANCE.disconnect();
			reconnect();
		} else if(event.getArguments().get("cmd").equals("player")){
			PlayerData playerData = new PlayerData();
			playerData = gson.fromJson(commandData, PlayerData.class);
			PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);

			isPlayerReceived = true;

			// Player data may arrive after the lobby or match data, so both checks run here, with
			// the lobby tried first.
			if(!startLobbyCheck()) {
				startMatchCheck();
			}
		} else if(event.getArguments().get("cmd").equals("profile")) {
			ProfileData profileData = new ProfileData();
			profileData = gson.fromJson(commandData, ProfileData.class);
			// Profile data only updates PlayerProfile and plays no part in the lobby or match
			// start conditions.
			PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), profileData);
		}
	}

	/**
	 * Mobile maps to WWAN and Wi-Fi maps to Wifi. Any other network type falls through to
	 * NoConnection. With no active network, getActiveNetworkInfo returns null and the exception is
	 * caught, which also yields NoConnection.
	 */
	private String getConnectionType(){
		try{

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			int networkType = networkInfo.getType();

			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				return CONNECTION_TYPE_WWAN;
			} else if (networkType == ConnectivityManager.TYPE_WIFI) {
				return CONNECTION_TYPE_WIFI;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return CONNECTION_TYPE_NO_CONNECTION;
	}

}
