package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A player's vote on playing again.
 * A Gson bean: the JSON keys are the field names.
 */
public class VoteRematchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private boolean vote;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public boolean getVote() {
        return vote;
    }

    public void setVote(boolean vote) {
        this.vote = vote;
    }
}
