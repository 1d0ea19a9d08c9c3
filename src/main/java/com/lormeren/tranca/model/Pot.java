/*
 * Wraps the cards of one pot behind a read-only view. The constructor keeps the list it is given
 * rather than copying it, so later changes made through that list show in the view.
 */
package com.lormeren.tranca.model;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Pot implements Serializable {

	private static final long serialVersionUID = 8919908255139186936L;

	private final List<Card> cards;

	public Pot(final List<Card> cards) {
		this.cards = cards;
	}

	public final List<Card> getCards() {
		return Collections.unmodifiableList(this.cards);
	}

	public final int size() {
		return this.cards.size();
	}

	@Override
	public final String toString() {
		return "Pot [cards=" + cards + "]";
	}

}
