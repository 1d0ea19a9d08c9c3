package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * The lobby room the server sends the player to.
 * A Gson bean: the JSON keys are the field names.
 */
public class ConnectLobbyData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lobbyName;

    public String getLobbyName() {
        return lobbyName;
    }
}
