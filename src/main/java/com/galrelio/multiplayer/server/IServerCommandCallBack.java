package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

/**
 * Receives the game server's commands once connected (Lobby, Tranca): immediate ones, the arrival
 * of a queued one, and the loss of the connection. The table also handles the queued commands it
 * takes from the queue through the cmd methods, which the lobby has no use for.
 */
public interface IServerCommandCallBack {
	void onCommandReceived(BaseEvent event);

	void onCommandReceivedOnQueue(BaseEvent event);

	void onConnectionLost(BaseEvent event);

	default void cmdMeld(String jsonCmd) {
	}

	default void cmdPickUpClosedDiscardPile(String jsonCmd) {
	}

	default void cmdPotTaken(String jsonCmd) {
	}

	default void cmdTurn(String jsonCmd) {
	}
}
