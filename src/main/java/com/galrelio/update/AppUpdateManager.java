package com.galrelio.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Compares the installed version with the latest one the server announces, for single and
 * multiplayer. The app asks the server when it starts; until its answer has come (and when it
 * can't be had, in which case the next question asks again) the installed version counts as the
 * latest.
 */
public enum AppUpdateManager {
	INSTANCE;

	private volatile AppUpdateVersion latestVersion;
	private volatile boolean isRequesting = false;

	public boolean isLatestSPVersion(Context context) {
		AppUpdateVersion latest = latestVersion;
		if (latest == null) {
			requestLatestVersion();
		}
		return latest == null || getInstalledVersion(context) >= latest.getSPVersion();
	}

	public boolean isLatestMPVersion(Context context) {
		AppUpdateVersion latest = latestVersion;
		if (latest == null) {
			requestLatestVersion();
		}
		return latest == null || getInstalledVersion(context) >= latest.getMPVersion();
	}

	/**
	 * Whether the latest single player version must be installed to play single player.
	 */
	public boolean isSPUpdateObrigatory() {
		AppUpdateVersion latest = latestVersion;
		return latest != null && latest.isSPRequiredUpdate();
	}

	public boolean isMPUpdateObrigatory() {
		AppUpdateVersion latest = latestVersion;
		return latest != null && latest.isMPRequiredUpdate();
	}

	public void requestLatestVersion() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		AppVersionRequest.getLatestAppVersion(new IAppVersionRequestCallBack() {
			@Override
			public void onLatestVersionReceived(AppUpdateVersion appUpdateVersion) {
				latestVersion = appUpdateVersion;
				isRequesting = false;
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static int getInstalledVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
