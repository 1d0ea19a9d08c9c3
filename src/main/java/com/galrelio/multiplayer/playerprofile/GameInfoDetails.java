package com.galrelio.multiplayer.playerprofile;

/**
 * The game server to connect to (host and port), with the token, platform and game name its login
 * needs. A connectServer command moves it to another host.
 */
public class GameInfoDetails {
	private String serverHost;
	private int serverPort;
	private String authToken;
	private String platform;
	private String gameName;

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getPlatform() {
		return platform;
	}

	public String getGameName() {
		return gameName;
	}
}
