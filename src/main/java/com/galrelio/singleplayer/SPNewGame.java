/*
 * Lobby screen for single-player matches that wires buttons for going back, stats, leaderboards,
 * inviting friends, options, and starting two- or four-player games. Each click handler first
 * checks MainMenu.isRequestedNewWindow and isFinishing, then wraps its work between
 * MainMenu.hasButtonClicked and hasButtonReleased. A match-start button clears the saved game,
 * stores the player count, bumps a persisted match counter and passes attributes to
 * SmartAdsHelper.executeMatchStartSinglePlayer. The game itself opens only when that call's
 * callback reaches onBannerClosed, which runs goToGame. Lifecycle callbacks reset the
 * requested-window flag and reapply immersive mode.
 */
package com.galrelio.singleplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.lormeren.playgames.GooglePlayGames;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.menu.StatsTrancaActivity;
import com.galrelio.persistence.PreferencesManager;
import com.galrelio.share.ShareDialog;
import com.galrelio.tranca.PreferenceRules;
import com.galrelio.tranca.R;
import com.galrelio.tranca.Tranca;
import com.galrelio.tranca.TrancaGameManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.tranca.tutorial.TrancaTutorial;
import com.galrelio.tranca.tutorial.TrancaTutorialManager;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

public class SPNewGame extends FragmentActivity {
	
