package com.galrelio.multiplayer.rest;

/**
 * Answer of a REST call: hasResponse is true with the raw JSON body of a response, false (and an
 * empty body) when none came.
 */
public interface IRestResponse {
	void onReceive(boolean hasResponse, String json);
}
