package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;

/**
 * A draw from the stock; the server fills the card for the player who drew.
 * A Gson bean: the JSON keys are the field names.
 */
public class DrawStockData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private Card card;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public Card getCard() {
        return card;
    }
}
