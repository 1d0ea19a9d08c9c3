package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Withdraws a request to play (ranked or not).
 * A Gson bean: the JSON keys are the field names.
 */
public class CancelPlayNowRankedData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private int numPlayers;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }
}
