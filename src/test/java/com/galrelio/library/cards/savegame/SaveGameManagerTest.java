/*
 * Saves a SavedGame holding a shuffled stock and one 11-card hand through SaveGameManager, reads
 * it back, and rebuilds both decks from their saved strings. It then checks that clearing removes
 * the save and that a failing save leaves none. Saved card strings are resolved against a source
 * deck, so loading is given a copy of the full shuffled deck.
 */
package com.galrelio.library.cards.savegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.tranca.SavedGame;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs under a plain Application, not the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SaveGameManagerTest {

	@Test
	public void aSavedRoundComesBackWithItsCards() {
		// Two decks, each with 13 ranks in 4 suits plus one card of suit 5 and rank -1.
		Deck all = new Deck(108);
		for (int deckId = 0; deckId < 2; deckId++) {
			for (int suit = 1; suit <= 4; suit++) {
				for (int rank = 7; rank <= 19; rank++) {
					all.addBottom(new Card(suit, rank, 10, rank - 6, deckId));
				}
			}
			all.addBottom(new Card(5, -1, 0, 1, deckId));
		}
		all.shuffle();
		Deck stock = all.clone();
		// Takes 11 cards from the stock's bottom as the hand, leaving the rest in the stock.
		Deck hand = stock.removeBottomDeck(11);

		SavedGame game = new SavedGame();
		game.stock = stock.save();
		// One player's cards; the other three players are saved as empty strings.
		game.playersCards = new String[] {hand.save(), "", "", ""};
		game.aiType = 3;
		game.pointsPlayerPerRound = new int[] {270};
		Context context = RuntimeEnvironment.getApplication();
		SaveGameManager.saveGame(context, game);

		assertTrue(SaveGameManager.hasSavedGame(context));
		SavedGame loaded = (SavedGame) SaveGameManager.getSavedGame(context);
		assertEquals(3, loaded.aiType);
		assertEquals(270, loaded.pointsPlayerPerRound[0]);

		Deck source = all.clone();
		Deck loadedHand = new Deck();
		// The hand's cards are looked up in source, a copy of the full shuffled deck.
		assertTrue(loadedHand.load(loaded.playersCards[0], source));
		Deck loadedStock = source;
		assertTrue(loadedStock.load(loaded.stock, loadedStock));
		assertEquals(hand.cards, loadedHand.cards);
		assertEquals(stock.cards, loadedStock.cards);
		for (String token : loaded.stock.split(",")) {
			// Each saved card token is longer than two characters.
			assertTrue(token.length() > 2);
		}
		Card joker = loadedStock.getOfSameRankAndSuit(-1, 5);
		// The suit-5 card sits at the same index it had in the saved stock.
		assertSame(joker, loadedStock.cards.get(stock.indexOf(joker)));

		SaveGameManager.clearSavedGame(context);
		assertFalse(SaveGameManager.hasSavedGame(context));
		assertNull(SaveGameManager.getSavedGame(context));

		ArrayList<Object> unsaveable = new ArrayList<>();
		unsaveable.add(new Object());
		SaveGameManager.saveGame(context, unsaveable);
		// This save is expected to fail on a list holding a bare Object and to leave no saved game
		// behind.
		assertFalse("a save that fails leaves no saved game", SaveGameManager.hasSavedGame(context));
	}
}
