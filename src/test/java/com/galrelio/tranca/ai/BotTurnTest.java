/*
 * Drives the AIManager bot through a turn the way a table would. The test polls getNextAction,
 * applies each returned action to its own hand, stock, pile and meld decks, and waits on a
 * semaphore whenever the bot is still thinking. MeldsOnTable and AIManager keep their rules in
 * static fields, so setUpTable writes them again before each round, including the rounds inside a
 * test's loop. The remaining tests call AIProcess, AIAction and the discard scorers directly and
 * check the scores and canasta transitions they report.
 */
package com.galrelio.tranca.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A bot's turn at a two-player table with a closed discard pile, played the way the table plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BotTurnTest {

	static final int CLUBS = 1, DIAMONDS = 2, SPADES = 3, HEARTS = 4;

	/**
	 * Starts with no permits; the callback given to AIManager.init releases one each time the bot
	 * finishes thinking, and tryAcquire waits for that.
	 */
	final Semaphore thought = new Semaphore(0);
	Deck hand, stock;
	Meld pile;
	MeldsOnTable ownMelds, rivalMelds;

	/** Face values 2..14 (ace 14) as the table's ranks 7..19. */
	static Card card(int face, int suit) {
		// Rank is face + 5, so a two becomes 7 and a king (13) becomes 18; the last argument is 0
		// for every card built here.
		return new Card(suit, face + 5, 10, face - 1, 0);
	}

	static Deck deck(Card... cards) {
		Deck deck = new Deck();
		for (Card c : cards) {
			deck.addBottom(c);
		}
		return deck;
	}

	@Before
	public void setUpTable() {
		// Rank 7 (a two) is the only wild rank; these statics outlive a test, so they are set
		// again on every call.
		MeldsOnTable.WILD_RANKS.clear();
		MeldsOnTable.WILD_RANKS.add(7);
		MeldsOnTable.RULES = 3;
		MeldsOnTable.SORT_TYPE = 9;
		MeldsOnTable.MIN_NUM_HIGHLIGHT = -1;
		rivalMelds = new MeldsOnTable(0, 0, 0, 400, 200, 0, 0, 60, 90);
		ownMelds = new MeldsOnTable(0, 300, 0, 400, 200, 0, 0, 60, 90);
		// Eleven cards, matching the 11 passed to start and checked at the end; 9 to Q of hearts
		// wait for a king to make a five-card run.
		hand = deck(card(9, HEARTS), card(10, HEARTS), card(11, HEARTS), card(12, HEARTS), card(5, SPADES), card(5, DIAMONDS),
				card(2, CLUBS), card(14, DIAMONDS), card(6, CLUBS), card(4, SPADES), card(8, DIAMONDS));
		stock = deck(card(7, CLUBS), card(10, SPADES), card(13, DIAMONDS));
		pile = new Meld();
		AIManager.init(pile, stock, 2, thought::release);
		AIManager.isDiscardOpen = false;
		AIManager.areGroupsAllowed = true;
	}

	/** Plays the bot's steps until it discards; returns the steps taken. */
	String playTurn(int type) throws InterruptedException {
		AIManager.setType(type);
		AIManager.start(hand, ownMelds.melds, rivalMelds.melds, 0, false, false, false, 11, 11, true);
		StringBuilder steps = new StringBuilder();
		// After action 7 the next loop pass moves the rest of the pile into the hand without
		// asking the bot for an action.
		boolean takeRestOfPile = false;
		// Capped at 40 actions, so a bot that never discards fails here instead of looping
		// forever.
		for (int i = 0; i < 40; i++) {
			if (takeRestOfPile) {
				hand.join(pile.removeAll());
				takeRestOfPile = false;
				continue;
			}
			int action = AIManager.getNextAction();
			steps.append(action);
			switch (action) {
			case 0:
				// Action 0 means the bot thread is still working; the test waits up to ten seconds
				// for its callback.
				assertTrue("the bot finishes thinking", thought.tryAcquire(10, TimeUnit.SECONDS));
				break;
			case 1:
				// Action 1 discards the card into the pile and ends the turn.
				assertTrue(hand.hasCard(AIManager.card));
				pile.add(hand.remove(AIManager.card));
				return steps.toString();
			case 5:
				hand.join(pile.removeAll());
				break;
			case 6:
				hand.addBottom(stock.removeTop());
				break;
			case 7:
				// The top of the pile is the last card, and the bot must be melding it.
				Card top = pile.cards.last();
				assertTrue(AIManager.deck.hasCard(top));
				pile.remove(top);
				takeRestOfPile = true;
				// fall through: the top card is melded at once
			case 2:
			case 3:
				Deck cards = AIManager.deck;
				for (Card c : cards.cards) {
					// With action 7 the pile's top card is not in the hand, so the check is waived
					// for it.
					assertTrue("melds only cards it holds", hand.hasCard(c) || action == 7);
				}
				// A null target means a new meld; createNewMeld returns null for an illegal one.
				if (AIManager.meld == null) {
					MeldSprite meld = ownMelds.createNewMeld(cards);
					assertNotNull("a new meld is legal: " + cards.cards, meld);
					assertTrue(meld.meld.numCards >= 3);
				} else {
					assertTrue(ownMelds.melds.contains(AIManager.meld));
					assertTrue("an addition is legal", ownMelds.addToMeld(AIManager.meld, cards));
				}
				for (Card c : cards.cards) {
					hand.remove(c);
				}
				break;
			default:
				throw new AssertionError("unexpected action " + action + " after " + steps);
			}
		}
		throw new AssertionError("no discard after " + steps);
	}

	void assertTurnMeldsTheRunAndDiscards(int type) throws InterruptedException {
		// A king of hearts on a closed pile completes the run 9..K, so the bot should take the
		// pile (7) rather than draw.
		pile.add(card(13, HEARTS));
		String steps = playTurn(type);
		// 0 = still thinking: how often it shows depends on the bot thread's timing
		assertTrue(steps, steps.replace("0", "").startsWith("7"));
		assertTrue(steps, steps.endsWith("1"));
		// The king was melded and the pile was otherwise empty, so only the discard is left in it.
		assertEquals(1, pile.numCards);
		boolean hasRun = false;
		for (MeldSprite meld : ownMelds.melds) {
			hasRun |= meld.meld.numCards >= 5 && meld.meld.mainSuit == HEARTS && meld.meld.isClean;
		}
		assertTrue("the hearts run 9..K is on the table", hasRun);
		int onTable = 0;
		for (MeldSprite meld : ownMelds.melds) {
			onTable += meld.meld.numCards;
		}
		// 11 cards, plus the king taken, minus 1 discarded, gives 11 between hand and melds.
		assertEquals(11 + 1 - 1, hand.numCards + onTable);
	}

	@Test
	public void easyBotTakesThePileTopForItsRunAndDiscards() throws InterruptedException {
		assertTurnMeldsTheRunAndDiscards(AIManager.TYPE_EASY);
	}

	@Test
	public void normalBotTakesThePileTopForItsRunAndDiscards() throws InterruptedException {
		assertTurnMeldsTheRunAndDiscards(AIManager.TYPE_NORMAL);
	}

	@Test
	public void hardBotTakesThePileTopForItsRunAndDiscards() throws InterruptedException {
		assertTurnMeldsTheRunAndDiscards(AIManager.TYPE_HARD);
	}

	@Test
	public void noBotTakesAPileToppedByABlackThree() throws InterruptedException {
		for (int type = AIManager.TYPE_EASY; type <= AIManager.TYPE_HARD; type++) {
			setUpTable();
			pile.add(card(13, HEARTS));
			// With the three of clubs on top, every bot type must draw from the stock (6). The
			// pile then holds K, 3C and the discard.
			pile.add(card(3, CLUBS));
			String steps = playTurn(type);
			assertTrue(steps, steps.replace("0", "").startsWith("6"));
			assertEquals(3, pile.numCards);
			assertFalse(hand.hasCard(pile.get(0)));
		}
	}

	@Test
	public void aBotLeftWithTheBoughtCardAndItsCopyDiscardsOne() throws Exception {
		for (int type = AIManager.TYPE_EASY; type <= AIManager.TYPE_HARD; type++) {
			setUpTable();
			Card bought = card(9, HEARTS);
			// Rank 14 is a nine; this second nine of hearts differs from the bought one only in
			// the last argument.
			hand = deck(new Card(HEARTS, 14, 10, 8, 1), bought);
			AIManager.setType(type);
			AIManager.start(hand, ownMelds.melds, rivalMelds.melds, 0, false, false, false, 11, 11, true);
			assertTrue(thought.tryAcquire(10, TimeUnit.SECONDS));
			// Skips the drawing phase: the bot resumes at the meld state with the bought card
			// already set.
			AIManager.cardBought = bought;
			AIManager.state = AIManager.STATE_MELD;
			AIManager.mustStartProcess = true;
			// Polled on a daemon thread so that a hung bot fails at the ten-second get instead of
			// blocking the run.
			Future<Integer> discard = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r);
				thread.setDaemon(true);
				return thread;
			}).submit(() -> {
				int action;
				while ((action = AIManager.getNextAction()) == 0) {
					thought.tryAcquire(10, TimeUnit.SECONDS);
				}
				return action;
			});
			assertEquals("type " + type, 1, (int) discard.get(10, TimeUnit.SECONDS));
			assertTrue(hand.hasCard(AIManager.card));
		}
	}

	@Test
	public void anAdditionIsScoredOnTheGrownMeld() {
		MeldSprite run = ownMelds.createNewMeld(deck(card(9, HEARTS), card(10, HEARTS), card(11, HEARTS)));
		ArrayList<MeldSprite> melds = new ArrayList<MeldSprite>();
		melds.add(run);
		// The hand holds Q♥ and 4♠, and the table holds the run 9..J of hearts; the first action
		// should add the queen to that run.
		AIProcess.startProcess(deck(card(12, HEARTS), card(4, SPADES)), melds);
		AIAction addition = AIProcess.actionList.get(0);
		assertEquals(run, addition.dest);
		assertEquals(4, addition.newMeld.numCards);
		assertEquals(40 - 30 + 30, addition.score);
	}

	@Test
	public void canastaTransitionsCountOnlyAChangeOfKind() {
		// Seven hearts already form a clean canasta, so an eighth card makes neither transition
		// count.
		Deck seven = deck(card(5, HEARTS), card(6, HEARTS), card(7, HEARTS), card(8, HEARTS), card(9, HEARTS), card(10, HEARTS), card(11, HEARTS));
		MeldSprite clean = ownMelds.createNewMeld(seven);
		Meld grown = clean.meld.clone();
		grown.add(card(12, HEARTS));
		AIAction eighth = new AIAction(deck(card(12, HEARTS)), clean, grown);
		assertFalse(eighth.didMeldTurnIntoCleanCanasta());
		assertFalse(eighth.didDirtyCanastaBecomeCleanCanasta());

		// The 2♣ is wild, so this six-card meld is dirty; a seventh card turns it into a dirty
		// canasta.
		MeldSprite six = ownMelds.createNewMeld(deck(card(5, SPADES), card(6, SPADES), card(2, CLUBS), card(8, SPADES), card(9, SPADES), card(10, SPADES)));
		Meld seventh = six.meld.clone();
		seventh.add(card(11, SPADES));
		assertTrue(new AIAction(deck(card(11, SPADES)), six, seventh).didMeldTurnIntoDirtyCanasta());
		Meld small = six.meld.clone();
		small.remove(small.get(5));
		// Growing the meld from five cards to six does not reach canasta size, so this action
		// reports no change of kind.
		AIAction toSix = new AIAction(deck(card(10, SPADES)), ownMelds.createNewMeld(small.cards), six.meld);
		assertFalse(toSix.didMeldTurnIntoDirtyCanasta());
	}

	@Test
	public void theHardBotRatesAHighRunInRankOrder() {
		Deck cards = deck(card(11, SPADES), card(14, SPADES), card(13, SPADES), card(12, SPADES), card(4, DIAMONDS));
		for (Card c : cards.cards) {
			c.points = DiscardCardPoints.getRankedPoints(c);
		}
		DiscardCardHardSequenceRankedPoints.addPointsToSequencedCards(cards);
		// The expected values are base plus bonus: the ace at the run's end gets 19 + 30, and the
		// king inside it gets 20 + 40. The lone 4♦ is expected to score 59.
		assertEquals(19 + 30, cards.getOfSameRankAndSuit(19, SPADES).points);
		assertEquals(20 + 40, cards.getOfSameRankAndSuit(18, SPADES).points);
		assertEquals(59, cards.getOfSameRankAndSuit(9, DIAMONDS).points);
	}
}
