/*
 * Carries one meld request: a player id, a card list and a meld id from the client, a team id, and
 * a second meld and id pair (validatedMeld, validMeldId) that the class never fills itself. It
 * only stores what its setters are given; the list setter keeps the caller's reference, so later
 * changes to that list show through here.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.card.Card;
import com.lormeren.tranca.model.meld.Meld;

import java.io.Serializable;
import java.util.List;

public class MeldData implements Serializable {

    private static final long serialVersionUID = 6514881438075894738L;

    private String playerId;
    private List<Card> cardsFromClient;
    /**
     * Integer rather than int, so an absent meld id stays null instead of defaulting to 0;
     * unboxing a null value into an int throws a NullPointerException.
     */
    private Integer meldIdFromClient;
    private Integer teamId;
    private Meld validatedMeld;
    private Integer validMeldId;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public List<Card> getCardsFromClient() {
        return cardsFromClient;
    }

    public void setCardsFromClient(List<Card> cardsFromClient) {
        this.cardsFromClient = cardsFromClient;
    }

    public Integer getMeldIdFromClient() {
        return meldIdFromClient;
    }

    public void setMeldIdFromClient(Integer meldIdFromClient) {
        this.meldIdFromClient = meldIdFromClient;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public Meld getValidatedMeld() {
        return validatedMeld;
    }

    public void setValidatedMeld(Meld validatedMeld) {
        this.validatedMeld = validatedMeld;
    }

    public Integer getValidMeldId() {
        return validMeldId;
    }

    public void setValidMeldId(Integer validMeldId) {
        this.validMeldId = validMeldId;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field; the card list and meld print through their own
        // toString, and null fields print as "null".
        return "MeldData [playerId=" + playerId + ", cardsFromClient=" + cardsFromClient + ", meldIdFromClient=" + meldIdFromClient + ", teamId=" + teamId
                + ", validatedMeld=" + validatedMeld + ", validMeldId=" + validMeldId + "]";
    }


}
