package com.galrelio.tranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrelio.help.Rules;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.ai.type.AIEasy;
import com.galrelio.tranca.ai.type.AIHard;
import com.galrelio.tranca.ai.type.AINormal;
import com.galrelio.tranca.options.menu.OptionsMenuView;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;

import localservices.LocalServices;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The single-player table and the rules it rests on, played through Tranca as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTableTest {

	private static final String RIVAL = "4C 5C 6C 7C 8C 9C TC JC QC KC AC";

	/** "2 Players" opens one table through the match-start gate; the human draws from the stock and discards. */
	@Test
	public void aHumanTurnRunsFromTheDrawToTheDiscard() {
		Table t = new Table(R.id.btn2Players, "hard");
		assertEquals(1, t.tables());
		assertEquals(11, t.hand(0).getNumCards());
		assertEquals(11, t.hand(2).getNumCards());
		assertEquals(0, t.hand(1).getNumCards() + t.hand(3).getNumCards());

		t.tapStock();
		IPlayerHand human = t.hand(0);
		assertEquals(12, human.getNumCards());
		Card discard = human.getCards().last();
		t.select(Table.face(discard));
		t.tapPile();
		assertEquals(11, human.getNumCards());
		assertSame(discard, t.pile().last());
		t.run(0.5);
		assertEquals(2, (int) t.field("turn"));
	}

	/** The difficulty of the preferences picks the bot (easy AIEasy, normal AINormal, hard AIHard); its turns end with a discard. */
	@Test
	public void theBotsPlayAtTheChosenDifficulty() {
		String[] levels = {"easy", "normal", "hard"};
		Class<?>[] bots = {AIEasy.class, AINormal.class, AIHard.class};
		for (int level = 0; level < 3; level++) {
			Table t = new Table(level == 2 ? R.id.btn4Players : R.id.btn2Players, levels[level]);
			assertEquals(level + 1, AIManager.type);
			assertTrue(levels[level], bots[level].isInstance(AIManager.AIBot));
			t.tapStock();
			Card mine = t.hand(0).getCards().get(0);
			t.select(Table.face(mine));
			t.tapPile();
			int left = t.pile().numCards;
			t.run(1);
			for (int i = 0; i < 120 && (int) t.field("turn") != 0; i++) {
				t.run(0.5);
			}
			assertEquals(levels[level], 0, (int) t.field("turn"));
			// a bot may buy the pile and pass the human's card back: only the pile as the human left it shows no discard
			assertFalse(levels[level], t.pile().numCards == left && t.pile().last() == mine);
			assertTrue(levels[level], t.field("mustBuy"));
			t.close();
		}
	}

	/** Going out ends the round; the panel shows the rules' points, Stats records the hand, share and play again work. */
	@Test
	public void goingOutEndsTheRoundWithTheRulesPoints() {
		SavedGame game = Table.round(false, "4H 5H 6H 7H 8H 9H TH KD", RIVAL, "2S");
		game.playerGotPot = 0;
		Table t = new Table(game);
		t.select("4H 5H 6H 7H 8H 9H TH");
		t.tapMeldArea();
		t.run(1);
		t.select("KD");
		t.tapPile();
		t.run(2);

		EndRoundView panel = t.field("endRoundView");
		assertTrue(panel.isShown());
		// the human went out (100) with a clean canasta (200) of seven 10-point cards; the rival holds eleven cards
		// and took no pot while the human did (-100), which floors at 0
		int[] ids = {R.id.player_goingOut, R.id.player_clean, R.id.player_dirty, R.id.player_redthree, R.id.player_melded,
				R.id.player_hands, R.id.player_pot, R.id.player_total, R.id.rival_melded, R.id.rival_hands, R.id.rival_pot,
				R.id.rival_total};
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			shown.append(((TextView) panel.findViewById(id)).getText()).append(' ');
		}
		assertEquals("100 200 0 0 70 0 0 370 0 -110 -100 0 ", shown.toString());
		Context app = t.host.app();
		Stats.load(app);
		assertEquals(370f, Stats.gameStats.getValue(app.getString(R.string.stats_group_hard),
				app.getString(R.string.stats_hand_highscore), app.getString(R.string.text_view_2p)).getValue(), 0f);
		assertFalse(SaveGameManager.hasSavedGame(app));

		t.click(t.tranca, R.id.shareBtn);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.playAgainBtn).getVisibility());
		Tranca ended = t.tranca;
		t.click(ended, R.id.playAgainBtn);
		t.run(3);
		assertTrue(ended.isFinishing());
		t.tranca = (Tranca) t.host.top();
		assertNotSame(ended, t.tranca);
		assertEquals(1, t.tables());
		assertEquals(11, t.hand(0).getNumCards());
	}

	/** A hand emptied before its side has a pot takes the top pot; the stock's last card, with no pot left, makes the last turn. */
	@Test
	public void anEmptiedHandTakesThePotAndTheLastStockCardEndsTheRound() {
		Table t = new Table(Table.round(false, "5H 6H 7H KD", RIVAL, "2S", "2C 4D 5D 6D 7D 8D 9D TD JD QD AD", null));
		t.select("5H 6H 7H");
		t.tapMeldArea();
		t.select("KD");
		t.tapPile();
		t.run(1);
		assertEquals("2C 4D 5D 6D 7D 8D 9D AD JD QD TD", Table.faces(t.hand(0).getCards()));
		assertEquals(0, (int) t.field("playerGotPot"));
		assertEquals(0, t.<Deck>field("potTop").numCards);
		assertEquals(2, (int) t.field("turn"));
		t.close();

		t = new Table(Table.round(true, "4H 5H 6H KC", RIVAL, "2S", "", "KD"));
		t.tapStock();
		assertTrue(t.field("isLastTurn"));
		t.select("KD");
		t.tapPile();
		t.run(2);
		EndRoundView panel = t.field("endRoundView");
		assertTrue(panel.isShown());
		assertEquals("-40", ((TextView) panel.findViewById(R.id.player_hands)).getText().toString());
		assertEquals("0", ((TextView) panel.findViewById(R.id.player_goingOut)).getText().toString());
	}

	/** Menu opens the options panel, which stores and applies its choices; Back closes it, then offers to leave, which keeps the game saved. */
	@Test
	public void theOptionsPanelStoresItsChoicesAndLeavingKeepsTheGame() {
		Table t = new Table(R.id.btn2Players, "hard");
		Context app = t.host.app();
		OptionsMenuView options = t.field("optionsMenu");
		key(t, KeyEvent.KEYCODE_MENU);
		assertTrue(options.isShown());
		t.tranca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		t.tranca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		key(t, KeyEvent.KEYCODE_MENU);
		assertTrue("opened again while it fades out, it stays open", options.isShown());
		int[] choices = {R.id.dialog_opt_slow, R.id.dialog_opt_deck_2, R.id.dialog_opt_table_3, R.id.textViewButtonLandscape,
				R.id.preference_sound};
		for (int id : choices) {
			t.click(t.tranca, id);
		}
		assertEquals("slow", PreferenceInterface.getSpeed(app));
		assertEquals(AnimationSpeed.CARD_MOVE[2], AnimationSpeed.cardMove, 0f);
		assertEquals(2, PreferenceInterface.getDeck(app));
		assertEquals(3, PreferenceInterface.getBkg(app));
		assertSame(t.field("bkgTexture3"), t.tranca.getEngine().getScene().getBackground());
		assertEquals("landscape", PreferenceInterface.getOrientation(app));
		assertEquals(3, (int) t.field("prefOrientationType"));
		assertEquals((int) t.field("landscapeOrientation1"), (int) t.field("screenOrientation"));
		assertFalse(GameSoundsManager.INSTANCE.isSoundEnabled());

		t.click(t.tranca, R.id.preference_help);
		assertTrue(t.host.top() instanceof Rules);
		t.host.top().finish();
		t.run(1);
		assertSame(t.tranca, t.host.top());

		key(t, KeyEvent.KEYCODE_BACK);
		assertFalse(options.isShown());
		key(t, KeyEvent.KEYCODE_BACK);
		DialogMaker.getDialog().findViewById(R.id.textViewButtonExtra).performClick();
		t.run(1);
		assertTrue(t.host.top() instanceof MainMenu);
		assertTrue(SaveGameManager.hasSavedGame(app));
	}

	/** After a draw the round is saved; the main menu's Continue brings it back with the same hands, pile and stock. */
	@Test
	public void aSavedRoundContinuesWithTheSameHands() {
		LocalServices.start();
		Table t = new Table(R.id.btn2Players, "normal");
		t.tapStock();
		t.run(1);
		String before = Table.faces(t.hand(0).getCards()) + " | " + Table.faces(t.hand(2).getCards()) + " | "
				+ Table.faces(t.pile()) + " | " + t.<Deck>field("deck").numCards;
		t.tranca.finish();
		t.run(1);

		MainMenu menu = t.host.launch(MainMenu.class);
		t.click(menu, R.id.buttonSinglePlayer);
		DialogMaker.getDialog().findViewById(R.id.textViewButton).performClick();
		t.run(3);
		t.tranca = (Tranca) t.host.top();
		assertEquals(1, t.tables());
		assertEquals(before, Table.faces(t.hand(0).getCards()) + " | " + Table.faces(t.hand(2).getCards()) + " | "
				+ Table.faces(t.pile()) + " | " + t.<Deck>field("deck").numCards);
		assertFalse(t.field("mustBuy"));
		assertEquals(2, AIManager.type);
	}

	/**
	 * The closed pile: its top, selected by a tap (also on a continued turn), goes into a new meld and the rest of the
	 * pile to the hand; a card is added to the meld, a red three goes to its own meld; the last card can't be
	 * discarded without a canasta, and the dialog's Undo takes the red three back.
	 */
	@Test
	public void theClosedPileIsTakenThroughAMeldOfItsTop() {
		SavedGame game = Table.round(true, "6H 7H 8H 3H", RIVAL, "9C 5H");
		game.playerGotPot = 0;
		Table t = new Table(game);
		t.tapPile();
		Card top = t.field("discardPileTop");
		assertEquals("5H", Table.face(top));
		t.select("6H 7H");
		t.tapMeldArea();
		MeldsOnTable melds = t.field("playerMelds");
		assertEquals("5H 6H 7H", Table.faces(melds.melds.get(0).meld.cards));
		assertEquals("3H 8H 9C", Table.faces(t.hand(0).getCards()));
		assertEquals(0, t.pile().numCards);
		assertFalse(t.field("mustBuy"));
		t.select("8H");
		t.tap(top);
		assertEquals("5H 6H 7H 8H", Table.faces(melds.melds.get(0).meld.cards));

		t.select("3H");
		t.tapMeldArea();
		assertEquals(1, t.<MeldSprite>field("playerRedThrees").meld.numCards);
		t.select("9C");
		t.tapPile();
		Dialog cantGoOut = DialogMaker.getDialog();
		assertTrue(cantGoOut.isShowing());
		cantGoOut.findViewById(R.id.textViewButton).performClick();
		t.run(0.5);
		assertEquals("3H 9C", Table.faces(t.hand(0).getCards()));
		assertNull(t.field("playerRedThrees"));
	}

	/**
	 * The table's refusals and hand buttons: a black three locks the pile; melding needs a draw first, discarding one card, a
	 * meld no black three, a red three one at a time; undo takes a meld back; the hand sorts, expands and compresses.
	 */
	@Test
	public void illegalMovesAreRefusedAndUndoTakesAMeldBack() {
		Table t = new Table(Table.round(true, "3C 3H 3D 5S 6S 7S 8S KD", RIVAL, "9C 3S"));
		t.tapPile();
		assertEquals(t.string(R.string.closed_discard_pile), Table.toast());
		assertNull(t.field("discardPileTop"));
		t.select("5S 6S 7S");
		t.tapMeldArea();
		assertEquals(t.string(R.string.hint_must_buy), Table.toast());
		t.tapStock();
		t.tapPile();
		assertEquals(t.string(R.string.hint_discard_one_you_have_more), Table.toast());
		t.tapMeldArea();
		MeldsOnTable melds = t.field("playerMelds");
		assertEquals(1, melds.melds.size());
		t.tap(t.<RectangularShape>field("undoButton"));
		assertEquals(0, melds.melds.size());
		assertEquals(9, t.hand(0).getNumCards());

		t.select("3C 5S 6S");
		t.tapMeldArea();
		assertEquals(t.string(R.string.cant_use_black_three), Table.toast());
		t.select("3C 5S 6S 3H 3D");
		t.tapMeldArea();
		assertEquals(t.string(R.string.text_view_one_red_per_time), Table.toast());
		assertEquals(0, melds.melds.size());

		HandReleaseMultipleExpand hand = t.field("humanPlayerHand");
		int sort = hand.sortType;
		t.tap(t.<RectangularShape>field("orderCardsButton"));
		assertTrue(sort != hand.sortType);
		t.tap(t.<RectangularShape>field("sptBtnExpandCards"));
		assertTrue(hand.isExpanded);
		key(t, KeyEvent.KEYCODE_BACK);
		assertFalse(hand.isExpanded);
	}

	private static void key(Table t, int code) {
		t.tranca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		t.tranca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		t.run(1);
	}
}
