/*
 * Holds a discard pile as an ordered list whose last element is the top card. Cards are pushed at
 * the end and read or popped from the end, and the whole pile can be taken at once, which leaves
 * it empty.
 */
package com.lormeren.tranca.model;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DiscardPile implements Serializable {

	private static final int TOP_CARD = 0;
	private static final long serialVersionUID = -1757062501967657126L;

	private final List<Card> cards = new ArrayList<Card>();

	public final List<Card> getCards() {
		return Collections.unmodifiableList(this.cards);
	}

	public final void addCard(final Card card) {
		this.cards.add(card);
	}

	/**
	 * Copies the cards before clearing, so the caller keeps every card while the pile restarts
	 * empty.
	 */
	public final List<Card> emptyDiscardPile() {
		final LinkedList<Card> discardPileDuplicate = new LinkedList<Card>(cards);
		this.cards.clear();
		return discardPileDuplicate;
	}

	/**
	 * On an empty pile, size() - 1 is -1, so the list throws IndexOutOfBoundsException;
	 * removeTopCard behaves the same way.
	 */
	public final Card getTopCard() {
		return this.cards.get(cards.size() - 1);
	}

	public final Card removeTopCard() {
		return this.cards.remove(cards.size() - 1);
	}

	public final int size() {
		return this.cards.size();
	}

	@Override
	public String toString() {
		return "DiscardPile [cards=" + cards + "]";
	}

}
