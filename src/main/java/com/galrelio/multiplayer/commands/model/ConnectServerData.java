package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Another host the server sends the player to; the port stays.
 * A Gson bean: the JSON keys are the field names.
 */
public class ConnectServerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hostName;

    public String getHostName() {
        return hostName;
    }
}
