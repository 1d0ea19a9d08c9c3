/*
 * Declares what the table needs from one player's hand: its cards and selection, which cards may
 * be picked, layout, sorting and saving, plus on-screen parts such as the background, icon, name,
 * turn warning and countdown. CardsAnimation reads getCards() and moves each card to the toX, toY
 * and toRot it holds. The targets that update() sets therefore show only once the hand is
 * animated.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * A player's hand on the table: its cards, selection, layout, background, icon, name and turn
 * countdown.
 */
public interface IPlayerHand {

	void reset();

	void add(Card card);

	void add(Deck deck);

	Card get(int index);

	/** The hand's own deck. */
	Deck getCards();

	Deck getSelectedCards();

	void allowAll();

	void allowNone();

	void allowSuit(int suit);

	void allowRank(int rank);

	void allowCards(Deck deck);

	int getNumCards();

	void deselectAll();

	void remove(Card card);

	void remove(Deck deck);

	Deck removeAll();

	Deck removeSelectedCards();

	/** Sets each card's target place; CardsAnimation moves them there. */
	void update();

	/**
	 * CardsAnimation shows every card of getCards() face up when this returns true and by its back
	 * when false.
	 */
	boolean areCardsFacedUp();

	void setAlign(int align);

	IShape getTouchShape();

	String save();

	boolean load(String saved, Deck source);

	void showBackground(boolean state, boolean showEvenIfEmpty);

	void showBackground(boolean state);

	void highlightBackground(boolean state);

	void showIcon(boolean state);

	Sprite getIcon();

	void setIcon(Sprite icon);

	ArrayList<IEntity> getExpandedButtons();

	String getName();

	void setName(String name);

	boolean isActive();

	void setActive(boolean active);

	TimerHandler setupTimeOut();

	void resetTimeOut(float seconds);

	void resetTimeOut(float seconds, int fixedColor);

	IEntity getTimeOut();

	void cancelTimeOut();

	void setXOffset(float xOffset);

	void setYOffset(float yOffset);

	IEntity getTurnWarning();

	void showTurnWarning(boolean isShown);

	void sort();

	void sortBy(int sortType);
}
