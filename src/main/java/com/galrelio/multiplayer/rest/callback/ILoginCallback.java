package com.galrelio.multiplayer.rest.callback;

import com.galrelio.multiplayer.rest.response.LoginResponse;

/**
 * Answer of a login request: the parsed response, or a message when no response came.
 */
public interface ILoginCallback {
	void onResponseReceived(LoginResponse response);

	void onError(String message);
}
