package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * How many players are online.
 * A Gson bean: the JSON keys are the field names.
 */
public class GameInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int numberOfPlayers;

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }
}
