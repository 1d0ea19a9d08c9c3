/*
 * Runs one CardsAnimation against AndEngine sprites without an engine loop, stepping by hand the
 * sprite manager's update handler, the animation's timer and its callback handler. It moves a
 * three-card stock, deals two cards into a bot hand and then moves one of them onto a pile,
 * checking position, visibility, which sprite stands for the card and when the end callback runs.
 * CardSpriteManager is static, and its init and back-card pool are set up before any card is made.
 */
package com.galrelio.library.cards.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cards dealt to a bot move face down, a discard moves face up, and the table is called back after the move. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardsAnimationTest {

	final Entity layer = new Entity();
	final TextureRegion faceRegion = new TextureRegion(null, 0, 0, 85, 122);
	/**
	 * Counts how many times an end callback has run.
	 */
	int ended;

	/**
	 * Gives the card a face sprite from the shared face region and registers it with the sprite
	 * manager.
	 */
	Card cardWithSprite(int rank, int suit) {
		Card card = new Card(suit, rank, 10, rank - 6, 0);
		CardSpriteManager.add(card, new Sprite(0, 0, faceRegion));
		return card;
	}

	void play(CardsAnimation animation, float seconds) {
		// Fixed 0.1 s steps until seconds are covered, updating the three handlers in the same
		// order on every step.
		for (float t = 0; t < seconds; t += 0.1f) {
			CardSpriteManager.updateHandler.onUpdate(0.1f);
			animation.timedTimer.onUpdate(0.1f);
			animation.callBackHandler.onUpdate(0.1f);
		}
	}

	@Test
	public void botCardsGoFaceDownADiscardFaceUpAndTheCallBackFollowsTheMove() {
		CardSpriteManager.init(layer, 85, 122, 1f);
		// Back sprites come from a pool of one, cut from the region just below the faces.
		CardSpriteManager.createBackCardsPool(new TextureRegion(null, 0, 122, 85, 122), 1);
		Card king = cardWithSprite(18, 4);
		Card five = cardWithSprite(10, 1);
		Deck stock = new Deck();
		stock.addBottom(cardWithSprite(12, 2));
		stock.addBottom(cardWithSprite(13, 2));
		stock.addBottom(cardWithSprite(14, 2));
		CardsAnimation animation = new CardsAnimation(stock);
		animation.moveStock(400, 50, 0, null);
		play(animation, 1);
		Sprite stockTop = CardSpriteManager.get(stock.getTop());
		// After a second the stock's top sprite has reached x 400.
		assertEquals(400, stockTop.getX(), 0.01);
		assertTrue(stockTop.isVisible() && CardSpriteManager.get(stock.get(1)).isVisible());
		// Only the top two stock cards are shown; the third is hidden.
		assertFalse(CardSpriteManager.get(stock.get(2)).isVisible());

		AIHand bot = new AIHand(3, 100, 300, 480, 800, 85, 122);
		bot.add(king);
		bot.add(five);
		bot.update();
		Sprite kingFace = CardSpriteManager.get(king);
		// The move lasts 0.5 s, so after 0.3 s the callback has not run and after 0.6 s it has run
		// once.
		animation.animate(bot, true, 0.5f, () -> ended++);
		play(animation, 0.3f);
		assertEquals(0, ended);
		play(animation, 0.3f);
		assertEquals(1, ended);
		Sprite kingBack = CardSpriteManager.get(king);
		// Dealing face down swaps in a different sprite, a back, for the king, hides its face, and
		// leaves the back at the king's target position and rotation.
		assertNotSame(kingFace, kingBack);
		assertFalse(kingFace.isVisible());
		assertEquals(king.toX, kingBack.getX(), 0.01);
		assertEquals(king.toRot, kingBack.getRotation(), 0.01);

		bot.remove(king);
		MeldSprite pile = new MeldSprite(85, 122, 200, 300, 0);
		pile.add(king);
		pile.update();
		// Moving to the pile face up brings back the king's own face sprite, hides the back and
		// raises the face to the top of the layer; the null callback leaves ended at 1.
		animation.animate(pile, true, false, 0.5f, null);
		play(animation, 0.6f);
		assertSame(kingFace, CardSpriteManager.get(king));
		assertTrue(kingFace.isVisible() && !kingBack.isVisible());
		assertEquals(200, kingFace.getX(), 0.01);
		assertEquals(layer.getChildCount() - 1, layer.getChildIndex(kingFace));
		assertEquals(1, ended);
	}
}
