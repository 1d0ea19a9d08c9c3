/*
 * Builds melds from cards by hand and checks how Meld orders, accepts and refuses them, with 7 as
 * the only wild rank and a rules number chosen per case, and how Points scores them. Rank 19 is
 * the ace and rank 8 the three in these cases. A meld whose cards are refused at setup is left
 * with no cards, read here as numCards 0.
 */
package com.galrelio.library.cards.melds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.tranca.Points;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Melds as the table sets them up: twos wild, runs and groups (rules 3), red threes apart (rules 4). */
public class MeldTest {

	static final int CLUBS = 1, DIAMONDS = 2, SPADES = 3, HEARTS = 4;

	static Card card(int rank, int suit) {
		// The 10 is the card's point value: six such cards score 60 below.
		return new Card(suit, rank, 10, rank - 6, 0);
	}

	static Deck deck(Card... cards) {
		Deck deck = new Deck();
		for (Card c : cards) {
			deck.addBottom(c);
		}
		return deck;
	}

	static Meld meld(int rules, Card... cards) {
		// The wild-rank set holds only 7; testHalfClean is set before the cards go in.
		Meld meld = new Meld(new HashSet<Integer>(Arrays.asList(7)), rules);
		meld.testHalfClean = true;
		// All cards are added as one deck, so an invalid mix leaves the meld empty.
		meld.add(deck(cards));
		return meld;
	}

