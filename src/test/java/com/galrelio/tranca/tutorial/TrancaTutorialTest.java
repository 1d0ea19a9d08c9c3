/*
 * Drives the tutorial activity under Robolectric the way a player would. startFirstGame opens a
 * two-player single-player game, and each step call checks the balloon text against a string
 * resource and then taps the named tutorial field. tap converts a point of a shape into scene
 * coordinates and sends a down and up touch through the engine. Tutorial fields are read by their
 * private names through reflection, so the steps follow those names. host.run lets app time pass
 * between taps, so the order of step calls must match the order in which the tutorial shows its
 * balloons.
 */
package com.galrelio.tranca.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.menu.MainMenu;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.tranca.AppHost;
import com.galrelio.tranca.R;
import com.galrelio.tranca.Tranca;

import java.time.Duration;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The first single-player game opens the tutorial once; its steps lead, by the touches they ask for, to the table. */
@RunWith(RobolectricTestRunner.class)
public class TrancaTutorialTest {

	/**
	 * JUnit builds a new test object for each test method, so each test gets its own host and
	 * launches its own activities.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Set by startFirstGame, which must run first: every helper below reads fields of this
	 * activity and sends touches to it.
	 */
	private TrancaTutorial tutorial;

	@Test
	public void firstGameWalksTheTutorialToTheTable() {
		startFirstGame();
		step(R.string.text_view_welcome_tutorial, "baloonButton");
		host.run(Duration.ofSeconds(8));
		step(R.string.text_view_pot_tutorial, "baloonButton");
		step(R.string.text_view_discard_pile_tutorial, "baloonButton");
		step(R.string.text_view_here_discard_pile_tutorial, "baloonButton");
		step(R.string.text_view_how_to_buy_tutorial, "baloonButton");
		step(R.string.text_view_touch_pot_tutorial, "stockTouchArea");
		host.run(Duration.ofSeconds(3));
		step(R.string.text_view_how_to_meld_tutorial, "baloonButton");
		// A null target means this step waits for the card taps made below rather than for a
		// single touch.
		step(R.string.text_view_select_cards_tutorial, null);
		// These are the cards the tutorial enables for the meld. Tapping each one selects it, and
		// the next step touches the player's meld area.
		Deck run = field("enabledPlayerCards");
		for (Card card : run.cards) {
			tap(CardSpriteManager.get(card));
		}
		step(R.string.text_view_meld_tutorial, "playerMelds");
		host.run(Duration.ofSeconds(3));
		// Asserts that the taps built a five-card meld as the first meld in playerMelds.
		assertEquals(5, ((MeldsOnTable) field("playerMelds")).melds.get(0).meld.numCards);
		step(R.string.text_view_how_to_meld_congrats_tutorial, "baloonButton");
		step(R.string.text_view_rival_meld_tutorial, "baloonButton");
		step(R.string.text_view_how_to_discard_tutorial, "baloonButton");
		step(R.string.text_view_how_to_select_tutorial, null);
		// The only card offered for discard is the top of enabledDiscardCard; tapping it selects
		// it before the discard pile is touched.
		tap(CardSpriteManager.get(((Deck) field("enabledDiscardCard")).getTop()));
		step(R.string.text_view_discard_tutorial, "discardPile");
		host.run(Duration.ofSeconds(3));
		// After the discard, the pile holds two cards and the hand holds six.
		assertEquals(2, ((MeldSprite) field("discardPile")).meld.numCards);
		assertEquals(6, ((PlayerHandTutorial) field("humanPlayerHand")).cards.numCards);
		step(R.string.text_view_discard_done_tutorial, "baloonButton");
		// The balloon button is hidden here, so the next step is advanced by the sort button
		// instead.
		assertFalse(((IEntity) field("baloonButton")).isVisible());
		step(R.string.text_view_ordering_cards_tutorial, "orderCardsButton");
		// One tap on orderCardsButton leaves sortType at 1. The same balloon text is then shown
		// again and dismissed with the balloon button.
		assertEquals(1, ((PlayerHandTutorial) field("humanPlayerHand")).sortType);
		step(R.string.text_view_ordering_cards_tutorial, "baloonButton");
		step(R.string.text_view_done_tutorial, "baloonButton");
		// Passing host.top() as the message shows which activity is on top if the tutorial did not
		// hand over to the table.
		assertTrue(String.valueOf(host.top()), host.top() instanceof Tranca);
	}

