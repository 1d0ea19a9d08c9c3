package com.galrelio.multiplayer.rest.response;

import com.galrelio.multiplayer.playerprofile.GameInfoDetails;

/**
 * The server info of a games info answer.
 */
public class GamesInfoJsonData {
	private GameInfoDetails value;

	public GameInfoDetails getValue() {
		return value;
	}
}
