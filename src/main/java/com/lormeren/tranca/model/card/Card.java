/*
 * Models one playing card as a value, a suit and the id of the deck it came from, with equality,
 * hashing and a short text form. equals and hashCode both use all three fields, so equal value and
 * suit from two decks are different cards, while isSameValueAndSuit ignores the deck. A TWO counts
 * as the wild card.
 */
package com.lormeren.tranca.model.card;

import java.io.Serializable;

public class Card implements Serializable{

	private static final long serialVersionUID = 8664471072021249738L;
	
	private CardValue value;
	private Suit suit;
	/**
	 * Separates otherwise identical cards when several decks are in play.
	 */
	private int deckId;
	
	public Card(final int deckId, final CardValue value, final Suit suit) {
		super();
		this.value = value;
		this.suit = suit;
		this.deckId = deckId;
	}
	
	/**
	 * This method will return if those two cards are the same.
	 * 
	 * @param card1
	 * @param card2
	 * @return A boolean value
	 * <ul>
	 * 	<li>{@value true} if the cards have the same value and suit</li>
	 *  <li>{@value false} if the cards don't have the same value or suit</li>
	 * </ul>
	 */
	public static boolean isSameValueAndSuit(final Card card1, final Card card2) {
		// Compares enum constants by identity and skips deckId, so the ACE of HEARTS from deck 1
		// and from deck 2 give true here but are not equal under equals.
		if(card1.getValue() == card2.getValue() && card1.getSuit() == card2.getSuit()){
			return true;
		}
		return false;
	}

	@Override
	public final boolean equals(final Object obj) {
		boolean isEqual = false;
		if (obj instanceof Card) {
			Card card = (Card) obj;
			// With matching deck ids, a null value or suit on this card throws
			// NullPointerException.
			if (this.deckId == card.deckId) {
				if (this.value.equals(card.value)) {
					if (this.suit.equals(card.suit)) {
						isEqual = true;
					}
				}
			}
		}

		return isEqual;
	}

	@Override
	public final int hashCode() {
		// Hashes the same three fields as equals, with null as 0. A setter call changes the hash,
		// so a card must not change while held in a hash-based set or map.
		int result = deckId;
		result = 31 * result + (value == null ? 0 : value.hashCode());
		result = 31 * result + (suit == null ? 0 : suit.hashCode());
		return result;
	}
	
	public final boolean isTwo() {
		return this.getValue() == CardValue.TWO;
	}
	
	public final boolean isThree() {
		return this.getValue() == CardValue.THREE;
	}

	/**
	 * @return the value
	 */
	public final CardValue getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public final void setValue(CardValue value) {
		this.value = value;
	}

	/**
	 * @return the suit
	 */
	public final Suit getSuit() {
		return suit;
	}

	/**
	 * @param suit the suit to set
	 */
	public final void setSuit(Suit suit) {
		this.suit = suit;
	}

    public final void setDeckId(int deckId) {
		this.deckId = deckId;
	}

    public final int getDeckId() {
		return this.deckId;
	}

    /**
     * Same test as isTwo: only a TWO is wild, whatever its suit or deck.
     */
    public final boolean isWildCard() {
        return this.getValue() == CardValue.TWO;
    }

    @Override
    public final String toString() {
        // One character for the value, one for the suit, then the deck id; the TEN of SPADES from
        // deck 3 prints as TE(3), and a null value prints as ?.
        String val;
        if (this.value != null) {
            switch (this.value) {
            case THREE:
                val = "3";
                break;
            case FOUR:
                val = "4";
                break;
            case FIVE:
                val = "5";
                break;
            case SIX:
                val = "6";
                break;
            case SEVEN:
                val = "7";
                break;
            case EIGHT:
                val = "8";
                break;
            case NINE:
                val = "9";
                break;
            case TEN:
                val = "T";
                break;
            case JACK:
                val = "J";
                break;
            case QUEEN:
                val = "Q";
                break;
            case KING:
                val = "K";
                break;
            case ACE:
                val = "A";
                break;
            case TWO:
                val = "2";
                break;
            default:
                // Reached only for a CardValue constant not listed above.
                throw new IllegalStateException("?");
            }
        } else {
            val = "?"; 
        }


        // Starts as ? so a null or unmatched suit keeps the placeholder.
        String suitC = "?";
        if (suit != null) {
            switch (suit) {
            case HEARTS:
                suitC = "C";
                break;
            case CLUBS:
                suitC = "P";
                break;
            case DIAMONDS:
                suitC = "O";
                break;
            case SPADES:
                suitC = "E";
                break;
            default:
                break;
            }
        }
        return val + suitC + "(" + deckId + ")";
    }

	
	
}