	static String ranks(Meld meld) {
		StringBuilder s = new StringBuilder();
		for (Card c : meld.cards.cards) {
			s.append(c.rank).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void runsTakeOneSuitInOrderWithAtMostOneWildCard() {
		Meld clean = meld(3, card(11, HEARTS), card(9, HEARTS), card(10, HEARTS));
		// Cards are sorted into rank order: 11, 9, 10 come out as 9 10 11.
		assertEquals("9 10 11", ranks(clean));
		assertTrue(clean.isClean && !clean.isGroup);
		assertEquals(HEARTS, clean.mainSuit);

		Card wild = card(7, SPADES);
		Meld dirty = meld(3, card(9, HEARTS), wild, card(11, HEARTS));
		// The wild card takes the missing 10's place between 9 and 11.
		assertEquals("9 7 11", ranks(dirty));
		assertFalse(dirty.isClean);
		assertSame(wild, dirty.wildCard);
		// A second wild is refused, and 14 does not join the 9 to 11 run.
		assertFalse(dirty.add(card(7, DIAMONDS)));
		assertFalse(dirty.add(card(14, HEARTS)));
		// Mixed suits make no run, so the meld stays empty.
		assertFalse(meld(3, card(9, HEARTS), card(10, SPADES), card(11, HEARTS)).numCards > 0);
	}

	@Test
	public void aceStandsLowOrHigh() {
		// The ace goes low and the 7 of hearts sits in its own place after it, as a plain card of
		// the run, so the meld stays clean.
		assertEquals("19 7 8 9", ranks(meld(1, card(9, HEARTS), card(19, HEARTS), card(8, HEARTS), card(7, HEARTS))));
		assertTrue(meld(1, card(19, HEARTS), card(7, HEARTS), card(8, HEARTS)).isClean);
		assertEquals("17 18 19", ranks(meld(1, card(19, CLUBS), card(17, CLUBS), card(18, CLUBS))));
		Meld queenWildAce = meld(1, card(19, CLUBS), card(16, CLUBS), card(17, CLUBS), card(7, HEARTS));
		// Here the ace goes high: the 7 of another suit fills 18 between 17 and the ace, and the
		// meld is dirty.
		assertEquals("16 17 7 19", ranks(queenWildAce));
		assertFalse(queenWildAce.isClean);
	}

	@Test
	public void groupsTakeOneRankAndOneWildCardWhenTheRulesAllow() {
		Meld group = meld(3, card(18, HEARTS), card(18, SPADES), card(18, CLUBS));
		assertTrue(group.isGroup && group.isClean);
		assertEquals(18, group.mainRank);
		// Under rules 3 a group takes one wild; a second wild or another rank is refused.
		assertTrue(group.add(card(7, DIAMONDS)));
		assertFalse(group.isClean);
		assertFalse(group.add(card(7, CLUBS)));
		assertFalse(group.canBeAdded(deck(card(17, HEARTS))));
		// Under rules 1 the same group is refused.
		assertEquals(0, meld(1, card(18, HEARTS), card(18, SPADES), card(18, CLUBS)).numCards);
	}

	@Test
	public void cleanDirtyAndHalfCleanCanastasScore() {
		Meld run = meld(3, card(9, HEARTS), card(10, HEARTS), card(11, HEARTS), card(12, HEARTS), card(13, HEARTS), card(14, HEARTS));
		// Six 10-point cards score 60 with no bonus.
		assertEquals(60, Points.meldPoints(run));
		run.add(card(15, HEARTS));
		assertEquals(7, run.numCards);
		// A seventh card makes 70 in card points plus 200 for a clean canasta.
		assertEquals(200 + 70, Points.meldPoints(run));

		Meld halfClean = meld(3, card(9, HEARTS), card(10, HEARTS), card(7, HEARTS), card(12, HEARTS), card(13, HEARTS), card(14, HEARTS), card(15, HEARTS));
		// The wild is a 7 of the run's own suit, so the meld counts as half clean.
		assertTrue(halfClean.isHalfClean && !halfClean.isClean);
		assertEquals(150 + 70, Points.meldPoints(halfClean));
		// isHalfCleanAllowed is static and is put back right after; switched off, the half-clean
		// bonus of 150 drops to the dirty 100.
		Points.isHalfCleanAllowed = false;
		assertEquals(100 + 70, Points.meldPoints(halfClean));
		Points.isHalfCleanAllowed = true;

		Meld dirty = meld(3, card(9, HEARTS), card(10, HEARTS), card(7, SPADES), card(12, HEARTS), card(13, HEARTS), card(14, HEARTS), card(15, HEARTS));
		assertFalse(dirty.isHalfClean || dirty.isClean);
		// A wild of another suit gives the plain 100 bonus.
		assertEquals(100 + 70, Points.meldPoints(dirty));

		// The cards score 10 + 10 + 0 + 10 = 30, the suit-5 card carrying 0 points.
		assertEquals(30, Points.cardsPoints(deck(card(19, HEARTS), card(7, SPADES), new Card(5, -1, 0, 1, 0), card(12, CLUBS))));
	}

	@Test
	public void redThreesGoApartAndBlackThreesAreRefused() {
		Meld redThrees = meld(4, card(8, DIAMONDS));
		// Rules 4 take only red threes: 8 of hearts joins, the black eights and the 9 are refused.
		assertTrue(redThrees.add(card(8, HEARTS)));
		assertFalse(redThrees.add(card(8, CLUBS)));
		assertFalse(redThrees.add(card(8, SPADES)));
		assertFalse(redThrees.add(card(9, HEARTS)));
		assertEquals(2, redThrees.numCards);
		// a lone red three is no meld of the table's own
		assertEquals(0, meld(3, card(8, HEARTS)).numCards);
	}

	@Test
	public void discardPileTakesAnyCardOnTopAndUndoRestoresAMeld() {
		// A meld made with no arguments takes any card, used here as a discard pile whose last
		// card added is on top.
		Meld pile = new Meld();
		Card blackThree = card(8, CLUBS);
		assertTrue(pile.add(card(15, HEARTS)) && pile.add(blackThree));
		assertSame(blackThree, pile.cards.last());

		Meld run = meld(3, card(9, HEARTS), card(10, HEARTS), card(11, HEARTS));
		Deck added = deck(card(7, SPADES), card(13, HEARTS));
		// canBeAdded only checks; the meld still holds 3 cards.
		assertTrue(run.canBeAdded(added));
		assertEquals(3, run.numCards);
		// The 7 fills 12 and the 13 extends the run, giving five cards and a dirty meld.
		run.add(added);
		added.reset();
		assertEquals(5, run.numCards);
		assertFalse(run.isClean);
		// Indices 3 and 4 hold the wild and the 13; removing them brings back the clean run.
		run.remove(deck(run.cards.get(3), run.cards.get(4)));
		assertEquals("9 10 11", ranks(run));
		assertTrue(run.isClean);
	}
}