	@Test
	public void leavingOpensTheTableAndTheNextGameSkipsTheTutorial() {
		startFirstGame();
		// The back key on the tutorial opens a dialog, and its textViewButton leaves for the
		// table.
		tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.textViewButton));
		host.settle();
		assertTrue(String.valueOf(host.top()), host.top() instanceof Tranca);
		// A second new game from the menu: the assertion below requires it to open the table
		// directly, without the tutorial.
		click(host.launch(SPNewGame.class).findViewById(R.id.btn2Players));
		host.run(Duration.ofSeconds(1));
		assertTrue(String.valueOf(host.top()), host.top() instanceof Tranca);
	}

	private void startFirstGame() {
		// SmartAds' state is a static that outlives each test's Application: an earlier test's ads would hold the game
		SmartAdsHelper.destroy();
		SPNewGame menu = host.launch(SPNewGame.class);
		click(menu.findViewById(R.id.btn2Players));
		host.run(Duration.ofSeconds(1));
		// This cast throws ClassCastException if the first game did not open the tutorial.
		tutorial = (TrancaTutorial) host.top();
		// Once the tutorial is open, mustShowTutorial already answers false for it.
		assertFalse(TrancaTutorialManager.INSTANCE.mustShowTutorial(tutorial));
		host.run(Duration.ofSeconds(1));
	}

	/** The balloon shows the step's text; then the object the step asks to touch is touched. */
	private void step(int text, String target) {
		assertEquals(tutorial.getString(text), balloonText());
		if (target != null) {
			Object o = field(target);
			// Meld objects are not shapes, so their touchArea is tapped instead. Any other target
			// must be a RectangularShape, or the cast fails.
			tap(o instanceof MeldsOnTable ? ((MeldsOnTable) o).touchArea : o instanceof MeldSprite ? ((MeldSprite) o).touchArea : (RectangularShape) o);
			// Two seconds for the step to respond before the next balloon text is read.
			host.run(Duration.ofSeconds(2));
		}
	}

	private String balloonText() {
		Entity balloon = field("currentBaloon");
		// Child 1 of currentBaloon holds the text, so this depends on the order in which the
		// balloon adds its children.
		return ((Text) balloon.getChild(1)).getText();
	}

	private void tap(RectangularShape shape) {
		// a quarter in: a hand's cards overlap their right neighbour's half
		float[] c = shape.convertLocalToSceneCoordinates(shape.getWidth() / 4, shape.getHeight() / 2);
		// Down, then up, at the same scene point with pointer 0, as a real touch arrives. The half
		// second afterwards lets its effect settle.
		tutorial.getEngine().onSceneTouchEvent(TouchEvent.obtain(c[0], c[1], TouchEvent.ACTION_DOWN, 0));
		tutorial.getEngine().onSceneTouchEvent(TouchEvent.obtain(c[0], c[1], TouchEvent.ACTION_UP, 0));
		host.run(Duration.ofMillis(500));
	}

	/** A tap with the app's click guard lifted (its real-time timer may still be pending from an earlier test). */
	private static void click(View view) {
		MainMenu.setRequestedNewWindow(false);
		view.performClick();
	}

	private <T> T field(String name) {
		// T is fixed by the caller's variable type, so a field of another type fails with
		// ClassCastException at the assignment.
		return ReflectionHelpers.getField(tutorial, name);
	}
}
