package com.galrelio.library.cards;

import java.io.Serializable;

/**
 * One physical card. rank 7..19 = 2..A, -1 joker, 0 a face-down placeholder; suit 1 clubs,
 * 2 diamonds, 3 spades, 4 hearts, 5 and 6 jokers; deckId tells the two decks apart. Equality is
 * identity: two copies of a card are different cards.
 */
public class Card implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public int suit;
	public int rank;
	/** Score of the card; the bots overwrite it on their own clones while rating discards. */
	public int points;
	public int value;
	public int deckId;

	/** Target of the next animation, set by the layouts. */
	public transient float toX, toY, toRot;

	public Card(int suit, int rank, int points, int value, int deckId) {
		this.suit = suit;
		this.rank = rank;
		this.points = points;
		this.value = value;
		this.deckId = deckId;
	}

	public Card(int suit, int rank) {
		this(suit, rank, 0, rank - 6, 0);
	}

	/** Same rank and suit, from either deck. */
	public boolean isSame(Card card) {
		return card != null && card.rank == rank && card.suit == suit;
	}

	public boolean isSameWithDeckId(Card card) {
		return isSame(card) && card.deckId == deckId;
	}

	public boolean isTwoOrJoker() {
		return rank == 7 || rank == -1;
	}

	@Override
	public Card clone() {
		Card card = new Card(suit, rank, points, value, deckId);
		card.toX = toX;
		card.toY = toY;
		card.toRot = toRot;
		return card;
	}

	@Override
	public String toString() {
		return rank + "/" + suit + "(" + deckId + ")";
	}
}
