package com.galrelio.library.cards.animation;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * Moves cards from where they are shown to the places their hand, meld or pile gave them (toX,
 * toY, toRot), face up or down, over a duration (AnimationSpeed.cardMove unless given). The
 * moves play through CardSpriteManager.updateHandler. A callback is called on the update thread
 * once its animation's time is up, through timedTimer and callBackHandler, which the table
 * registers on the engine. A first flag of true also draws the cards above the others, in their
 * order.
 */
public class CardsAnimation {

	/** How many of the stock's top cards show their backs on the stock. */
	private static final int STOCK_SPRITES = 2;
	private static float stockX, stockY, stockRotation;

	/** The stock pile, or null. */
	public Deck stock;
	/** Callbacks of animations still playing (each waits its time out). */
	public ArrayList<IAnimationCallBack> newCallBack = new ArrayList<IAnimationCallBack>();
	/** Callbacks of animations that have ended, for callBackHandler. */
	public ArrayList<IAnimationCallBack> callBackList = new ArrayList<IAnimationCallBack>();
	/** The callbacks being called, so that they may start new animations. */
	public ArrayList<IAnimationCallBack> callBackListBkp = new ArrayList<IAnimationCallBack>();

	public IUpdateHandler timedTimer = new IUpdateHandler() {
		@Override
		public void onUpdate(float pSecondsElapsed) {
			for (int i = newCallBack.size() - 1; i >= 0; i--) {
				Waiting waiting = (Waiting) newCallBack.get(i);
				waiting.left -= pSecondsElapsed;
				if (waiting.left <= 0) {
					callBackList.add(newCallBack.remove(i));
				}
			}
		}

		@Override
		public void reset() {
		}
	};

	public IUpdateHandler callBackHandler = new IUpdateHandler() {
		@Override
		public void onUpdate(float pSecondsElapsed) {
			callBackListBkp.clear();
			callBackListBkp.addAll(callBackList);
			callBackList.clear();
			for (IAnimationCallBack callBack : callBackListBkp) {
				callBack.onAnimationEnd();
			}
		}

		@Override
		public void reset() {
		}
	};

	public CardsAnimation(Deck stock) {
		this.stock = stock;
	}

	public void animate(Deck cards, boolean toTop, IAnimationCallBack callBack) {
		animate(cards, toTop, AnimationSpeed.cardMove, callBack);
	}

	public void animate(Deck cards, boolean toTop, float duration, IAnimationCallBack callBack) {
		moveCards(cards, true, toTop, duration);
		wait(duration, callBack);
	}

	public void animate(IPlayerHand hand, boolean toTop, IAnimationCallBack callBack) {
		animate(hand, toTop, AnimationSpeed.cardMove, callBack);
	}

	public void animate(IPlayerHand hand, boolean toTop, float duration, IAnimationCallBack callBack) {
		moveCards(hand.getCards(), hand.areCardsFacedUp(), toTop, duration);
		wait(duration, callBack);
	}

	public void animate(MeldSprite meld, boolean toTop, boolean flag, IAnimationCallBack callBack) {
		animate(meld, toTop, flag, AnimationSpeed.cardMove, callBack);
	}

	/** The second flag is taken and has no effect: nothing in the callers tells what it chose. */
	public void animate(MeldSprite meld, boolean toTop, boolean flag, float duration, IAnimationCallBack callBack) {
		moveCards(meld.meld.cards, true, false, duration);
		if (toTop) {
			meld.setTop(false);
		}
		if (meld.highlight != null) {
			CardSpriteManager.moveTo(meld.highlight, meld.highLightX, meld.highLightY, meld.highLightRot, duration);
		}
		wait(duration, callBack);
	}

	public void animate(MeldsOnTable melds, boolean toTop, IAnimationCallBack callBack) {
		animate(melds, toTop, AnimationSpeed.cardMove, callBack);
	}

	public void animate(MeldsOnTable melds, boolean toTop, float duration, IAnimationCallBack callBack) {
		for (MeldSprite meld : melds.melds) {
			animate(meld, toTop, false, duration, null);
		}
		wait(duration, callBack);
	}

	/** Moves one card, face down. */
	public void move(Card card, float x, float y, float rotation, IAnimationCallBack callBack) {
		CardSpriteManager.face(card, false);
		card.toX = x;
		card.toY = y;
		card.toRot = rotation;
		go(card, AnimationSpeed.cardMove);
		wait(AnimationSpeed.cardMove, callBack);
	}

	/** Moves the stock pile's picture (and where hidden cards come from) to the place. */
	public void moveStock(float x, float y, float rotation, IAnimationCallBack callBack) {
		stockX = x;
		stockY = y;
		stockRotation = rotation;
		updateStockSprites();
		for (int i = 0; stock != null && i < STOCK_SPRITES && i < stock.numCards; i++) {
			CardSpriteManager.moveTo(CardSpriteManager.get(stock.get(i)), x, y, rotation, AnimationSpeed.cardMove);
		}
		wait(AnimationSpeed.cardMove, callBack);
	}

	/** Shows the stock's top cards by their backs on the stock, the top one above, the rest hidden. */
	public void updateStockSprites() {
		if (stock == null) {
			return;
		}
		Deck hidden = new Deck();
		for (int i = stock.numCards - 1; i >= 0; i--) {
			Card card = stock.get(i);
			if (i >= STOCK_SPRITES) {
				hidden.addBottom(card);
				continue;
			}
			CardSpriteManager.face(card, false);
			if (!CardSpriteManager.get(card).isVisible()) {
				show(card, stockX, stockY, stockRotation);
			}
			CardSpriteManager.setTop(card);
		}
		CardSpriteManager.hide(hidden);
	}

	private void moveCards(Deck cards, boolean facedUp, boolean toTop, float duration) {
		for (Card card : cards.cards) {
			CardSpriteManager.face(card, facedUp);
			if (toTop) {
				CardSpriteManager.setTop(card);
			}
			go(card, duration);
		}
	}

	/** A hidden card comes from the stock. */
	private void go(Card card, float duration) {
		if (!CardSpriteManager.get(card).isVisible()) {
			show(card, stockX, stockY, stockRotation);
		}
		CardSpriteManager.moveTo(CardSpriteManager.get(card), card.toX, card.toY, card.toRot, duration);
	}

	private void show(Card card, float x, float y, float rotation) {
		CardSpriteManager.get(card).setPosition(x, y);
		CardSpriteManager.get(card).setRotation(rotation);
		CardSpriteManager.get(card).setVisible(true);
	}

	private void wait(float duration, IAnimationCallBack callBack) {
		if (callBack != null) {
			newCallBack.add(new Waiting(duration, callBack));
		}
	}

	/** A callback with the time left until its animation ends. */
	private static class Waiting implements IAnimationCallBack {
		float left;
		final IAnimationCallBack callBack;

		Waiting(float left, IAnimationCallBack callBack) {
			this.left = left;
			this.callBack = callBack;
		}

		@Override
		public void onAnimationEnd() {
			callBack.onAnimationEnd();
		}
	}
}
