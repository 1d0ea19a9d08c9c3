package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * What MeldSequenceValidator found: whether the run is valid, its cards in run order, the wild
 * card standing for a missing rank (null when none), and the run's suit.
 */
public class MeldValidatorResult {

	private boolean valid;
	private Deck cards;
	private Card wildCard;
	private boolean clean;
	private boolean sameSuit;
	private int mainSuit;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Deck getCards() {
		return cards;
	}

	public void setCards(Deck cards) {
		this.cards = cards;
	}

	public Card getWildCard() {
		return wildCard;
	}

	public void setWildCard(Card wildCard) {
		this.wildCard = wildCard;
	}

	public void setClean(boolean clean) {
		this.clean = clean;
	}

	public void setSameSuit(boolean sameSuit) {
		this.sameSuit = sameSuit;
	}

	public int getMainSuit() {
		return mainSuit;
	}

	public void setMainSuit(int mainSuit) {
		this.mainSuit = mainSuit;
	}
}
