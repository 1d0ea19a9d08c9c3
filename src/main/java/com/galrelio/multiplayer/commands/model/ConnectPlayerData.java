package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A player who came back to the match.
 * A Gson bean: the JSON keys are the field names.
 */
public class ConnectPlayerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;

    public String getPlayerId() {
        return playerId;
    }
}
