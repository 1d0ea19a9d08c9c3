package com.galrelio.update;

/**
 * Receives the latest version the server announces, or null when it can't be had.
 */
public interface IAppVersionRequestCallBack {
	void onLatestVersionReceived(AppUpdateVersion appUpdateVersion);
}
