/*
 * Builds and sends the account requests for login, registration, username check and change, avatar
 * change and password recovery. Each method fills UrlParams and posts them with a new Retainer,
 * except the username check, which uses a GET through Fetcher. Results go to IRestResponse as
 * (true, raw body) or (false, ""), and the body is never parsed here. A null body is routed into
 * the failure handler, so callers see one failure shape whatever went wrong. The singleton holds
 * no state, so each call is independent.
 */
package com.galrelio.multiplayer.rest;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.galrelio.multiplayer.login.CryptoBusiness;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.util.DeviceInfoHelper;

public enum RestRequestsManager {

	INSTANCE;

	private static final String APP_TABLET = "TRANCA_ANDROID_PHONE";
	private static final String APP_PHONE = "TRANCA_ANDROID_PHONE";

	static final String URL_LOGIN_GALRELIO = TrancaConstants.URL_PREFIX + "rest/mobile/login/galrelio/v1";
	static final String URL_LOGIN_FACEBOOK = TrancaConstants.URL_PREFIX + "rest/mobile/login/facebook/v1";
	static final String URL_REGISTER = TrancaConstants.URL_PREFIX + "rest/mobile/register/new/v1";
	/**
	 * Ends with a slash because checkUsername appends the new name and the token as path segments.
	 */
	static final String URL_CHECK_USERNAME = TrancaConstants.URL_PREFIX + "rest/mobile/profile/username/verify/";
	static final String URL_CHANGE_USERNAME = TrancaConstants.URL_PREFIX + "rest/mobile/profile/username/change";
	static final String URL_CHANGE_AVATAR = TrancaConstants.URL_PREFIX + "rest/mobile/profile/avatar/change";
	static final String URL_FORGOT_PASSWORD = TrancaConstants.URL_PREFIX + "rest/mobile/mail/forgotpassword";

	private RestRequestsManager() {
	}

