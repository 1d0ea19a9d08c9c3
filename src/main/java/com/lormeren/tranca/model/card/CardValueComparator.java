/*
 * Orders cards by value alone, in CardValue declaration order, ignoring suit and deck.
 */
package com.lormeren.tranca.model.card;

import java.util.Comparator;

public class CardValueComparator implements Comparator<Card>{
	@Override
	public final int compare(final Card card1, final Card card2) {
		return card1.getValue().compareTo(card2.getValue());
	}
}
