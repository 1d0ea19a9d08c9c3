package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

/**
 * Receives the game server's connection and login results and its commands while connecting
 * (GameServerConnection).
 */
public interface IServerConnectionCallBack {
	void onConnectionFailed(BaseEvent event);

	void onConnectionLost(BaseEvent event);

	void onLogin(BaseEvent event);

	void onLoginError(BaseEvent event);

	void onCommandReceived(BaseEvent event);
}
