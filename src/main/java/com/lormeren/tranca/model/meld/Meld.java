/*
 * Holds one meld as a plain serializable record: id, cards, kind, an optional wild card and three
 * scores. The scores start at 0 and every other field starts null. Nothing here derives one score
 * from another or checks the cards against the meld type, so callers set each value themselves.
 */
package com.lormeren.tranca.model.meld;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;
import java.util.List;

public final class Meld implements Serializable {

    private static final long serialVersionUID = 7353698296100125649L;

    private Integer id;

    private List<Card> cards;
    
    private MeldType meldType;

    private Integer meldTypeScore;
    private Integer cardsScore;
    private Integer totalScore;
    
    private Card wildCard;

    public Meld() {
    	meldTypeScore = 0;
    	cardsScore = 0;
    	totalScore = 0;
    }
    

    public final Integer getId() {
        return id;
    }


    public final void setId(Integer id) {
        this.id = id;
    }


    public final List<Card> getCards() {
        return cards;
    }


    /**
     * Keeps the caller's list itself, so later changes to that list show up in this meld.
     */
    public final void setCards(List<Card> cards) {
        this.cards = cards;
    }


    public final MeldType getMeldType() {
        return meldType;
    }


    public final void setMeldType(MeldType gameType) {
        this.meldType = gameType;
    }


    public final Integer getMeldTypeScore() {
        return meldTypeScore;
    }


    public final void setMeldTypeScore(Integer meldTypeScore) {
        this.meldTypeScore = meldTypeScore;
    }


    public final Integer getCardsScore() {
        return cardsScore;
    }


    public final void setCardsScore(Integer cardsScore) {
        this.cardsScore = cardsScore;
    }


    public final Integer getTotalScore() {
        return totalScore;
    }


    /**
     * Stored as given, not recomputed from meldTypeScore and cardsScore.
     */
    public final void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }


	public Card getWildCard() {
		return wildCard;
	}


	/**
	 * Only stored and printed; nothing checks that it is among the cards.
	 */
	public void setWildCard(Card wildCard) {
		this.wildCard = wildCard;
	}


	@Override
	public String toString() {
		return "Meld [id=" + id + ", cards=" + cards + ", wildCard="
				+ wildCard + ", meldType=" + meldType + ", meldTypeScore="
				+ meldTypeScore + ", cardsScore=" + cardsScore
				+ ", totalScore=" + totalScore + "]";
	}


}
