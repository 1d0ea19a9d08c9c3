/*
 * Scores Tranca melds and loose cards: meldPoints adds a run bonus for melds of seven or more
 * cards and then the per-card values, while cardsPoints sums only the per-card values of a deck.
 * Card values map engine ranks 7 through 19 onto the named constants, and rank -1 onto JOKER. The
 * public static flags are shared, mutable rule switches read during scoring, and meldPoints writes
 * temCanastra as a side effect.
 */
package com.galrelio.tranca;

import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;

public class Points {
	
	final public static int halfCleanRun = 150;
	final public static int cleanRun = 200;
	final public static int goingOut = 100;
	final public static int notGettingPot = -100;
	final public static int threeRedWithRun = 100;
	final public static int threeRedWithoutRun = -100;
	final public static int TWO = 10;
	final public static int THREE = 10;
	final public static int FOUR = 10;
	final public static int FIVE = 10;
	final public static int SIX = 10;
	final public static int SEVEN = 10;
	final public static int EIGHT = 10;
	final public static int NINE = 10;
	final public static int TEN = 10;
	final public static int JACK = 10;
	final public static int QUEEN = 10;
	final public static int KING = 10;
	final public static int ACE = 10;
	final public static int JOKER = 0;
	final public static int dirtRun = 100;
	
	/**
	 * Set to true by meldPoints whenever it scores a meld of seven or more cards; nothing in this
	 * class clears it, so any reset has to happen outside it.
	 */
	static public boolean temCanastra;
	public static boolean doAAWorth1000 = true;
	public static boolean isAAAlowed = true;
	public static boolean isHalfCleanAllowed = true;
	public static boolean doAKWorth500 = true;
	
	private Points() {
	}
	
	static public int meldPoints(Meld meld){
		
		int points = 0;
		
		if(meld.numCards >= 7) {
			temCanastra = true;
			
			// Clean takes priority over half-clean, and the half-clean bonus applies only while
			// isHalfCleanAllowed is true; otherwise a half-clean meld drops to dirtRun. Example: a
			// seven-card half-clean meld with the flag off scores 100 + 7 × 10 = 170.
			if (meld.isClean)
				points = cleanRun;
			else if (isHalfCleanAllowed && meld.isHalfClean)
				points = halfCleanRun;
			else 
				points = dirtRun;
		}
		else{
			points = 0;
		}
		
		meld.cards.startLoop();
		while( meld.cards.next()){
			// Ranks outside 7..19 and -1 match no case and add nothing. Example: a clean
			// seven-card meld with no jokers gives 200 + 7 × 10 = 270.
			switch(meld.cards.card.rank){
			case 7:
				points += TWO;
				break;
			case 8:
				points += THREE;
				break;
			case 9:
				points += FOUR;
				break;
			case 10:
				points += FIVE;
				break;
			case 11:
				points += SIX;
				break;
			case 12:
				points += SEVEN;
				break;
			case 13:
				points += EIGHT;
				break;
			case 14:
				points += NINE;
				break;
			case 15:
				points += TEN;
				break;
			case 16:
				points += JACK;
				break;
			case 17:
				points += QUEEN;
				break;
			case 18:
				points += KING;
				break;
			case 19:
				points += ACE;
				break;
			case -1:
				points += JOKER;
				break;
			}
		}
		
		return points;
	}
	
	static public int cardsPoints(Deck deck){
		
		int points = 0;
		
		// Same rank table as meldPoints but with no run bonus, so an empty deck returns 0.
		deck.startLoop();
		while( deck.next()){
		
			switch(deck.card.rank){
			case 7:
				points += TWO;
				break;
			case 8:
				points += THREE;
				break;
			case 9:
				points += FOUR;
				break;
			case 10:
				points += FIVE;
				break;
			case 11:
				points += SIX;
				break;
			case 12:
				points += SEVEN;
				break;
			case 13:
				points += EIGHT;
				break;
			case 14:
				points += NINE;
				break;
			case 15:
				points += TEN;
				break;
			case 16:
				points += JACK;
				break;
			case 17:
				points += QUEEN;
				break;
			case 18:
				points += KING;
				break;
			case 19:
				points += ACE;
				break;
			case -1:
				points += JOKER;
				break;
			}
		}
		
		return points;
	}	
}
