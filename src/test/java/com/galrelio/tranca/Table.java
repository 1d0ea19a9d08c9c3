package com.galrelio.tranca;

import android.app.Activity;
import android.content.Context;

import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.tranca.tutorial.TrancaTutorialManager;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.input.touch.TouchEvent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tests' single-player table, opened as the program opens it, with the tutorial marked as shown and the
 * fast speed: from SPNewGame's players button through the match-start gate, or (a stacked round) from a saved
 * game as the main menu's Continue opens it. The engine ticks on the main looper; taps reach the scene through
 * the engine. Cards are written as face and suit letter, e.g. "TH 3C AS".
 */
class Table {

	final AppHost host = new AppHost();
	Tranca tranca;

	/** Opens SPNewGame, taps the players button (btn2Players or btn4Players) and lets the cards be dealt. */
	Table(int playersButton, String difficulty) {
		prepare(difficulty);
		host.launch(SPNewGame.class).findViewById(playersButton).performClick();
		run(3);
		tranca = (Tranca) host.top();
	}

	/** Opens the table on a stacked two-player round: each seat's hand, the pile and the stock (the rest of the cards). */
	Table(SavedGame game) {
		prepare("hard");
		SaveGameManager.saveGame(host.app(), game);
		TrancaGameManager.gameMode = TrancaGameManager.MODE_SINGLE;
		tranca = host.launch(Tranca.class);
		run(3);
	}

	private void prepare(String difficulty) {
		// the ads of an earlier test in this sandbox: SPNewGame alone doesn't initialise them
		SmartAdsHelper.destroy();
		Context app = host.app();
		TrancaTutorialManager.INSTANCE.registerTutorialShown(app);
		PreferenceRules.setDifficult(app, difficulty);
		PreferenceInterface.setSpeed(app, "fast");
	}

	/** A saved two-player round at the human's turn, by the table's rules, with no pot; the stock holds every card not listed. */
	static SavedGame round(boolean mustBuy, String hand, String rivalHand, String pile) {
		return round(mustBuy, hand, rivalHand, pile, "", null);
	}

	/** The same with a top pot, and the stock given (null: every card not listed). */
	static SavedGame round(boolean mustBuy, String hand, String rivalHand, String pile, String pot, String stock) {
		SavedGame game = new SavedGame();
		Set<String> used = new HashSet<>();
		game.playersCards = new String[] {tokens(hand, used), "", tokens(rivalHand, used), ""};
		game.discardPile = tokens(pile, used);
		game.potTop = tokens(pot, used);
		game.potBottom = "";
		List<String> rest = new ArrayList<>();
		for (int rank = 7; rank <= 19; rank++) {
			for (int suit = 1; suit <= 4; suit++) {
				for (int id = 0; id < 2; id++) {
					if (used.add("" + rank + suit + id)) {
						rest.add("" + rank + suit + id);
					}
				}
			}
		}
		Collections.shuffle(rest);
		game.stock = stock != null ? tokens(stock, new HashSet<>()) : String.join(",", rest);
		game.playerMelds = game.rivalMelds = new String[0];
		game.pointsPlayerPerRound = game.pointsRivalPerRound = new int[0];
		game.mustBuy = mustBuy;
		game.aiType = 3;
		game.prefNumPlayers = 2;
		game.prefDirection = 1;
		game.prefTotalPoints = -1;
		game.prefAllowJoker = game.prefOpenDiscard = game.pref2AWorth500 = game.prefAAWorth1000 = game.prefAllowAA = false;
		game.prefAllowHalfCleanRuns = false;
		game.prefGoOutCond = 1;
		return game;
	}

	private static String tokens(String cards, Set<String> used) {
		List<String> tokens = new ArrayList<>();
		for (String c : cards.trim().split("\\s+")) {
			if (!c.isEmpty()) {
				int rank = "23456789TJQKA".indexOf(c.charAt(0)) + 7;
				int suit = "CDSH".indexOf(c.charAt(c.length() - 1)) + 1;
				String token = "" + rank + suit + (used.add("" + rank + suit + 0) ? 0 : 1);
				used.add(token);
				tokens.add(token);
			}
		}
		return String.join(",", tokens);
	}

	void run(double seconds) {
		host.run(Duration.ofMillis((long) (seconds * 1000)));
	}

	<T> T field(String name) {
		return ReflectionHelpers.getField(tranca, name);
	}

	IPlayerHand hand(int seat) {
		return this.<IPlayerHand[]>field("players")[seat];
	}

	Deck pile() {
		return this.<com.galrelio.library.cards.melds.MeldSprite>field("discardPile").meld.cards;
	}

	/** Taps the scene at x, y through the engine, as a finger on its surface does. */
	void tap(float x, float y) {
		tranca.getEngine().onSceneTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN, 0));
		run(0.05);
		tranca.getEngine().onSceneTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP, 0));
		run(0.05);
	}

	void tap(RectangularShape area) {
		float[] c = area.convertLocalToSceneCoordinates(area.getWidth() / 2, area.getHeight() / 2);
		tap(c[0], c[1]);
	}

	void tapStock() {
		tap(this.<RectangularShape>field("stockTouchArea"));
	}

	void tapPile() {
		tap(this.<com.galrelio.library.cards.melds.MeldSprite>field("discardPile").touchArea);
	}

	void tapMeldArea() {
		tap(this.<MeldsOnTable>field("playerMelds").touchArea);
	}

	/** Taps the human's cards, e.g. "5H 6H", once they lie still. */
	void select(String cards) {
		run(0.5);
		for (String c : cards.split(" ")) {
			tap(card(hand(0).getCards(), c));
		}
	}

	/** Taps the card at its left edge, which the cards to its right (in a hand or a meld) leave free. */
	void tap(Card card) {
		RectangularShape sprite = CardSpriteManager.get(card);
		float[] at = sprite.convertLocalToSceneCoordinates(3, sprite.getHeight() / 2);
		tap(at[0], at[1]);
	}

	/** How many tables the app holds (the match-start gate opens one). */
	int tables() {
		int tables = 0;
		for (Activity a : host.activities()) {
			tables += a instanceof Tranca ? 1 : 0;
		}
		return tables;
	}

	/** The card of that face in the deck (the last one when there are two). */
	static Card card(Deck deck, String face) {
		Card found = null;
		for (int i = 0; i < deck.numCards; i++) {
			Card c = deck.get(i);
			if (face.equals(face(c))) {
				found = c;
			}
		}
		return found;
	}

	static String face(Card c) {
		return "23456789TJQKA".charAt(c.rank - 7) + "" + "CDSH".charAt(c.suit - 1);
	}

	/** The faces of the deck, sorted, e.g. "5H 6H TC". */
	static String faces(Deck deck) {
		List<String> faces = new ArrayList<>();
		for (int i = 0; i < deck.numCards; i++) {
			faces.add(face(deck.get(i)));
		}
		Collections.sort(faces);
		return String.join(" ", faces);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	String string(int id) {
		return tranca.getString(id);
	}

	/** Clicks the view, then waits for the menus' click guard (MainMenu's new-window flag, lifted 500 ms later). */
	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		for (int i = 0; i < 100 && ReflectionHelpers.<Boolean>getStaticField(MainMenu.class, "isRequestedNewWindow"); i++) {
			run(0.1);
		}
		run(0.5);
	}

	/** Finishes the table and what is under it, so that its engine and bots stop. */
	void close() {
		for (Activity a : host.activities()) {
			a.finish();
		}
		host.settle();
	}
}