	/**
	 * Assigned near the end of onCreate; the play handlers read it only on a click, which comes
	 * after onCreate has returned.
	 */
	private AppEngineHelper appEngineHelper;
	private PreferencesManager preferencesManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sp_new_game);
		// Created before the handlers that increment and read the match counter through it.
		preferencesManager = new PreferencesManager(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
					
		View backButton = findViewById(R.id.imageButtonBack);
		ButtonEffectHelper.addAlphaOnButtonPressed(backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
	   		public void onClick(View v) {

				// Skips the click while another window is already requested or this screen is
				// closing, which keeps a double tap from acting twice.
				if(!MainMenu.isRequestedNewWindow(SPNewGame.this) && !isFinishing()) {
					MainMenu.hasButtonClicked();

	   				back();
	   				
	   				MainMenu.hasButtonReleased(SPNewGame.this);
				}
         	}			
		});
		
		View statsButton = findViewById(R.id.buttonStats);
		ButtonEffectHelper.addAlphaOnButtonPressed(statsButton);
		statsButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
	   		public void onClick(View v) {

				if(!MainMenu.isRequestedNewWindow(SPNewGame.this) && !isFinishing()) {
					MainMenu.hasButtonClicked();
	   				
					GameSoundsManager.INSTANCE.playAction();
					
	    			Intent intent = new Intent(SPNewGame.this, StatsTrancaActivity.class);		
	    			startActivity(intent);
	    			
	    			MainMenu.hasButtonReleased(SPNewGame.this);
				}
         	}			
		});
		
		View leaderboardsButton = findViewById(R.id.buttonLeaderboards);
		
		// Leaderboards exist only on Play Store builds; on other builds the button is hidden and
		// gets no listener.
		if(StoresConfigs.instance().isPlaystoreBuild()){
			ButtonEffectHelper.addAlphaOnButtonPressed(leaderboardsButton);
			leaderboardsButton.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {

					if(!MainMenu.isRequestedNewWindow(SPNewGame.this) && !isFinishing()) {
						MainMenu.hasButtonClicked();
						
						GameSoundsManager.INSTANCE.playAction();
		    			
		    			// After an explicit sign-out the player must sign in again, and the
		    			// leaderboards appear only from onSuccess; a failed sign-in shows nothing.
		    			if(GooglePlayGames.instance().playerExplicitySignedOut()){

		    				GooglePlayGames.instance().signIn(SPNewGame.this, new GooglePlayGames.ConnectCallback() {
								
								@Override
								public void onSuccess() {
									GooglePlayGames.instance().showLeaderboards(SPNewGame.this);
								}
								
								@Override
								public void onFailed(int i) {
								}
							});
	    					
	    				}else{
	    					GooglePlayGames.instance().showLeaderboards(SPNewGame.this);
	    				}
		    			
		    			MainMenu.hasButtonReleased(SPNewGame.this);
					}
	         	}			
			});
		}else{
			leaderboardsButton.setVisibility(View.GONE);
		}
		
		View inviteFriendsButton = findViewById(R.id.buttonInviteFriends);
		ButtonEffectHelper.addAlphaOnButtonPressed(inviteFriendsButton);
		inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
	   		public void onClick(View v) {

				if(!MainMenu.isRequestedNewWindow(SPNewGame.this) && !isFinishing()) {
					MainMenu.hasButtonClicked();
	   				
	   				// The banner is hidden while the share dialog is open; the Runnable handed to
	   				// ShareDialog fires the lobby-banner trigger when the dialog calls it.
	   				AppEngineHelper.executeTrigger("hide_banner");
	   				
	   		    	ShareDialog shareDialog = new ShareDialog(SPNewGame.this);
	   		    	shareDialog.showShareDialog(new Runnable() {
						
						@Override
						public void run() {
	   				        AppEngineHelper.executeTrigger("show_banner_lobby");
						}
					}, 0);
	
	    			MainMenu.hasButtonReleased(SPNewGame.this);
				}
         	}			
		});
		
		View optionsButton = findViewById(R.id.buttonOptions);
		ButtonEffectHelper.addAlphaOnButtonPressed(optionsButton);
		optionsButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
	   		public void onClick(View v) {

				if(!MainMenu.isRequestedNewWindow(SPNewGame.this) && !isFinishing()) {
					MainMenu.hasButtonClicked();
	   				
					GameSoundsManager.INSTANCE.playAction();
					
	    			Intent intent = new Intent(SPNewGame.this, OptionsActivity.class);		
	    			startActivity(intent);
	    			
	    			MainMenu.hasButtonReleased(SPNewGame.this);
				}
         	}			
		});
				
		View playBtn = findViewById(R.id.btn2Players);
		ButtonEffectHelper.addAlphaOnButtonPressed(playBtn);
		playBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
	   		public void onClick(View v) {
				
				if(!MainMenu.isRequestedNewWindow(SPNewGame.this) && !isFinishing()) {
					MainMenu.hasButtonClicked();

					GameSoundsManager.INSTANCE.playAction();
					
					// The saved game is discarded so the new match starts fresh rather than
					// resuming an older one.
					SaveGameManager.clearSavedGame(getApplicationContext());
					
					// The count is stored as a string; the four-player button stores "4" the same
					// way.
					PreferenceRules.setNumPlayers(getApplicationContext(), "2");
				
	    			MainMenu.hasButtonReleased(SPNewGame.this);

					// The counter is incremented before it is read, so a stored count of 4 becomes
					// 5 and is reported as match_count "5".
					preferencesManager.incrementSinglePlayerMatchCount();

					int matchCount = preferencesManager.getSinglePlayerMatchCount();

					HashMap<String, String> attrs = new HashMap<>();
					attrs.put("table_type", "2 players");
					attrs.put("match_count", String.valueOf(matchCount));
					attrs.put("game_mode", "singleplayer");
					// No game is started here; goToGame runs only once the callback's
					// onBannerClosed fires.
					SmartAdsHelper.executeMatchStartSinglePlayer(appEngineHelper, getMatchStartCallback(), attrs);
				}
         	}			
		});
		
		View quatroBtn = findViewById(R.id.btn4Players);
		ButtonEffectHelper.addAlphaOnButtonPressed(quatroBtn);
		quatroBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
	   		public void onClick(View v) {
				
				if(!MainMenu.isRequestedNewWindow(SPNewGame.this) && !isFinishing()) {
					MainMenu.hasButtonClicked();

					GameSoundsManager.INSTANCE.playAction();
					
					SaveGameManager.clearSavedGame(getApplicationContext());
					
					PreferenceRules.setNumPlayers(getApplicationContext(), "4");
									
	    			MainMenu.hasButtonReleased(SPNewGame.this);

					preferencesManager.incrementSinglePlayerMatchCount();

					int matchCount = preferencesManager.getSinglePlayerMatchCount();

					HashMap<String, String> args = new HashMap<>();
					args.put("table_type", "4 players");
					args.put("match_count", String.valueOf(matchCount));
					args.put("game_mode", "singleplayer");
					// Same flow as the two-player button, differing only in the table_type value
					// and the stored count.
					SmartAdsHelper.executeMatchStartSinglePlayer(appEngineHelper, getMatchStartCallback(), args);
				}
         	}			
		});
		
		StoresConfigs.instance().isToUseSmartAds();
		
		// Immersive mode is applied once at creation; onWindowFocusChanged reapplies it later.
		ImmersiveUtil.hideSystemUI(getWindow());
		
		if(StoresConfigs.instance().isPlaystoreBuild()){
			ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	        // Connects only when a network is active and Play Games is not already connected; on
	        // success its popups are anchored to the main layout.
	        if(conMgr != null && conMgr.getActiveNetworkInfo() != null && !GooglePlayGames.instance().isConnected()){
	        	GooglePlayGames.instance().connect(this, new GooglePlayGames.ConnectCallback() {
					
					@Override
					public void onSuccess() {

						GooglePlayGames.instance().setGravityForPopups(true);
						GooglePlayGames.instance().setViewForPopups(findViewById(R.id.mainLayout));
					}
					
					@Override
					public void onFailed(int i) {
						Log.e("teste", "i: " + i);
					}
				});
	        }
		}
		
		// Clears the flag so the guards in the click handlers accept input on this screen.
		MainMenu.setRequestedNewWindow(false);
		appEngineHelper = new AppEngineHelper(this);

		AppEngineHelper.executeTrigger("view_lobby");
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// Whenever the window regains focus, the system bars are hidden again.
    	if(hasFocus)
    		ImmersiveUtil.hideSystemUI(getWindow());
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	MainMenu.setRequestedNewWindow(false);
    }
    
	@Override
	public void onStop() {
		super.onStop();
	}
        
    @Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen clears the flag again and asks for the lobby banner.
		MainMenu.setRequestedNewWindow(false);
		
		SmartAdsHelper.tryToShowStandardBanner("show_banner_lobby");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results go to Facebook and, on Play Store builds, to Play Games, so their sign-in flows
		// can finish here.
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
		
		if(StoresConfigs.instance().isPlaystoreBuild())
			GooglePlayGames.instance().onActivityResult(requestCode, resultCode, data);

		MainMenu.setRequestedNewWindow(false);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key calls back() directly, without the guard used by the on-screen
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	back();

            return true;
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
        	GameSoundsManager.INSTANCE.playAction();
        	Intent it = new Intent(this, OptionsActivity.class);	
        	startActivity(it);
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void back(){

		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainMenu and drops the activities above
		// it; finish() then closes this screen as well.
		Intent it = new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(it);
		finish();
    }
    
    private String createAnalyticsLabel(int numberOfPlayers) {
    	// Joins the player count and the difficulty setting with a pipe, so 4 produces "4|"
    	// followed by the difficulty value.
    	return numberOfPlayers + "|" + PreferenceRules.getDifficult(getApplicationContext());
    }
    
	private void goToGame(){
		
		GameSoundsManager.INSTANCE.playAction();
				
		// Rules and single-player mode are set in static state before Tranca starts.
		TrancaGameManager.setRules(getApplicationContext(), TrancaGameManager.TRANCA);
		// single player mode
		TrancaGameManager.gameMode = TrancaGameManager.MODE_SINGLE;
		
		// The tutorial is marked as shown before it opens, and it receives Tranca as its
		// nextActivity extra.
		if (TrancaTutorialManager.INSTANCE.mustShowTutorial(getApplicationContext())) {
			TrancaTutorialManager.INSTANCE.registerTutorialShown(getApplicationContext());
			
			Intent intent = new Intent(this, TrancaTutorial.class);
			intent.putExtra("nextActivity", Tranca.class);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, Tranca.class));
		}
	}

	private ISmartAdsEventTypeCallback getMatchStartCallback() {
		// A new callback is built per click; closing the banner is what leads into the game.
		return new ISmartAdsEventTypeCallback() {
			@Override
			public void onBannerClosed() {
				goToGame();
			}
		};
	}
}
