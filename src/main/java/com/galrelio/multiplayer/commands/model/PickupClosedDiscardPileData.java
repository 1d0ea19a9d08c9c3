/*
 * Holds the data for picking up the closed discard pile: the same player, client card list, client
 * meld id, team id and meld and id pair fields as MeldData, plus a list of discard pile cards.
 * Each accessor is a plain get or set with no checks or copying, so null is accepted everywhere.
 * With no toString override, printing it gives only the default class name and hash.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.card.Card;
import com.lormeren.tranca.model.meld.Meld;

import java.io.Serializable;
import java.util.List;

public class PickupClosedDiscardPileData implements Serializable {

    /**
     * Changing this number makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1857764476397043516L;

    private String playerId;
    private List<Card> cardsFromClient;
    private Integer meldIdFromClient;
    private Meld validatedMeld;
    private Integer teamId;
    private Integer validMeldId;
    private List<Card> discardPileCards;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public List<Card> getDiscardPileCards() {
        return discardPileCards;
    }

    public void setDiscardPileCards(List<Card> discardPileCards) {
        this.discardPileCards = discardPileCards;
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

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

}
