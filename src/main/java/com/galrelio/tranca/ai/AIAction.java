/*
 * Describes one candidate bot play and scores it when it is built: the cards taken from the hand,
 * the table meld they extend (dest, or null for a new meld) and the resulting meld. Extending a
 * meld scores the points gained over the old meld, plus a bonus that grows as the meld nears seven
 * cards. A new meld scores only its own points. The canasta checks compare the old and new melds,
 * so callers can tell what kind of canasta a play completes.
 */
package com.galrelio.tranca.ai;

import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.tranca.Points;

public class AIAction {

	public Deck cards;
	public MeldSprite dest, createdMeld;
	public Meld newMeld;
	public boolean isClean, areSameSuit, isGroup, hasOnlyOneRedThree;
	public int score, numWildCards, hasDiscardUsed = 0;
	
	public AIAction(Deck cards, Meld meld){
		this.cards = cards.clone();
		dest = null;
		if(meld == null){
			newMeld = MeldsOnTable.meldBase.clone();
			newMeld.reset();
			newMeld.add(cards);
		}
		else
			newMeld = meld;
		
		scorePoints();

	}
	
	public AIAction(Deck cards, MeldSprite dest, Meld meld){
		this.cards = cards.clone();
		// dest must be set before scorePoints runs, because scorePoints reads dest.meld to score
		// the play as a difference.
		this.dest = dest;
		newMeld = meld;
		scorePoints();
	}
	
	private void scorePoints() {
		if(dest != null){
			
			score = Points.meldPoints(newMeld);
			// Example: taking a clean four-card meld to a clean five scores the change in meld
			// points plus 80.
			score-= Points.meldPoints(dest.meld);
			
			//A meld that is close to becoming a canasta gets an extra weight (5 to 150 points)
			score += getAlmostCanastaPoints();
			
		}
		else{
			//For a new meld only its own points are considered
			score = Points.meldPoints(newMeld);
		}
		isClean = newMeld.isClean;
		isGroup = newMeld.isGroup;
		areSameSuit = newMeld.areSameSuit;
		numWildCards = newMeld.numWildCards;
	}
	
	private int getAlmostCanastaPoints(){
		
		int points = 0;
		
		// Only sizes 3 to 6 of the resulting meld earn a bonus, and seven or more cards, or fewer
		// than three, fall through to 0; at each size a clean meld earns twice the dirty bonus.
		if(newMeld.numCards < 7){
			if(newMeld.isClean){
				if(newMeld.numCards == 3)
					return 10;
				else if(newMeld.numCards == 4)
					return 30;
				else if(newMeld.numCards == 5)
					return 80;
				else if(newMeld.numCards == 6)
					return 150;
			}
			else{
				if(newMeld.numCards == 3)
					return 5;
				else if(newMeld.numCards == 4)
					return 15;
				else if(newMeld.numCards == 5)
					return 40;
				else if(newMeld.numCards == 6)
					return 75;
			}
		}
		
		return points;
	}

	@Override
	public String toString() {
		// Branches so that a new meld prints dest as null instead of dereferencing dest.meld.
		if(dest != null){
			return "AIAction [cards=" + cards + ", dest="
					+ dest.meld.cards + ", isClean=" + isClean
					+ ", areSameSuit=" + areSameSuit + ", isGroup=" + isGroup
					+ ", score=" + score + ", numWildCards=" + numWildCards
					+ ", hasDiscardUsed=" + hasDiscardUsed + "]";
		}
		else
			return "AIAction [cards=" + cards + ", dest="
					+ dest + ", isClean=" + isClean
					+ ", areSameSuit=" + areSameSuit + ", isGroup=" + isGroup
					+ ", score=" + score + ", numWildCards=" + numWildCards
					+ ", hasDiscardUsed=" + hasDiscardUsed + "]";
	}
	
	/**
	 * This and the two checks below are always false for a new meld, since there is no dest to
	 * compare against. Each is true only when the addition changes the meld's kind of canasta.
	 */
	public boolean didMeldTurnIntoCleanCanasta(){
		// Example: a clean six-card meld grown to a clean seven returns true, and so does a dirty
		// seven made into a clean seven.
		if(dest != null)
			if((!dest.meld.isClean || dest.meld.numCards < 7) && newMeld.isClean && newMeld.numCards >= 7)
				return true;
		
		return false;
	}
	
	public boolean didDirtyCanastaBecomeCleanCanasta(){
		if(dest != null)
			if((!dest.meld.isClean && dest.meld.numCards >= 7) && newMeld.isClean)
				return true;
		
		return false;
	}
	
	public boolean didMeldTurnIntoDirtyCanasta(){
		// Example: adding a wild card to a clean seven-card canasta gives a dirty eight, which
		// returns true here.
		if(dest != null)
			if((dest.meld.isClean || dest.meld.numCards < 7) && !newMeld.isClean && newMeld.numCards >= 7)
				return true;
		
		return false;
	}
}
