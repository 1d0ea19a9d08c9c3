package com.galrelio.tranca;

import android.app.AlarmManager;
import android.content.Context;

import com.galrelio.facebook.FacebookManager;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.DeviceInfoHelper;
import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.AppEngine;
import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.smartads.SmartAdsPlugin;

/**
 * The game's Application (named in the manifest). Sets up, once per process, the singletons
 * that the screens use without creating them.
 */
public class TrancaApplication extends GamesApplication {

	private static Context context;

	/**
	 * The application context; set in onCreate, before any activity starts.
	 */
	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		StoresConfigs.createInstance(context);
		GameSoundsManager.INSTANCE.loadGameSounds(context);
		ConnectReachability.createInstance(context);
		FacebookManager.createInstance(context);
		GooglePlayGames.createInstance(context);

		// The plugins register with the Application when they are made, so after initialize.
		AppEngine.initialize(this);
		AppEngine.instance().registerPlugin(new AnalyticsBrokerPlugin());
		AppEngine.instance().registerPlugin(new SmartAdsPlugin());
		AppEngine.instance().start();

		DeviceInfoHelper.init(context);
		AppUpdateManager.INSTANCE.requestLatestVersion();
	}

	/**
	 * Once the player has left the game, the notifications call them back: a new match after a day,
	 * then players waiting for matches after three.
	 */
	@Override
	protected void onBecameBackground() {
		GameNotificationManager.INSTANCE.scheduleNewMatchNotification(context, AlarmManager.INTERVAL_DAY);
		GameNotificationManager.INSTANCE.scheduleFillAllMatchesNofification(context, 3 * AlarmManager.INTERVAL_DAY);
	}
}
