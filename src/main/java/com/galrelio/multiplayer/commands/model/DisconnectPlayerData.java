package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A player who lost the connection, and the bot that plays for them meanwhile.
 * A Gson bean: the JSON keys are the field names.
 */
public class DisconnectPlayerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private String botName;

    public String getPlayerId() {
        return playerId;
    }

    public String getBotName() {
        return botName;
    }
}
