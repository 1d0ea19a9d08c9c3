package com.galrelio.multiplayer.rest.response;

/**
 * The server's answer to the games info request: where the game server is.
 */
public class GamesInfoResponseData {
	private boolean success;
	private GamesInfoJsonData serverInfo;

	public boolean isSuccess() {
		return success;
	}

	public GamesInfoJsonData getServerInfo() {
		return serverInfo;
	}
}
