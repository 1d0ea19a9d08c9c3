/*
 * Sends a Facebook login for the current Android guest account and returns either the parsed
 * LoginResponse or a localized connection-error message through ILoginCallback. The request
 * carries the app id, the Facebook id and token, the device vendor id, the guest id, the merge
 * flag and the language. It can also carry an overriding email together with its hash.
 */
package com.galrelio.multiplayer.rest;

import android.content.Context;

import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.multiplayer.login.CryptoBusiness;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.util.DeviceInfoHelper;

public enum LoginFacebookRequest {
	INSTANCE;
	
	public static final int LOGIN_MUST_SEND_EMAIL_ERROR = 9;
	
	private static final String LOGIN_URL = TrancaConstants.URL_PREFIX + "rest/mobile/guest/login/android/facebook";
	
	private final static Gson GSON = new GsonBuilder().create();

	public void login(final Context context, final long androidGuestUserId, 
			final String facebookId, final String facebookToken, final String email, final boolean forceMergeAccounts, 
			final ILoginCallback callback) {

		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		params.addParam("application", context.getResources().getString(R.string.application_id));
		params.addParam("facebookUserIdentifier", facebookId); // idUser
		params.addParam("oauthToken", facebookToken); // user token
		params.addParam("affiliate", "72");
		params.addParam("androidVendorId", DeviceInfoHelper.getVendorId(context));
		// Numbers and flags become strings by concatenation, e.g. guest id 42 gives "42" and a
		// true merge flag gives "true".
		params.addParam("androidGuestId", androidGuestUserId + "");
		params.addParam("isMerge", forceMergeAccounts + "");

		// The email and its keyed hash are sent together or not at all; a null email omits both.
		if (email != null) {
			params.addParam("overridenEmail", email);
			params.addParam("overridenEmailToken", CryptoBusiness.hashText(email, "HASH_SECRET_PLACEHOLDER"));
		}

		params.addParam("param", context.getString(R.string.language_code));

		retainer.retain(LOGIN_URL, params.toString(), new Retainer.RetainerListener() {
			public void onRetainResponse(String jsonBody) {

				if (jsonBody != null) {
					
					// Gson throws on malformed JSON and nothing in this listener catches it, so
					// such a body never reaches onError.
					LoginResponse response = GSON.fromJson(jsonBody, LoginResponse.class);
					callback.onResponseReceived(response);
					
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			// The status is ignored; every failure, including a null body, yields the same
			// localized text.
			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				callback.onError(context.getString(R.string.text_view_connection_error));
			}
		});
	}
}
