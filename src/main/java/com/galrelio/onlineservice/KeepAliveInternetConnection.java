package com.galrelio.onlineservice;

import com.galrelio.tranca.TrancaConstants;
import com.lormeren.currency.http.Fetcher;

/**
 * Keeps the device's data connection awake while the game waits for the server: each update
 * sends a small request to the game's server, at most one every few seconds. The answer is not
 * used.
 */
public enum KeepAliveInternetConnection {
	INSTANCE;

	private static final long MIN_INTERVAL_IN_MS = 5 * 1000;

	private long lastRequestTime = 0;

	public void update() {
		long now = System.currentTimeMillis();
		if (now - lastRequestTime < MIN_INTERVAL_IN_MS) {
			return;
		}
		lastRequestTime = now;
		new Fetcher().fetch(TrancaConstants.URL_PREFIX, new Fetcher.FetcherListener() {
			@Override
			public void onFetchResponse(String response) {
			}

			@Override
			public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
			}
		});
	}
}
