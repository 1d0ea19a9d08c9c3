package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Whose turn it is, its state (TurnState's number) and its time-out in seconds.
 * A Gson bean: the JSON keys are the field names.
 */
public class TurnData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private int turnState;
    private int timeOut;

    public String getPlayerId() {
        return playerId;
    }

    public int getTurnState() {
        return turnState;
    }

    public int getTimeOut() {
        return timeOut;
    }
}
