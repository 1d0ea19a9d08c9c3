package com.galrelio.library.cards;

import com.galrelio.library.cards.savegame.SaveGameManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * An ordered pile of cards: the top is index 0, the bottom the last index. startLoop()/next()
 * walk it with a cursor that a remove() during the walk does not disturb.
 */
public class Deck implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private static final Random RANDOM = new Random();

	public ArrayList<Card> cards;
	/** Always cards.size(). */
	public int numCards;
	/** The cursor's card. */
	public transient Card card;
	private transient int pos = -1;

	public Deck() {
		cards = new ArrayList<Card>();
	}

	public Deck(int initialCapacity) {
		cards = new ArrayList<Card>(initialCapacity);
	}

	public Deck(Deck source) {
		cards = new ArrayList<Card>(source.cards);
		numCards = cards.size();
	}

	public void startLoop() {
		pos = -1;
		card = null;
	}

	public boolean next() {
		if (pos + 1 >= cards.size()) {
			pos = cards.size();
			card = null;
			return false;
		}
		card = cards.get(++pos);
		return true;
	}

	public Card get(int index) {
		return index >= 0 && index < cards.size() ? cards.get(index) : null;
	}

	public int indexOf(Card card) {
		return cards.indexOf(card);
	}

	public boolean hasCard(Card card) {
		return card != null && cards.contains(card);
	}

	public boolean hasCards(Deck deck) {
		return cards.containsAll(deck.cards);
	}

	public Card first() {
		return get(0);
	}

	public Card getTop() {
		return get(0);
	}

	public Card last() {
		return get(cards.size() - 1);
	}

	public Card getBottom() {
		return last();
	}

	public Card getOfSameRankAndSuit(int rank, int suit) {
		for (Card c : cards) {
			if (c.rank == rank && c.suit == suit) {
				return c;
			}
		}
		return null;
	}

	public void addTop(Card card) {
		addAt(card, 0);
	}

	public void addBottom(Card card) {
		addAt(card, cards.size());
	}

	public void addAt(Card card, int index) {
		cards.add(index, card);
		if (index <= pos) {
			pos++;
		}
		numCards = cards.size();
	}

	/** Appends the other deck's cards (the same objects); the other deck is unchanged. */
	public void join(Deck deck) {
		cards.addAll(deck.cards);
		numCards = cards.size();
	}

	public void copyFrom(Deck deck) {
		reset();
		join(deck);
	}

	public void replace(Card card, int index) {
		cards.set(index, card);
	}

	public void move(Card card, int newIndex) {
		int index = cards.indexOf(card);
		if (index >= 0) {
			remove(index);
			addAt(card, Math.min(newIndex, cards.size()));
		}
	}

	public Card remove(int index) {
		if (index < 0 || index >= cards.size()) {
			return null;
		}
		Card removed = cards.remove(index);
		if (index <= pos) {
			pos--;
		}
		numCards = cards.size();
		return removed;
	}

	/** Removes that card object; returns it, or null when it is not here. */
	public Card remove(Card card) {
		return remove(cards.indexOf(card));
	}

	public Card removeTop() {
		return remove(0);
	}

	public Card removeBottom() {
		return remove(cards.size() - 1);
	}

	/** Takes up to n cards from the top, in their order. */
	public Deck removeTopDeck(int n) {
		Deck deck = new Deck(n);
		while (n-- > 0 && numCards > 0) {
			deck.addBottom(removeTop());
		}
		return deck;
	}

	/** Takes up to n cards from the bottom, keeping their order. */
	public Deck removeBottomDeck(int n) {
		Deck deck = new Deck(n);
		while (n-- > 0 && numCards > 0) {
			deck.addTop(removeBottom());
		}
		return deck;
	}

	public void reset() {
		cards.clear();
		numCards = 0;
		startLoop();
	}

	/** A new deck holding the same card objects. */
	@Override
	public Deck clone() {
		return new Deck(this);
	}

	public void shuffle() {
		Collections.shuffle(cards, RANDOM);
		startLoop();
	}

	/** Seven riffles: cut near the middle and drop cards from either half at random. */
	public void riffle() {
		for (int r = 0; r < 7; r++) {
			int cut = cards.size() / 2 + RANDOM.nextInt(5) - 2;
			ArrayList<Card> left = new ArrayList<Card>(cards.subList(0, Math.max(0, Math.min(cut, cards.size()))));
			ArrayList<Card> right = new ArrayList<Card>(cards.subList(left.size(), cards.size()));
			cards.clear();
			while (!left.isEmpty() || !right.isEmpty()) {
				boolean fromLeft = right.isEmpty() || (!left.isEmpty() && RANDOM.nextInt(left.size() + right.size()) < left.size());
				cards.add((fromLeft ? left : right).remove(0));
			}
		}
		startLoop();
	}

	public void sortByRank(boolean asc) {
		sort(asc, false, c -> c.rank);
	}

	public void sortByValue(boolean asc) {
		sort(asc, false, c -> c.value);
	}

	public void sortByPoints(boolean asc) {
		sort(asc, false, c -> c.points);
	}

	/** Grouped by suit, by points within a suit. */
	public void sortByPointsSuit(boolean asc) {
		sort(asc, true, c -> c.points);
	}

	/** Grouped by suit, by value within a suit. */
	public void sortByValueSuit(boolean asc) {
		sort(asc, true, c -> c.value);
	}

	/** Stable; ties of the key break by suit (or, grouped by suit, the key orders within it). */
	private void sort(boolean asc, boolean suitFirst, java.util.function.ToIntFunction<Card> key) {
		Comparator<Card> order = suitFirst
				? Comparator.<Card>comparingInt(c -> c.suit).thenComparingInt(key)
				: Comparator.comparingInt(key).thenComparingInt(c -> c.suit);
		cards.sort(asc ? order : order.reversed());
		startLoop();
	}

	/** Comma-separated tokens of rank, suit and deckId, e.g. "1941" for the ace of hearts of deck 1. */
	public String save() {
		StringBuilder s = new StringBuilder();
		for (Card c : cards) {
			s.append(s.length() > 0 ? "," : "").append(c.rank).append(c.suit).append(c.deckId);
		}
		return s.toString();
	}

	/**
	 * Empties this deck and fills it, in the saved order, with the listed cards moved out of
	 * source (which may be this deck): the copy from the saved deck when there, else any copy.
	 */
	public boolean load(String saved, Deck source) {
		Deck from = source == this ? clone() : source;
		reset();
		if (saved == null || saved.isEmpty()) {
			return true;
		}
		boolean found = true;
		for (String token : saved.split(",")) {
			int rank = SaveGameManager.decodeRank(token);
			int suit = SaveGameManager.decodeSuit(rank, token);
			int deckId = SaveGameManager.decodeDeckId(rank, token);
			Card match = null;
			for (Card c : from.cards) {
				if (c.rank == rank && c.suit == suit && (match == null || c.deckId == deckId)) {
					match = c;
					if (c.deckId == deckId) {
						break;
					}
				}
			}
			found &= match != null;
			if (match != null) {
				addBottom(from.remove(match));
			}
		}
		return found;
	}
}