	/**
	 * Sends the username under the "email" key, along with the device id, an application code
	 * chosen by isTablet and the language code.
	 */
	public void doLoginGalrelio(final Context activity, final String username, final String password,
				final IRestResponse onReceiveCallBack) {

		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		params.addParam("email", username);
		params.addParam("password", password);
		params.addParam("deviceId", DeviceInfoHelper.getDeviceIndentifier());
		params.addParam("application", isTablet(activity) ? APP_TABLET : APP_PHONE);
		params.addParam("param", activity.getString(R.string.language_code));

		retainer.retain(URL_LOGIN_GALRELIO, params.toString(), new Retainer.RetainerListener() {
			public void onRetainResponse(String jsonBody) {
				if (jsonBody != null) {
					onReceiveCallBack.onReceive(true, jsonBody);
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}

			}

			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				onReceiveCallBack.onReceive(false, "");
			}
		});
	}
	
	/**
	 * Registers a new account. A null affiliate falls back to the default code, and a null tag or
	 * subtag is simply left out.
	 */
	public void doRegisterNewUser(final Context activity, final String username, final String password, final Integer affiliateId,
			final Integer tag, final Integer subTag, final IRestResponse onReceiveCallBack) {
		
		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		// The register token is a keyed hash of username and password joined by a bar, e.g. "a@b"
		// and "pw" hash the text "a@b|pw"; changing the separator or the order changes the token.
		String registerToken = CryptoBusiness.hashText(username + "|" + password, "HASH_SECRET_PLACEHOLDER");

		params.addParam("application", isTablet(activity) ? APP_TABLET : APP_PHONE);
		params.addParam("email", username);
		params.addParam("password", password);
		params.addParam("registerToken", registerToken);
		// For example, affiliateId 15 is sent as "15", while null sends "72".
		if (affiliateId == null) {
			params.addParam("affiliate", "72");
		} else {
			params.addParam("affiliate", affiliateId + "");
		}

		if (tag != null) {
			params.addParam("tag", tag + "");
		}
		if (subTag != null) {
			params.addParam("subtag", subTag + "");
		}

		params.addParam("deviceId", DeviceInfoHelper.getDeviceIndentifier());
		params.addParam("param", activity.getString(R.string.language_code));

		retainer.retain(URL_REGISTER, params.toString(), new Retainer.RetainerListener() {

			public void onRetainResponse(String jsonBody) {

				if (jsonBody != null) {
					onReceiveCallBack.onReceive(true, jsonBody);
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				onReceiveCallBack.onReceive(false, "");
			}
		});
	}

	/**
	 * Checks a candidate username with a GET. No Context is needed because no language code or
	 * device data is sent. The name and token are appended as they are, e.g. "bob" and "t1" give
	 * .../verify/bob/t1.
	 */
	public void checkUsername(final String newUsername, final String playerToken, final IRestResponse onReceiveCallBack) {

		Fetcher fetcher = new Fetcher();

		String url = URL_CHECK_USERNAME + newUsername + "/"+ playerToken;

		fetcher.fetch(url, new Fetcher.FetcherListener() {

			public void onFetchResponse(String response) {

				if (response != null) {
					onReceiveCallBack.onReceive(true, response);
				} else {
					onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			public void onFetchFailed(Fetcher.HttpStatusCode status) {
				onReceiveCallBack.onReceive(false, "");
			}
		});
	}

	/**
	 * The userId key receives the username argument; the request posts the new name, that value,
	 * the token and the language.
	 */
	public void doChangeUsername(final Context activity, final String username, final String newUsername, String token, IRestResponse onReceiveCallBack) {

		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		params.addParam("newUsername", newUsername);
		params.addParam("userId", username);
		params.addParam("authToken", token);
		params.addParam("param", activity.getString(R.string.language_code));

		retainer.retain(URL_CHANGE_USERNAME, params.toString(), new Retainer.RetainerListener() {
			public void onRetainResponse(String jsonBody) {
				if (jsonBody != null) {
					onReceiveCallBack.onReceive(true, jsonBody);
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}

			}

			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				onReceiveCallBack.onReceive(false, "");
			}
		});

	}

	/**
	 * The avatar id travels as its decimal string, e.g. 7 gives "7", using the same userId and
	 * authToken keys as the username change.
	 */
	public void doChangeAvatar(final Context activity, final String username, final int idAvatar, final String token,
								IRestResponse onReceiveCallBack) {

		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		params.addParam("newAvatar", idAvatar + "");
		params.addParam("userId", username);
		params.addParam("authToken", token);
		params.addParam("param", activity.getString(R.string.language_code));

		retainer.retain(URL_CHANGE_AVATAR, params.toString(), new Retainer.RetainerListener() {

			public void onRetainResponse(String jsonBody) {

				if (jsonBody != null) {
					onReceiveCallBack.onReceive(true, jsonBody);
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				onReceiveCallBack.onReceive(false, "");
			}
		});
	}

	/**
	 * Unlike the other requests, this one puts the language under "lang" rather than "param" and
	 * sends no token.
	 */
	public void forgotPassword(final Context context, final String email, IRestResponse onReceiveCallBack) {

		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		// Concatenating with an empty string turns a null email into the text "null" rather than
		// failing.
		params.addParam("email", email + "");
		params.addParam("lang", context.getString(R.string.language_code));
		retainer.retain(URL_FORGOT_PASSWORD, params.toString(), new Retainer.RetainerListener() {

			public void onRetainResponse(String jsonBody) {

				if (jsonBody != null) {
					onReceiveCallBack.onReceive(true, jsonBody);
				} else {
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				onReceiveCallBack.onReceive(false, "");
			}
		});
	}

	/**
	 * Treats a device whose telephony service reports PHONE_TYPE_NONE, meaning no voice radio, as
	 * a tablet; any other phone type counts as a phone.
	 */
	private static boolean isTablet(final Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
	}
}
