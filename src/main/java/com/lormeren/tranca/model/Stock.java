/*
 * Exposes the stock's card list and a text form for logging. The list is handed out directly,
 * without a read-only wrapper.
 */
package com.lormeren.tranca.model;

import com.lormeren.tranca.model.card.Card;

import java.io.Serializable;
import java.util.List;

public class Stock implements Serializable {

	private static final long serialVersionUID = -5031812883895387251L;

	private final List<Card> cards = null;

	public final List<Card> getCards() {
		return this.cards;
	}

	@Override
	public String toString() {
		return "Stock [cards=" + cards + "]";
	}

	public static final long getSerialversionuid() {
		return serialVersionUID;
	}
}
