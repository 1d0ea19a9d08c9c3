package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A player who left the match, and the bot that plays for them.
 * A Gson bean: the JSON keys are the field names.
 */
public class QuitPlayerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private String botName;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getBotName() {
        return botName;
    }
}
