/*
 * Keeps one player's hand of cards along a screen edge and lets the player pick several cards by
 * touch. Cards enter the hand at the index they would take after sorting with the current sort
 * type, so the hand stays ordered. update() works out each card's target position and rotation
 * from the edge settings that setAlign stores, and CardsAnimation moves the sprites there. Touch
 * down or move marks the card under the finger as evidenceCard, and touch up adds it to or removes
 * it from selectedCards. setupTimeOut must run before resetTimeOut, which starts a countdown bar
 * that a repeating timer shrinks and recolors.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Many IPlayerHand members (icon, background, offsets, allow filters) are left empty here, and
 * getIcon and getExpandedButtons return null.
 */
public class HandReleaseMultiple implements IPlayerHand {

	// ==========================================================
	// VARS
	// ==========================================================

	public int align = 4;

	/**
	 * Stays null until the constructor creates it after the first setAlign call, which is why
	 * setAlign checks it for null.
	 */
	public Rectangle touchArea = null;

	public float cardWidth = 1.0f;
	public float cardHeight = 1.0f;

	public float width = 0;
	public float height = 0;
	protected float startX;
	protected float startY;
	/**
	 * Step directions of -1, 0 or 1: update() multiplies each card's distance along the hand by
	 * these to get its x and y offsets from startX and startY.
	 */
	protected int dirX;
	protected int dirY;
	/**
	 * Set by setAlign and given to every card as toRot, so cards and the touch area face the same
	 * way.
	 */
	public float rotation;

	public Deck cards = null;
	/**
	 * Each card in this deck is tinted gold (0.83, 0.75, 0.43), and the tint is set back to white
	 * whenever a card leaves it.
	 */
	public Deck selectedCards = null;
	/**
	 * The card under the finger while dragging; update() moves the cards after it aside so that it
	 * shows in full.
	 */
	public Card evidenceCard = null;

	public String name = "";

	public boolean mIsActive = false;

	public Entity turnWarning;
	public Rectangle turnWarningBkg = null;
	public Text turnWarningText;

	public Rectangle timeOutBkg = null;
	/**
	 * A value above zero keeps the countdown timer running; timeOutCurrentTime holds the start
	 * time in milliseconds.
	 */
	public float timeOutSeconds = 0;
	public float timeOutMaxSeconds = 0;
	public long timeOutCurrentTime;

	/**
	 * When true, the timer leaves the bar's color as set and does not switch to yellow or red.
	 */
	public boolean timeOutFixedColor = false;

	public TimerHandler timeOutTimer;

	protected boolean isTouchedDown = false;
	/**
	 * numEvts counts move events, so the hit test runs on every maxEvts-th move and not on each
	 * one.
	 */
	protected int numEvts = 0;
	protected int maxEvts = 5;

	/**
	 * Values 1 to 10 choose a sort in sort() and sort(Deck); 0 leaves the order as it is.
	 */
	private int cardsSortType = 9;
	/**
	 * How many cards fit side by side without overlap; setAlign computes it and update() uses it
	 * to choose a layout.
	 */
	private int cardsPerLine = 0;

	private float timeOutScale = 0;

	private CardsAnimation cardsAnimation = new CardsAnimation(null);

	private int screenWidth;
	private int screenHeight;

	protected Engine mEngine;

	// =============================================
	// CONSTRUCTOR
	// =============================================

