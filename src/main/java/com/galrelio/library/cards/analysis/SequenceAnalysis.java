package com.galrelio.library.cards.analysis;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * Looks at the cards of one suit in a hand: those that stand next to another rank of the suit
 * (sequenced), the others and the second copies of a rank (separated), and the ranks missing
 * between the suit's lowest and highest card (gap, one placeholder card per rank).
 */
public class SequenceAnalysis {

	public Deck sequenced = new Deck();
	public Deck separated = new Deck();
	public Deck gap = new Deck();

	private final int suit;

	public SequenceAnalysis(int suit) {
		this.suit = suit;
	}

	public void analyze(Deck cards) {
		sequenced.reset();
		separated.reset();
		gap.reset();
		Deck singles = new Deck();
		for (Card c : cards.cards) {
			if (c.suit == suit) {
				singles.addBottom(c);
			}
		}
		singles.sortByRank(true);
		for (int i = singles.numCards - 1; i > 0; i--) {
			if (singles.get(i).rank == singles.get(i - 1).rank) {
				separated.addBottom(singles.remove(i));
			}
		}
		for (int i = 0; i < singles.numCards; i++) {
			int rank = singles.get(i).rank;
			Card before = singles.get(i - 1);
			Card after = singles.get(i + 1);
			boolean linked = (before != null && before.rank == rank - 1) || (after != null && after.rank == rank + 1);
			(linked ? sequenced : separated).addBottom(singles.get(i));
			for (int r = before == null ? rank : before.rank + 1; r < rank; r++) {
				gap.addBottom(new Card(suit, r));
			}
		}
	}
}
