package com.lormeren.tranca.model.card;

/**
 * A card's value. The numbers are the ints GameStateJson writes and reads, so they must stay
 * stable. Declared with the two, the wild card, last.
 */
public enum CardValue {

	THREE(3),
	FOUR(4),
	FIVE(5),
	SIX(6),
	SEVEN(7),
	EIGHT(8),
	NINE(9),
	TEN(10),
	JACK(11),
	QUEEN(12),
	KING(13),
	ACE(14),
	TWO(2);

	private final int value;

	private CardValue(int value) {
		this.value = value;
	}

	/**
	 * Returns null for a number that matches no value.
	 */
	public static CardValue getByValue(int value) {
		for (CardValue cardValue : CardValue.values()) {
			if (cardValue.value == value) {
				return cardValue;
			}
		}
		return null;
	}

	public final int getValueIntValue() {
		return value;
	}
}
