/*
 * Lists the four suits, each tied to an integer code from 1 to 4. getByValue scans the constants
 * and returns null for any other code, such as 0 or 5.
 */
package com.lormeren.tranca.model.card;

public enum Suit {
	
	/**
	 * Hearts enum.
	 */
	HEARTS(1),
	
	/**
	 * Spades enum.
	 */
	SPADES(2),
	
	/**
	 * Diamonds enum.
	 */
	DIAMONDS(3),
	
	/**
	 * Clubs enum.
	 */
	CLUBS(4);
	
	private int suit;

	private Suit(int suit){
		this.suit = suit;
	}
	
	public static Suit getByValue(int suitValue){
		for (Suit suit : Suit.values()) {
			if(suit.suit==suitValue){
				return suit;
			}
		}
		return null;
	}
	
	public final int getSuitIntValue(){
		return suit;
	} 
}
