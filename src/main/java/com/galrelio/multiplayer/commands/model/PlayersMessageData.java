package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A chat message of a match.
 * A Gson bean: the JSON keys are the field names.
 */
public class PlayersMessageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private String message;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
