/*
 * Posts the player's id, auth token and language code to the Tranca games-info endpoint, then
 * hands the raw response text to the caller.
 */
package com.galrelio.multiplayer.rest;

import android.content.Context;

import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;

public class GamesInfoRequest {

	private static final String URL_GAMES_INFOS = TrancaConstants.URL_PREFIX + "rest/mobile/game/info/TRANCA";

	private GamesInfoRequest() {
	}

	/**
	 * Reports through the callback as (true, body) when a response arrives or (false, "") on any
	 * failure; the body is not parsed here.
	 */
	public static void getGamesInfos(final Context activity, final String idPlayer, final String token, final IRestResponse onReceiveCallBack) {

		Retainer retainer = new Retainer();

		UrlParams params = new UrlParams();
		params.addParam("userId", idPlayer);
		params.addParam("authToken", token);
		params.addParam("param", activity.getString(R.string.language_code));

		retainer.retain(URL_GAMES_INFOS, params.toString(), new Retainer.RetainerListener() {

			public void onRetainResponse(String response) {

				if (response != null) {
					onReceiveCallBack.onReceive(true, response);
				} else {
					// A null body goes through the failure handler, so both failure paths give the
					// same empty result.
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
			}

			public void onRetainFailed(Fetcher.HttpStatusCode status) {
				onReceiveCallBack.onReceive(false, "");
			}
		});
	}
}
