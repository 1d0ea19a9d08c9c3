package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;
import java.util.List;

/**
 * The cards dealt to the player.
 * A Gson bean: the JSON keys are the field names.
 */
public class PlayerCardsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Card> cards;

    public List<Card> getCards() {
        return cards;
    }
}