	public HandReleaseMultiple(int alignParam, int screenWidthParam, int screenHeightParam, float cardWidthParam, float cardHeightParam, Engine engine) {
		screenWidth = screenWidthParam;
		screenHeight = screenHeightParam;

		cardWidth = cardWidthParam;
		cardHeight = cardHeightParam;

		// cards holds the hand in display order and selectedCards the subset the player has
		// chosen.
		cards = new Deck(11);
		selectedCards = new Deck(11);

		// A first value only; setAlign replaces width with the length of the chosen edge.
		width = screenWidth;
		height = cardHeight;

		mEngine = engine;

		// turn warning
		turnWarningBkg = new Rectangle(0, 0, width, cardHeight * 0.75f);
		turnWarningBkg.setColor(0.498f, 0.157f, 0.157f, 0.8f);
		turnWarningBkg.setRotationCenter(0, 0);
		// startX and startY are still zero here, so this position is temporary until setAlign
		// moves the warning.
		turnWarning = new Entity(startX, startY + cardHeight * 0.75f);
		turnWarning.attachChild(turnWarningBkg);
		turnWarning.setVisible(false);
		CardSpriteManager.addEntity(turnWarning);

		// Must run after turnWarning exists, since setAlign moves and rotates it in every case,
		// and before touchArea is built so the rectangle takes the computed start point.
		setAlign(alignParam);

		touchArea = new Rectangle(startX, startY, width, height) {
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				try {
					switch (pTouchEvent.getAction()) {
					// Releasing over a card turns its selection on or off, then lays out and
					// animates the hand without the gap.
					case TouchEvent.ACTION_UP:
						if (evidenceCard != null) {
							if (selectedCards.indexOf(evidenceCard) >= 0) {
								selectedCards.remove(evidenceCard);
								// White returns the sprite to its normal color.
								CardSpriteManager.get(evidenceCard).setColor(1.0f, 1.0f, 1.0f);
							} else {
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
							}
							evidenceCard = null;
						}
						// evidenceCard is null by now, so the cards after it close the gap it had.
						update();
						cardsAnimation.animate(cards, false, null);
						break;
					case TouchEvent.ACTION_DOWN:
						// Setting the counter to the maximum lets the increment below pass the
						// check, so a press always runs the hit test at once.
						numEvts = maxEvts;
						// falls through
					case TouchEvent.ACTION_MOVE:

						// get evts and check if maxEvts was achieved to optimize
						numEvts++;
						// Example: after a hit test the counter is 0; the next four moves raise it
						// to 1 to 4 and stop here, and the fifth reaches 5 and runs the test.
						if (numEvts < maxEvts) {
							// do nothing
							break;
						}

						Sprite sprite = null;
						boolean isFound = false;
						// Scans from the highest index down, so where sprites overlap, the card
						// with the higher index is the one found.
						for (int i = cards.numCards - 1; i >= 0 && !isFound; i--) {
							sprite = CardSpriteManager.get(cards.get(i));

							if (sprite.contains(pTouchEvent.getX(), pTouchEvent.getY())) {
								// Work happens only when the finger reaches a different card;
								// staying on the same card just ends the scan.
								if (evidenceCard != cards.get(i)) {
									// The card that was marked before gets the color that matches
									// its real selection state again.
									if (evidenceCard != null) {
										if (selectedCards.indexOf(evidenceCard) >= 0) {
											CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
										} else {
											CardSpriteManager.get(evidenceCard).setColor(1.0f, 1.0f, 1.0f);
										}
									}
									// Preview: the card shows the color it will have if released
									// now, gold if it would become selected and white if it would
									// be removed.
									if (selectedCards.indexOf(cards.get(i)) < 0) {
										sprite.setColor(0.83f, 0.75f, 0.43f);
									} else {
										sprite.setColor(1.0f, 1.0f, 1.0f);
									}
									evidenceCard = cards.get(i);
									update();
									cardsAnimation.animate(cards, false, null);
								}
								isFound = true;
							}
						}

						// The finger left every card, so the mark is cleared and the hand closes
						// its gap.
						if (!isFound && evidenceCard != null) {
							if (selectedCards.indexOf(evidenceCard) >= 0) {
								sprite = CardSpriteManager.get(evidenceCard);
								sprite.setColor(0.83f, 0.75f, 0.43f);
							} else {
								sprite = CardSpriteManager.get(evidenceCard);
								sprite.setColor(1.0f, 1.0f, 1.0f);
							}
							evidenceCard = null;
							update();
							cardsAnimation.animate(cards, false, null);
						}

						// Resets the count so the next hit test waits for maxEvts further moves.
						numEvts = 0;
						break;
					}
				} catch (Exception e) {
					// Errors are only printed; the method still returns true, so the touch is
					// consumed either way.
					e.printStackTrace();
				}
				return true;
			}
		};

