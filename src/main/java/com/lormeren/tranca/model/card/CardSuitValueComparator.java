/*
 * Orders cards by suit in Suit declaration order (HEARTS, SPADES, DIAMONDS, CLUBS), then by value,
 * ignoring the deck id.
 */
package com.lormeren.tranca.model.card;

import java.util.Comparator;

public class CardSuitValueComparator implements Comparator<Card>{

	

	@Override
	public final int compare(final Card card1, final Card card2) {
		int suitCompareResult = card1.getSuit().compareTo(card2.getSuit());
		
		if(suitCompareResult == 0){
			return card1.getValue().compareTo(card2.getValue());
		}else{
			return suitCompareResult;
		}
	}

}
