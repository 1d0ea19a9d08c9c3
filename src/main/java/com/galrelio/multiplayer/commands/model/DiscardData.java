package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;

/**
 * A card discarded by a player.
 * A Gson bean: the JSON keys are the field names.
 */
public class DiscardData implements Serializable {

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

    public void setCard(Card card) {
        this.card = card;
    }
}
