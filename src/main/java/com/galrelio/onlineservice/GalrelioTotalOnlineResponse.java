package com.galrelio.onlineservice;

/**
 * The server's answer to the players-online request.
 */
public class GalrelioTotalOnlineResponse {
	private boolean success;
	private long totalPlayers;

	public boolean isSuccess() {
		return success;
	}

	public long getTotalPlayers() {
		return totalPlayers;
	}
}
