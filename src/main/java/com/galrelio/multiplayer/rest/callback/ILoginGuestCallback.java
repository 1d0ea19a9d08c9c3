package com.galrelio.multiplayer.rest.callback;

import com.galrelio.multiplayer.rest.response.LoginGuestResponse;

/**
 * Answer of a guest login request: the parsed response, or a message when no response came.
 */
public interface ILoginGuestCallback {
	void onResponseReceived(LoginGuestResponse response);

	void onError(String message);
}
