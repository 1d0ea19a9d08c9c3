package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;
import java.util.List;

/**
 * A pot taken by a player, with its cards.
 * A Gson bean: the JSON keys are the field names.
 */
public class PotTakenData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private List<Card> cards;

    public String getPlayerId() {
        return playerId;
    }

    public List<Card> getCards() {
        return cards;
    }
}
