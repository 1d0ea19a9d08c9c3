/*
 * Asks the remote versioning service for the latest app configuration and hands the result to a
 * callback. The request runs through a Fetcher listener. Each response or failure ends in one
 * onLatestVersionReceived call, unless the callback is null. The callback receives an
 * AppUpdateVersion only when callStatus.status is SUCCESS_WITH_CONTENT, and null for any other
 * status, malformed JSON, a null response or a failed fetch.
 */
package com.galrelio.update;

import com.galrelio.tranca.TrancaConstants;
import com.lormeren.currency.http.Fetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionRequest {

	/**
	 * The two %s slots take the platform key and the client version, which getLatestAppVersion
	 * fills in.
	 */
	private static final String URL_LATEST_ANDROID_VERSION = TrancaConstants.URL_PREFIX + "client-service/mobile/config/MOBILE_VERSIONING/v1/%s?version=%s";

	public static void getLatestAppVersion(final IAppVersionRequestCallBack onReceiveCallBack) {
		Fetcher fetcher = new Fetcher();
		fetcher.fetch(String.format(URL_LATEST_ANDROID_VERSION, "TRANCA_ANDROID_PHONE", "1.7.52"), new Fetcher.FetcherListener() {
			@Override
			public void onFetchResponse(String response) {
				if (response != null) {
					try {
						JSONObject json = new JSONObject(response);
						AppUpdateVersion appUpdateVersion = new AppUpdateVersion(json);
						// The AppUpdateVersion wraps the whole response, so its getters read
						// version keys at the top level beside callStatus; a missing callStatus or
						// status throws JSONException and ends in the catch below.
						if (appUpdateVersion.getJson().getJSONObject("callStatus").getString("status").equals("SUCCESS_WITH_CONTENT")){
							if (onReceiveCallBack != null) {
								onReceiveCallBack.onLatestVersionReceived(appUpdateVersion);
							}
						} else {
							if (onReceiveCallBack != null) {
								onReceiveCallBack.onLatestVersionReceived(null);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if (onReceiveCallBack != null) {
							onReceiveCallBack.onLatestVersionReceived(null);
						}
					}
				} else {
					// A null response is sent down the failure path, so the caller gets the same
					// null result as for a network failure.
					onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			@Override
			public void onFetchFailed(Fetcher.HttpStatusCode statusCode) {
				if (onReceiveCallBack != null) {
					onReceiveCallBack.onLatestVersionReceived(null);
				}
			}
		});
	}

}
