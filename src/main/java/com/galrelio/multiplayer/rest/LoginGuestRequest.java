/*
 * Logs in as a guest identified by the device vendor id and the stored guest id. It returns either
 * the parsed LoginGuestResponse or a localized connection-error message through
 * ILoginGuestCallback. Unlike the Facebook login, it sends no user credentials.
 */
package com.galrelio.multiplayer.rest;

import android.content.Context;

import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.util.DeviceInfoHelper;

public enum LoginGuestRequest {
	INSTANCE;
	
	private static final String LOGIN_URL = TrancaConstants.URL_PREFIX + "rest/mobile/guest/login/android/vendor";
	
	private final static Gson GSON = new GsonBuilder().create();

	public void login(final Context context, final long androidGuestUserId,
			final ILoginGuestCallback loginCallback) {

		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		params.addParam("androidVendorId", DeviceInfoHelper.getVendorId(context));
		// The long guest id is sent as its decimal string, e.g. 42 gives "42".
		params.addParam("androidGuestId", androidGuestUserId + "");
		params.addParam("application", context.getResources().getString(R.string.application_id));
		params.addParam("affiliate", "72");
		params.addParam("param", context.getString(R.string.language_code));

		retainer.retain(LOGIN_URL, params.toString(), new Retainer.RetainerListener() {
			public void onRetainResponse(String jsonBody) {
				
				if (jsonBody != null) {
					
					// A malformed body makes Gson throw here instead of reaching onError.
					LoginGuestResponse response = GSON.fromJson(jsonBody, LoginGuestResponse.class);
					loginCallback.onResponseReceived(response);
					
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			// The failure status is discarded; the callback gets only the connection-error string.
			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				loginCallback.onError(context.getString(R.string.text_view_connection_error));
			}
		});
	}
}