		// Set to the rotation setAlign already computed; the tint only shows if the area is made
		// visible.
		touchArea.setVisible(false); // initially hidden
		touchArea.setScaleCenter(0.0f, 0.0f);
		touchArea.setRotationCenter(0.0f, 0.0f);
		touchArea.setRotation(rotation);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);

	}

	// sorts a deck
	private void sort(Deck deck) {
		// Odd cases sort with true and even cases with false on the same key; 0 or any other value
		// leaves the deck unchanged.
		switch (cardsSortType) {
		case 1:
			deck.sortByRank(true);
			break;
		case 2:
			deck.sortByRank(false);
			break;
		case 3:
			deck.sortByPoints(true);
			break;
		case 4:
			deck.sortByPoints(false);
			break;
		case 5:
			deck.sortByValue(true);
			break;
		case 6:
			deck.sortByValue(false);
			break;
		case 7:
			deck.sortByPointsSuit(true);
			break;
		case 8:
			deck.sortByPointsSuit(false);
			break;
		case 9:
			deck.sortByValueSuit(true);
			break;
		case 10:
			deck.sortByValueSuit(false);
			break;
		}
	}

	// =============================================
	// PUBLIC
	// =============================================

	// reset the hand cards
	public void reset() {
		deselectAll();
		cards.reset();
	}

	// add a card to the hand
	public void add(Card card) {
		// A null card is ignored.
		if (card == null) {
			return;
		}

		// Example: a hand of A, C plus B sorts in the scratch deck to A, B, C, so B goes in at
		// index 1; this works only while cards is already in sort order.
		Deck c = cards.clone();
		c.addBottom(card);
		sort(c);
		cards.addAt(card, c.indexOf(card));
	}

	// add a deck of cards to the hand
	public void add(Deck deck) {

		// All new cards are sorted with the hand in one scratch deck, and then the new ones are
		// inserted in ascending scratch order.
		Deck c = cards.clone();
		deck.startLoop();
		while (deck.next()) {
			if (deck.card != null) {
				c.addBottom(deck.card);
			}
		}
		sort(c);
		c.startLoop();
		while (c.next()) {
			// Example: a hand of A, D plus a deck of C, B gives a scratch deck A, B, C, D; B goes
			// in at 1, giving A, B, D, then C at 2, so each earlier insert keeps the later indexes
			// right.
			if (deck.indexOf(c.card) >= 0) {
				cards.addAt(c.card, c.indexOf(c.card));
			}
		}
	}

	// returns the card at index
	public Card get(int index) {
		return cards.get(index);
	}

	// returns hand cards
	public Deck getCards() {
		return cards;
	}

	// returns selected cards
	public Deck getSelectedCards() {
		return selectedCards.clone();
	}

	// returns the deck size
	public int getNumCards() {
		return cards.numCards;
	}

	// removes a card from the hand
	public void remove(Card card) {
		// restore color if it was selected
		if (selectedCards.indexOf(card) >= 0) {
			// The tint is reset before the card leaves the selection, while it can still be found
			// there.
			CardSpriteManager.get(card).setColor(1.0f, 1.0f, 1.0f);
			selectedCards.remove(card);
		}
		cards.remove(card);
	}

	// removes a deck of cards from the hand
	public void remove(Deck deck) {

		deck.startLoop();
		while (deck.next()) {
			// restore color if it was selected
			if (selectedCards.indexOf(deck.card) >= 0) {
				CardSpriteManager.get(deck.card).setColor(1.0f, 1.0f, 1.0f);
				selectedCards.remove(deck.card);
			}
			cards.remove(deck.card);
		}

	}

	// removes all cards from the hand and returns them
	public Deck removeAll() {
		// The clone is taken first because reset() below empties cards.
		Deck cardsCpy = cards.clone();
		reset();
		return cardsCpy;
	}

	// removes the selected cards from the hand and returns them
	public Deck removeSelectedCards() {
		Deck selectedCardsCpy = selectedCards.clone();
		remove(selectedCards);
		// Clears the selection once the selected cards have been taken from the hand.
		selectedCards.reset();
		return selectedCardsCpy;
	}

	// remove the current selection
	public void deselectAll() {
		// Every selected sprite goes back to white before the selection is emptied.
		selectedCards.startLoop();
		while (selectedCards.next()) {
			CardSpriteManager.get(selectedCards.card).setColor(1.0f, 1.0f, 1.0f);
		}
		selectedCards.reset();
	}

	// update the hand
	public void update() {
		// Sets only toX, toY and toRot on each card; the sprites move when CardsAnimation.animate
		// runs, as the touch handler does.
		int numCards = 0;
		int ev = cards.indexOf(evidenceCard);
		float x, y;
		float dv;

		// Too many cards to fit: they overlap with an equal step over width minus a 10-pixel
		// margin.
		if (cards.numCards > cardsPerLine) {
			float dx = (width - 10 - cardWidth) / (cards.numCards - 1);
			dv = cardWidth - dx;

			cards.startLoop();
			while (cards.next()) {
				// Example: width 800, cardWidth 100 and 11 cards give dx = 690 / 10 = 69 and dv =
				// 31; with evidenceCard at index 3, index 4 sits at 5 + 276 + 31 = 312 and not
				// 281.
				if (numCards > ev && ev >= 0) {
					x = startX + dirX * (((numCards % cards.numCards) * dx) + 5 + dv);
					y = startY + dirY * (((numCards % cards.numCards) * dx) + 5 + dv);
				} else {
					x = startX + dirX * (((numCards % cards.numCards) * dx) + 5);
					y = startY + dirY * (((numCards % cards.numCards) * dx) + 5);
				}
				cards.card.toX = x;
				cards.card.toY = y;
				cards.card.toRot = rotation;
				numCards++;
			}
		} else {
			// Cards fit: the free space is split into n + 1 equal gaps. Example: width 800 and
			// three cards of 100 give dx = 125, so cards sit at 125, 350 and 575.
			float dx = (width - cardWidth * cards.numCards) / (cards.numCards + 1);
			cards.startLoop();
			while (cards.next()) {
				x = startX + dirX * ((numCards % cards.numCards + 1) * dx + (numCards % cards.numCards) * cardWidth);
				y = startY + dirY * ((numCards % cards.numCards + 1) * dx + (numCards % cards.numCards) * cardWidth);
				cards.card.toX = x;
				cards.card.toY = y;
				cards.card.toRot = rotation;
				numCards++;
			}
		}
	}

	// sort the hand
	public void sortBy(int sortType) {
		switch (sortType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			cardsSortType = sortType;
			break;
		default:
			// Any value outside 1 to 10 turns sorting off, so later adds go at the bottom of the
			// hand.
			cardsSortType = 0;
		}
		sort();
	}

	/**
	 * Only reorders cards; call update() to lay out the new order.
	 */
	public void sort() {
		switch (cardsSortType) {
		case 1:
			cards.sortByRank(true);
			break;
		case 2:
			cards.sortByRank(false);
			break;
		case 3:
			cards.sortByPoints(true);
			break;
		case 4:
			cards.sortByPoints(false);
			break;
		case 5:
			cards.sortByValue(true);
			break;
		case 6:
			cards.sortByValue(false);
			break;
		case 7:
			cards.sortByPointsSuit(true);
			break;
		case 8:
			cards.sortByPointsSuit(false);
			break;
		case 9:
			cards.sortByValueSuit(true);
			break;
		case 10:
			cards.sortByValueSuit(false);
			break;
		}
	}

	// allow specif rank
	public void allowRank(final int rank) {
		// empty
	}

	// allow specif suit
	public void allowSuit(final int suit) {
		// empty
	}

	// allow specif cards
	public void allowCards(final Deck cards) {
		// empty
	}

	// allow all
	public void allowAll() {
		// empty
	}

	// allow none
	public void allowNone() {
		// empty
	}

	// set the hand alignment
	public void setAlign(int alignParam) {
		// 1 is the left edge, 3 the right, 4 the bottom, and any other value the top.
		align = alignParam;
		switch (align) {
		case 1:
			// left side
			startX = height + 5f;
			startY = 0;
			rotation = 90;
			width = screenHeight;
			dirX = 0;
			dirY = 1;

			cardsPerLine = (int) (width / (cardWidth * 1.025)); // 2.5% padding per card

			// Null on the first call from the constructor, which builds touchArea using the values
			// set here.
			if (touchArea != null) {
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}

			turnWarning.setPosition(startX, startY);
			turnWarningBkg.setWidth(width);

			if (turnWarningText != null) {
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
			}

			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + 5);
				timeOutBkg.setPosition(startX + 5f, startY);
			}

			break;
		case 4:
			// bottom
			startX = 0;
			startY = screenHeight - height - 5f;
			rotation = 0;
			width = screenWidth;
			dirX = 1;
			dirY = 0;

			cardsPerLine = (int) (width / (cardWidth * 1.025)); // 2.5% padding per card

			if (touchArea != null) {
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}

			turnWarning.setPosition(startX, startY);
			turnWarningBkg.setWidth(width);

			if (turnWarningText != null) {
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
			}

			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + 5);
				timeOutBkg.setPosition(startX, startY - 5f);
			}

			break;
		case 3:
			// right side
			startX = screenWidth - height - 5f;
			// Cards start at the bottom of the screen and run upward because dirY is -1.
			startY = screenHeight;
			rotation = -90;
			width = screenHeight;
			dirX = 0;
			dirY = -1;

			cardsPerLine = (int) (width / (cardWidth * 1.025)); // 2.5% padding per card

			if (touchArea != null) {
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}

			break;
		// Cards start at the right edge and run leftward with a 180-degree turn. This case and
		// case 3 move only the touch area; the warning and timeout bar keep their old position and
		// get only the new rotation below.
		default:
			// top
			startX = screenWidth;
			startY = height + 5f;
			rotation = 180;
			width = screenWidth;
			dirX = -1;
			dirY = 0;

			cardsPerLine = (int) (width / (cardWidth * 1.025)); // 2.5% padding per card

			if (touchArea != null) {
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}

			break;
		}

		// This runs after every case, and turnWarning must already exist.
		turnWarning.setRotation(rotation);

		if (timeOutBkg != null) {
			timeOutBkg.setRotation(rotation);
		}

	}

	public IEntity getTurnWarning() {
		return turnWarning;
	}

	public void setTurnWarningText(Text turnWarning) {
		// The text is centered across the current width and attached to turnWarning, so it moves
		// and turns with it.
		turnWarningText = turnWarning;
		turnWarningText.setScaleCenter(0.0f, 0);
		turnWarningText.setRotationCenter(0.0f, 0);
		turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
		this.turnWarning.attachChild(turnWarningText);
	}

	// hide icon
	public void showIcon(boolean visible) {

	}

	public Sprite getIcon() {
		return null;
	}

	public void setIcon(Sprite icon) {

	}

	// hide background
	public void showBackground(boolean visible) {

	}

	// hide background
	public void showBackground(boolean showOwnerBkg, boolean showEnvironmentBkg) {

	}

	// highlight background
	public void highlightBackground(boolean visible) {

	}

	// show turn warning
	public void showTurnWarning(boolean visible) {
		// Brought to the top first, so the warning is drawn over the cards.
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(visible);
	}

	// set X offset
	public void setXOffset(float xOfs) {

	}

	// set Y offset
	public void setYOffset(float yOfs) {

	}

	public TimerHandler setupTimeOut() {
		// Built only once; later calls return the same timer. The bar's width is set when setAlign
		// runs after this.
		if (timeOutBkg == null) {
			timeOutBkg = new Rectangle(0, 0, 1, 5);
			timeOutBkg.setColor(1.0000f, 0.8470f, 0.0000f, 1.0f);
			timeOutBkg.setRotationCenter(0, 0);
			timeOutBkg.setScaleCenter(0, 0);
			timeOutBkg.setVisible(false);
			timeOutSeconds = 0;

			CardSpriteManager.addEntity(timeOutBkg);
			// Fires after 0.05 s; the callback re-arms it while time remains, so it ticks about 20
			// times a second.
			timeOutTimer = new TimerHandler(0.05f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (timeOutSeconds > 0) {
						// Example: max 30 s with 10 s elapsed gives a scale of 20 / 30 = 0.67.
						timeOutSeconds = timeOutMaxSeconds - (System.currentTimeMillis() - timeOutCurrentTime) / 1000f;
						// Clamped at zero so the scale never goes negative.
						timeOutSeconds = (timeOutSeconds < 0) ? 0 : timeOutSeconds;
						timeOutScale = timeOutSeconds / timeOutMaxSeconds;

						// Below a quarter of the time left the bar turns red and below half
						// yellow; above that it keeps the color resetTimeOut gave it.
						if (!timeOutFixedColor) {
							if (timeOutScale < 0.25f) {
								setTimeOutColor(3);
							} else if (timeOutScale < 0.5f) {
								setTimeOutColor(2);
							}
						}

						timeOutBkg.setScaleX(timeOutScale);

						// Re-arms the timer for the next tick.
						timeOutTimer.reset();
					} else {
						// Once time reaches zero the bar is hidden and the timer is not re-armed
						// until resetTimeOut resets it.
						timeOutBkg.setVisible(false);
					}
				}
			});
		}
		return timeOutTimer;
	}

	public void resetTimeOut(float startTime) {
		// Needs setupTimeOut first, since this call and setTimeOutColor use timeOutBkg.
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = startTime;
		timeOutSeconds = startTime;
		// Starts green and lets the timer switch to yellow and red as time runs out.
		timeOutFixedColor = false;
		setTimeOutColor(1);
		timeOutCurrentTime = System.currentTimeMillis();

		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.reset();
		}

	}

	public void resetTimeOut(float startTime, int color) {
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = startTime;
		timeOutSeconds = startTime;
		// Keeps the given color for the whole countdown.
		timeOutFixedColor = true;
		setTimeOutColor(color);
		timeOutCurrentTime = System.currentTimeMillis();

		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.reset();
		}

	}

	public IEntity getTimeOut() {
		return timeOutBkg;
	}

	public void cancelTimeOut() {
		// At the next tick the bar hides and the timer stops re-arming.
		timeOutSeconds = 0;
	}

	public void setTimeOutColor(int flag) {
		// Flags 1 to 4 set a color; any other value leaves the bar as it is.
		switch (flag) {
		case 1:
			// green
			timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
			break;
		case 2:
			// yellow
			timeOutBkg.setColor(1.0000f, 0.8470f, 0.0000f);
			break;
		case 3:
			// red
			timeOutBkg.setColor(0.9922f, 0.0000f, 0.0000f);
			break;
		case 4:
			timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
			break;
		}
	}

	public ArrayList<IEntity> getExpandedButtons() {
		return null;
	}

	public boolean areCardsFacedUp() {
		return true;
	}

	public String save() {
		// Uses the deck's own save format, which load() reads back as comma-separated tokens.
		return cards.save();
	}

	public boolean load(String stringSave, Deck deckRef) {
		// reset and load cards from the string
		reset();
		// Each token is decoded to a rank and suit, and the first matching card in deckRef is
		// moved into the hand.
		String[] cardsInGame = stringSave.split(",");

		int rankDecode, suitDecode;
		for (int i = 0; i < cardsInGame.length; i++) {
			rankDecode = SaveGameManager.decodeRank(cardsInGame[i]);
			suitDecode = SaveGameManager.decodeSuit(rankDecode, cardsInGame[i]);

			// find and remove card from the reference deck
			deckRef.startLoop();
			while (deckRef.next()) {
				if (deckRef.card.rank == rankDecode && deckRef.card.suit == suitDecode) {
					// add() puts the card at its sorted place instead of appending it.
					add(deckRef.card);
					deckRef.remove(deckRef.card);
					// Stops the loop right after deckRef changes, so one token moves only one
					// card.
					break;
				}
			}
		}
		// Returns true even when some tokens matched no card; those tokens are skipped.
		return true;
	}

	@Override
	public IShape getTouchShape() {
		return touchArea;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isActive() {
		return mIsActive;
	}

	@Override
	public void setActive(boolean active) {
		mIsActive = active;
	}

}
