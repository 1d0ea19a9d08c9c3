package com.galrelio.installationStat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.installationStat.response.InstallationStatResponse;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.util.DeviceInfoHelper;

/**
 * Singleton that reports the installation once. Its state lives in the default SharedPreferences:
 * the install time in seconds, a sent flag and a count of failed attempts.
 */
public enum InstallationStatManager {
	INSTANCE;

	private final static String INSTALLATION_STAT_URL = TrancaConstants.URL_PREFIX + "rest/mobile/audit/installation";

	private final static String APP_ID_TABLET = "TRANCA_ANDROID_PHONE";
	private final static String APP_ID_PHONE = "TRANCA_ANDROID_PHONE";

	private final static String INSTALLATION_DATE_KEY = "instDateKey";
	private final static String INSTALLATION_SENT_KEY = "instSentKey";
	private final static String INSTALLATION_RETRIES_KEY = "instRetryKey";

	private final static Gson gson = new GsonBuilder().create();

	/**
	 * Sends the installation stat if it has not been sent yet, creating the startup data first
	 * when no installation date is stored.
	 */
	public void registerAppStartup(final Context context) {
		//verify if we already sent the installation stat
		boolean installationSent = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INSTALLATION_SENT_KEY, false);
		if (!installationSent) {
			//verify if we have a date already stored
			if (PreferenceManager.getDefaultSharedPreferences(context).getLong(INSTALLATION_DATE_KEY, -1) < 0) {
				createStartupData(context);
			}
			// Repeats on every startup until a successful reply sets the sent flag.
			tryToSendInstallationData(context);
		}
	}

	/**
	 * Sends the stored installation data to the server and records the result in the preferences.
	 */
	private void tryToSendInstallationData(final Context pContext) {
		Retainer retainer = new Retainer();
		long date = PreferenceManager.getDefaultSharedPreferences(pContext).getLong(INSTALLATION_DATE_KEY, -1);
		int retries = PreferenceManager.getDefaultSharedPreferences(pContext).getInt(INSTALLATION_RETRIES_KEY, 0);

		//create the urlParam
		UrlParams urlParam = new UrlParams();
		urlParam.addParam("deviceId", DeviceInfoHelper.getDeviceIndentifier());
		urlParam.addParam("date", date + "");
		// Counts earlier failed attempts, so the first send carries 0.
		urlParam.addParam("retries", retries + "");

		if (DeviceInfoHelper.isTablet(pContext)) {
			urlParam.addParam("appId", APP_ID_TABLET);
		} else {
			urlParam.addParam("appId", APP_ID_PHONE);
		}

		urlParam.addParam("param", pContext.getString(R.string.language_code));

		//send the stats
		retainer.retain(INSTALLATION_STAT_URL, urlParam.toString(), new Retainer.RetainerListener() {

			@Override
			public void onRetainResponse(String response) {
				// A null response is counted as a connection failure. A reply that fails to parse
				// or reports no success changes neither the flag nor the count, so the next
				// startup sends again with the same count.
				if (response != null) {
					try {
						//check response, and if success, set installation already sent
						InstallationStatResponse jsonResponse = gson.fromJson(response, InstallationStatResponse.class);
						if (jsonResponse.isSuccess()) {
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
							editor.putBoolean(INSTALLATION_SENT_KEY, true);
							editor.apply();
						}
					} catch (Exception e) {
						e.printStackTrace();
						//report to crashlytics
						Crashlytics.logException(e);
					}
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			@Override
			public void onRetainFailed(Fetcher.HttpStatusCode statusCode) {
				//if not success, increase the number of retries
				int retries = PreferenceManager.getDefaultSharedPreferences(pContext).getInt(INSTALLATION_RETRIES_KEY, 0);
				retries++;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
				editor.putInt(INSTALLATION_RETRIES_KEY, retries);
				editor.apply();
			}
		});


	}


	/**
	 * Start all the installation stat data object
	 */
	private void createStartupData(Context context) {
		// Seconds, not milliseconds: 1500000000123 ms is stored as 1500000000.
		long now = System.currentTimeMillis() / 1000;
		//create all the data needed for the installation stat, if it does not exist yet
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(INSTALLATION_DATE_KEY, now);
		editor.putBoolean(INSTALLATION_SENT_KEY, false);
		editor.putInt(INSTALLATION_RETRIES_KEY, 0);
		// apply updates the in-memory preferences at once, so the send that follows already reads
		// the new date.
		editor.apply();
	}


}
