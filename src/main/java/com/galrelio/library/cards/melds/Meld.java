package com.galrelio.library.cards.melds;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.validator.MeldSequenceValidator;
import com.galrelio.library.cards.melds.validator.MeldValidatorResult;

import java.util.HashSet;

/**
 * The cards of one meld and what they form. rules is a bitfield: 1 runs (one suit, consecutive
 * ranks, checked by MeldSequenceValidator), 2 groups (one rank, at most one wild card), 4 red
 * threes only; 0 takes any card (a pile such as the discard pile). Cards are only taken in when
 * the whole meld stays valid.
 */
public class Meld implements Cloneable {

	public Deck cards = new Deck();
	public int numCards;
	/** No wild card stands in for another rank. */
	public boolean isClean = true;
	/** A dirty run whose wild card is a two of the run's own suit (tested when testHalfClean). */
	public boolean isHalfClean;
	public boolean testHalfClean;
	public boolean isGroup;
	/** Every card, wild ones included, has one suit. */
	public boolean areSameSuit;
	public int numWildCards;
	/** The run's suit, 0 when none. */
	public int mainSuit;
	/** The group's rank, 0 when none. */
	public int mainRank;
	public int rules;
	public int cardsSortType;
	/** The meld's score as the server counts it (online play). */
	public int points;
	public Card wildCard;
	public HashSet<Integer> wildRanks;

	/** A pile with no rules: takes any card. */
	public Meld() {
		wildRanks = new HashSet<Integer>();
	}

	public Meld(HashSet<Integer> wildRanks, int rules) {
		this.wildRanks = wildRanks;
		this.rules = rules;
	}

	public boolean add(Card card) {
		Deck deck = new Deck();
		deck.addBottom(card);
		return add(deck);
	}

	/** Takes the cards (copied out of the given deck) if the meld stays valid. */
	public boolean add(Deck newCards) {
		Deck all = cards.clone();
		all.join(newCards);
		return evaluate(all, true);
	}

	public boolean canBeAdded(Deck newCards) {
		Deck all = cards.clone();
		all.join(newCards);
		return evaluate(all, false);
	}

	public Card get(int index) {
		return cards.get(index);
	}

	public void remove(Card card) {
		cards.remove(card);
		settle();
	}

	public void remove(Deck removed) {
		for (Card card : removed.cards) {
			cards.remove(card);
		}
		settle();
	}

	public Deck removeAll() {
		Deck all = cards.clone();
		reset();
		return all;
	}

	public void reset() {
		cards.reset();
		numCards = 0;
		isClean = true;
		isHalfClean = isGroup = areSameSuit = false;
		numWildCards = mainSuit = mainRank = 0;
		wildCard = null;
	}

	public void setRules(int rules) {
		this.rules = rules;
	}

	/** Sort types as the hands': 1/2 rank, 3/4 points, 5/6 value, 7/8 points by suit, 9/10 value by suit (odd ascending); 0 none. Runs keep their run order. */
	public void sortBy(int type) {
		cardsSortType = type;
		sortCards(cards);
	}

	@Override
	public Meld clone() {
		try {
			Meld meld = (Meld) super.clone();
			meld.cards = cards.clone();
			return meld;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** After a removal: the fields follow the cards left, which keep their place. */
	private void settle() {
		Deck left = cards.clone();
		if (!evaluate(left, true)) {
			numCards = cards.numCards;
		}
	}

	/** Checks all as the meld's whole content and, when valid and apply, takes it. */
	private boolean evaluate(Deck all, boolean apply) {
		if (all.numCards == 0) {
			if (apply) {
				reset();
			}
			return true;
		}
		MeldValidatorResult run = null;
		Card groupWild = null;
		int groupRank = 0;
		boolean valid;
		if (rules == 0) {
			valid = true;
		} else if ((rules & 4) != 0) {
			valid = true;
			for (Card c : all.cards) {
				valid &= c.rank == 8 && (c.suit == 2 || c.suit == 4);
			}
		} else {
			valid = false;
			if ((rules & 1) != 0) {
				// The validator keeps its state in one shared instance; bots validate on their own threads.
				synchronized (MeldSequenceValidator.INSTANCE) {
					run = MeldSequenceValidator.INSTANCE.validate(all);
				}
				valid = run.isValid();
			}
			if (!valid && (rules & 2) != 0 && all.numCards >= 2) {
				run = null;
				valid = true;
				for (Card c : all.cards) {
					if (!wildRanks.contains(c.rank)) {
						valid &= groupRank == 0 || c.rank == groupRank;
						groupRank = c.rank;
					} else {
						valid &= groupWild == null;
						groupWild = c;
					}
				}
				valid &= groupRank != 0;
			}
		}
		if (!valid || !apply) {
			return valid;
		}
		reset();
		cards.join(run != null ? run.getCards() : all);
		numCards = cards.numCards;
		isGroup = groupRank != 0;
		mainRank = groupRank;
		mainSuit = run != null ? run.getMainSuit() : 0;
		wildCard = run != null ? run.getWildCard() : groupWild;
		isClean = wildCard == null;
		isHalfClean = testHalfClean && run != null && wildCard != null && wildCard.rank == 7 && wildCard.suit == mainSuit;
		areSameSuit = true;
		for (Card c : cards.cards) {
			areSameSuit &= c.suit == cards.first().suit;
			numWildCards += wildRanks.contains(c.rank) ? 1 : 0;
		}
		if (run == null) {
			sortCards(cards);
		}
		return true;
	}

	private void sortCards(Deck deck) {
		if (!isGroup && mainSuit != 0) {
			return;
		}
		boolean asc = cardsSortType % 2 == 1;
		switch ((cardsSortType + 1) / 2) {
		case 1:
			deck.sortByRank(asc);
			break;
		case 2:
			deck.sortByPoints(asc);
			break;
		case 3:
			deck.sortByValue(asc);
			break;
		case 4:
			deck.sortByPointsSuit(asc);
			break;
		case 5:
			deck.sortByValueSuit(asc);
			break;
		}
	}
}
