package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * The match room the server sends the player to.
 * A Gson bean: the JSON keys are the field names.
 */
public class ConnectMatchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String matchRoomName;

    public String getMatchRoomName() {
        return matchRoomName;
    }
}
