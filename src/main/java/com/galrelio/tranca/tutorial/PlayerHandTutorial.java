/*
 * Keeps one player's hand of cards for the tutorial. It lays the cards out along one screen edge
 * and turns touches on a transparent backing rectangle into hover, select, expand and compress
 * actions. Cards live in the cards deck and chosen cards also sit in selectedCards. Each mutation
 * only records target positions (toX, toY, toRot) through update(), and cardsAnimation then moves
 * the sprites there. setAlign() fixes the edge geometry (startX, startY, dirX, dirY, width,
 * cardsPerLine, firstLineY), and expand(), compress(), update() and the touch handler all read it.
 * An optional progress bar (timeOutBkg) is driven by a self-rearming TimerHandler that shrinks the
 * bar as the deadline nears.
 */
package com.galrelio.tranca.tutorial;

import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class PlayerHandTutorial implements IPlayerHand
{
	/**
	 * Cards the player may interact with; null means every card is allowed, and disallowed cards
	 * are skipped when hovering.
	 */
	private Deck allowedCards;
	
	/**
	 * align picks the screen edge (1, 3, 4 or any other value, see setAlign) and sortType picks
	 * the Deck ordering (1 to 10; 0 or unknown keeps insertion order).
	 */
	public int align = 4, sortType = 9;
	public Rectangle touchArea = null;
	public float cardWidth = 1, cardHeight = 1;
	public float width = 0, height = 0;
	protected boolean isTouchedDown = false;
	/**
	 * How many unoverlapped cards fit in one row: floor(width / cardWidth), recomputed by
	 * setAlign.
	 */
	private int cardsPerLine = 0;
	public int numLines;
	/**
	 * numEvts counts move events so that only every maxEvts-th one is processed; dirX/dirY are the
	 * unit direction along which a row of cards advances (one of them is 0).
	 */
	protected int numEvts = 0, maxEvts = 5, dirX, dirY;
	public Deck cards = null, selectedCards = null;
	/**
	 * Card currently under the finger; it is tinted as a preview and becomes the card toggled on
	 * release.
	 */
	public Card evidenceCard = null;
	private boolean isHighlighted = false;
	public Sprite icon = null;
	public String name = "";
	public boolean mIsActive = false;
	protected float startX, startY;
	public float rotation;
	public Rectangle timeOutBkg = null;
	public float timeOutSeconds = 0, timeOutMaxSeconds = 0;
	public TimerHandler timeOutTimer;
	public long timeOutCurrentTime;
	public boolean timeOutFixedColor = false;
	public static int BACKGROUND_BORDER = 5;
	/**
	 * firstLineY is the cross-axis coordinate of the first row when expanded; lineSpace is the
	 * step between rows, card height plus the scaled border.
	 */
	private float timeOutScale = 0, firstLineY, lineSpace;
	protected Sprite keyDown, keyNone;
	/**
	 * Which of keyDown or keyNone is currently hovered, so release can run its action (compress or
	 * deselect all).
	 */
	private Sprite selectedKey;
	private int screenWidth, screenHeight;
	public Text turnWarningText;
	public Entity turnWarning;
	private CardsAnimation cardsAnimation = new CardsAnimation(null);
	protected Engine mEngine;
	private boolean selectedEnable = true, expandEnabled = true;
	public boolean isExpanded, usingSortKeys;
	private IHandExpandCallBack expandCallBack;
	private IButtonCallBack cardClickedCallBack;

	/**
	 * Builds the hand, its touch area and the hidden key sprites, and registers them with
	 * CardSpriteManager; align is applied before touchArea exists, so setAlign skips the area
	 * branch and the area is created directly at the computed start point.
	 */
	public PlayerHandTutorial(int align, int screenWidth, int screenHeight, float cardWidth, float cardHeight, Engine mEngine, Sprite keyDown, Sprite keyNone)
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		cards = new Deck(11);
		selectedCards = new Deck(11);
		width = this.screenWidth;
		height = this.cardHeight;
		this.mEngine = mEngine;
		this.isExpanded = false;
		this.keyDown = keyDown;
		this.keyNone = keyNone;
		selectedKey = null;
		// Row step used by update() when expanded, e.g. cardHeight 100 and cardScale 1 give 100 +
		// 5 = 105.
		lineSpace = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
		usingSortKeys = false;

		// startX and startY are still 0 here; setAlign repositions the warning afterwards for
		// aligns 1 and 4 only.
		turnWarning = new Entity(startX, startY + (this.cardHeight * 0.75f));
		turnWarning.setVisible(false);
		CardSpriteManager.addEntity(turnWarning);

		setAlign(align);
		// The area is taller than a card by ten scaled units and starts five above, so it pads the
		// row on both sides.
		touchArea = new Rectangle(startX, startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale), width, height  + (10 * CardSpriteManager.cardScale)) {
			boolean doSlide;
			long timeBetweenDownAndUp;
			float x1, y1, x2, y2;
			
			@Override
			public boolean onAreaTouched(TouchEvent event, float X, float Y)
			{
				// Returning true still consumes the touch, so disabled selection also blocks
				// anything behind the hand.
				if (!PlayerHandTutorial.this.selectedEnable) return true;
				try
				{
					switch(event.getAction()) {
					// DOWN deliberately falls through into MOVE: numEvts is set to maxEvts, so the
					// increment below takes it past the limit and the press is processed at once.
					case TouchEvent.ACTION_DOWN:
						numEvts = maxEvts;
						x1 = event.getX();
						y1 = event.getY();
						timeBetweenDownAndUp = System.currentTimeMillis();
						doSlide = false;
					case TouchEvent.ACTION_MOVE:
						numEvts++;
						// Throttle: after a processed event numEvts is 0, so moves 1 to 4 return
						// early and the fifth one is handled.
						if(numEvts < maxEvts) return true;
						int i = cards.numCards -1;
						boolean cardSelected = false;
						// Topmost card under the finger gets the highlight
						for(; i >= 0 && !cardSelected; --i) {
							Sprite card = CardSpriteManager.get(cards.get(i));
							
							// Sprites are tested from the last card back, so where cards overlap
							// the one drawn on top wins.
							if(card.contains(event.getX(), event.getY()) && (allowedCards == null || allowedCards.hasCard(cards.get(i)))) {
								// Hover preview inverts the selection look: the previous card gets
								// its real tint back (gold if selected, white if not), while the
								// new card shows the tint it would get if released now.
								if(evidenceCard != cards.get(i)) {
									if(evidenceCard != null) {
										if (selectedCards.indexOf(evidenceCard) >= 0) {
											CardSpriteManager.get(evidenceCard).setColor(0.83F, 0.75F, 0.43F);
										} else {
											CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);										
										}
									}
									if (selectedCards.indexOf(cards.get(i)) < 0) {
										card.setColor(0.83F, 0.75F, 0.43F);
									} else {
										card.setColor(1, 1, 1);
									}
									evidenceCard = cards.get(i);
									update();
									cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
								}
								if(selectedKey != null) {
									selectedKey.setColor(1, 1, 1);
									selectedKey = null;
								}

								cardSelected = true;
							}
						}
						// The finger is over no allowed card: undo any hover tint and then,
						// depending on state, either expand or track the two keys.
						if(!cardSelected) {
							if(evidenceCard != null) {
								if (selectedCards.indexOf(evidenceCard) >= 0) {
									CardSpriteManager.get(evidenceCard).setColor(0.83F, 0.75F, 0.43F);
								} else {
									CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);									
								}
								evidenceCard = null;
								update();
								cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
							}
							if(selectedKey != null) {
								selectedKey.setColor(1, 1, 1);
								selectedKey = null;
							}
							if(!isExpanded) {
								// Dragging past the area's top edge in its local frame (Y
								// negative) opens the multi-row view.
								if(Y < 0) expand();
							}
							else {
								if(keyDown.contains(event.getX(), event.getY())) {
									if(selectedKey != keyDown) {
										if(selectedKey != null) selectedKey.setColor(1, 1, 1);
										selectedKey = keyDown;
										selectedKey.setColor(0.83F, 0.75F, 0.43F);										
									}
								}
								else if(keyNone.contains(event.getX(), event.getY())) {
									if(selectedKey != keyNone) {
										if(selectedKey != null) selectedKey.setColor(1, 1, 1);
										selectedKey = keyNone;
										selectedKey.setColor(0.83F, 0.75F, 0.43F);										
									}
								}
							}
						}
						numEvts = 0;
						break;
					case TouchEvent.ACTION_UP:
						x2 = event.getX();
						y2 = event.getY();
						// Converts the start timestamp into the press duration in milliseconds.
						timeBetweenDownAndUp = System.currentTimeMillis() - timeBetweenDownAndUp;
						if(isExpanded) {
							// A fast swipe towards the screen edge compresses the hand
							if(PlayerHandTutorial.this.align == 4) {
								// Each align checks the swipe toward its own edge: down for align
								// 4, left for align 1, right otherwise. With screenWidth 800 the
								// swipe must travel over 160 px and drift under 160 px sideways.
								if(y2 - y1 > screenWidth * 0.2f && Math.abs(x2 - x1) < screenWidth * 0.2f) doSlide = true;
							}
							else if(PlayerHandTutorial.this.align == 1) {
								if(x1 - x2 > screenWidth * 0.2f && Math.abs(y2 - y1) < screenWidth * 0.2f) doSlide = true;							
							}
							else {
								if(x2 - x1 > screenWidth * 0.2f && Math.abs(y2 - y1) < screenWidth * 0.2f) doSlide = true;							
							}
							// Only a swipe finished within 500 ms compresses; the hover tint and
							// key highlight are cleared first so nothing is toggled by this
							// release.
							if(doSlide && timeBetweenDownAndUp < 500) {
								if(evidenceCard != null) {
									if (selectedCards.indexOf(evidenceCard) >= 0) {
										CardSpriteManager.get(evidenceCard).setColor(0.83F, 0.75F, 0.43F);
									} else {
										CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);										
									}
									evidenceCard = null;
									update();
									cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
								}
								if(selectedKey != null) {
									selectedKey.setColor(1, 1, 1);
									selectedKey = null;
								}
								compress();
								update();
								cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
								return true;
							}
						}
						// A plain release toggles the hovered card in selectedCards and sets its
						// final tint to match.
						if(evidenceCard != null) {
							if (selectedCards.indexOf(evidenceCard) >= 0) {
								selectedCards.remove(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
							} else {
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(0.83F, 0.75F, 0.43F);																
							}
							evidenceCard = null;
						}
						else if(selectedKey != null) {
							if(selectedKey == keyDown) {
								compress();
							}
							else if(selectedKey == keyNone) {
								deselectAll();
							}
							selectedKey.setColor(1, 1, 1);
							selectedKey = null;
						}
						// update and animate run on every release so layout changes from compress
						// are always animated.
						update();
						cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
						// The click callback fires on every release that gets here, even when
						// nothing was toggled; the swipe path above returns before it.
						if (cardClickedCallBack != null) {
							cardClickedCallBack.onClick();
						}
						break;
					}
				}catch (Exception e) { e.printStackTrace(); }
				
				return true;
			}			
		};
		keyDown.setVisible(false);
		keyNone.setVisible(false);
		CardSpriteManager.addEntity(keyDown);
		CardSpriteManager.addEntity(keyNone);
		
		touchArea.setVisible(false);

		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		CardSpriteManager.addEntity(touchArea);

		highlightBackground(false);
	}
	
	/**
	 * Sorts a scratch deck by the current sortType; with 0 or an unknown value the deck keeps its
	 * order, so add() then appends at the end.
	 */
	private void sort(Deck deck) {
		switch (sortType) {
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

	/**
	 * Opens the hand into several rows and shows the two keys; with expandEnabled false it does
	 * nothing.
	 */
	public void expand() {
		if(!expandEnabled) return;
		try {
			// Paints the background unhighlighted without changing isHighlighted, so compress can
			// restore the stored state.
			highlightBackground(false, false);
			// Room for rows is the screen dimension across the hand's edge minus the 0.78-card
			// strip the keys occupy.
			double availableSpace = (align == 4 || align == 2) ? screenHeight - (cardHeight * 0.78) : screenWidth - (cardHeight * 0.78);
			// Example: screenHeight 480, cardHeight 100, cardScale 1: (480 - 78) / 105 = 3 rows at
			// most.
			int lines = (int)(availableSpace / (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
			
			// Rows needed at full row width, capped by the rows that fit; 20 cards with 8 per row
			// need ceil(2.5) = 3.
			numLines = (int)Math.ceil(cards.numCards / (float)cardsPerLine);
			if(numLines > lines) numLines = lines;
			
			// Extra height: full steps for every row after the first plus the key strip; with 3
			// rows, 2 * 105 + 83 = 293.
			float addHeight = ((numLines - 1) * (cardHeight * 1 + BACKGROUND_BORDER * CardSpriteManager.cardScale)) + (cardHeight * 0.78f + BACKGROUND_BORDER * CardSpriteManager.cardScale);
			// Only Y is scaled; a 110-high area growing by 293 gets a scale of about 3.66.
			float expandMaxScaleX = 1, expandMaxScaleY = (touchArea.getHeight() + addHeight) / touchArea.getHeight();			
			float margin = BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// keySpread * 4 + margin equals width - margin - key width, so keyDown sits at the far
			// end and keyNone at margin.
			float keySpread = (width - margin * 2 - keyDown.getWidthScaled()) / 4;

			if(isExpanded) {
				// Already expanded: just reposition without animation
				touchArea.clearEntityModifiers();
				if(icon != null) icon.clearEntityModifiers();
				if(timeOutBkg != null) timeOutBkg.clearEntityModifiers();
				switch(align) {
					case 4:
						keyDown.setPosition(keySpread * 4 + margin, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						keyNone.setPosition(margin, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						touchArea.setPosition(startX, startY - addHeight);
						touchArea.setScaleY(expandMaxScaleY);
						if(icon != null) icon.setPosition(icon.getX(), startY - addHeight);
						if(timeOutBkg != null) timeOutBkg.setPosition(startX, startY - addHeight);
						break;
	
					case 3:
						keyDown.setPosition(screenWidth - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2, (cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
						keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);
						touchArea.setPosition(startX - addHeight, startY);
						touchArea.setScaleY(expandMaxScaleY);
						if(icon != null) icon.setPosition(startX - addHeight, icon.getY());
						if(timeOutBkg != null) timeOutBkg.setPosition(startX - addHeight, startY);
						break;
						
					case 1:
						keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), keySpread * 4 + margin);
						keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), margin);
						touchArea.setPosition(startX + addHeight, startY);
						touchArea.setScaleY(expandMaxScaleY);
						if(icon != null) icon.setPosition(startX + addHeight, icon.getY());
						if(timeOutBkg != null) timeOutBkg.setPosition(startX + addHeight, startY);
						break;					
				}				
				keyDown.setVisible(true);
				keyNone.setVisible(true);
				// Raises entities in back-to-front order: background, keys, cards in hand order,
				// icon, warning, then the time bar on top.
				CardSpriteManager.setTop(touchArea);
				CardSpriteManager.setTop(keyDown);
				CardSpriteManager.setTop(keyNone);
				for (int i = 0; i < cards.numCards; i++) {
					CardSpriteManager.setTop(cards.get(i));
				}
				if(icon != null) CardSpriteManager.setTop(icon);
				CardSpriteManager.setTop(turnWarning);
				if(timeOutBkg != null) CardSpriteManager.setTop(timeOutBkg);
			}
			else {
				// The callback runs while isExpanded is still false, before any layout change.
				if(expandCallBack != null) expandCallBack.onExpand();				
				isExpanded = true;
				touchArea.clearEntityModifiers();
				if(icon != null) icon.clearEntityModifiers();
				if(timeOutBkg != null) timeOutBkg.clearEntityModifiers();

				switch(align) {				
					case 4:
						keyDown.setPosition(keySpread * 4 + margin, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						keyNone.setPosition(margin, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						// The keys stay hidden until the slide-in ends, so they only appear at
						// their final place.
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								touchArea.getX(), touchArea.getX(),
								touchArea.getY(), startY - addHeight,
								new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);							
							}
						}, EaseQuadOut.getInstance()));
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0],
								expandMaxScaleX, expandMaxScaleX,
								1, expandMaxScaleY,
								EaseQuadOut.getInstance()));

						if(icon != null) {
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
									icon.getX(), icon.getX(),
									icon.getY(), startY - addHeight,
									EaseQuadOut.getInstance()));
						}
						if(timeOutBkg != null) {
							timeOutBkg.clearEntityModifiers();
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
									timeOutBkg.getX(), startX,
									timeOutBkg.getY(), startY - addHeight,
									EaseQuadOut.getInstance()));
						}
						break;
						
					case 3:
						keyDown.setPosition(screenWidth - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2, (cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
						keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								touchArea.getX(), (startX - addHeight),
								touchArea.getY(), touchArea.getY(),
								new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);							
							}
						}, EaseQuadOut.getInstance()));
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0],
								expandMaxScaleX, expandMaxScaleX,
								1, expandMaxScaleY,
								EaseQuadOut.getInstance()));

						if(icon != null) {
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
									icon.getX(), icon.getX() - addHeight,
									icon.getY(), icon.getY(),
									EaseQuadOut.getInstance()));
						}
						if(timeOutBkg != null) {
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
									timeOutBkg.getX(), startX - addHeight,
									timeOutBkg.getY(), timeOutBkg.getY(),
									EaseQuadOut.getInstance()));
						}
						break;
						
					case 1:
						keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), keySpread * 4 + margin);
						keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), margin);
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								touchArea.getX(), (startX + addHeight),
								touchArea.getY(), touchArea.getY(),
								new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);							
							}
						}, EaseQuadOut.getInstance()));
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0],
								expandMaxScaleX, expandMaxScaleX,
								1, expandMaxScaleY,
								EaseQuadOut.getInstance()));

						if(icon != null) {
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
									icon.getX(), icon.getX() + addHeight,
									icon.getY(), icon.getY(),
									EaseQuadOut.getInstance()));
						}
						if(timeOutBkg != null) {
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
									timeOutBkg.getX(), startX + addHeight,
									timeOutBkg.getY(), timeOutBkg.getY(),
									EaseQuadOut.getInstance()));
						}
						break;					
				}				
				CardSpriteManager.setTop(touchArea);
				CardSpriteManager.setTop(keyDown);
				CardSpriteManager.setTop(keyNone);
				for (int i = 0; i < cards.numCards; i++) {
					CardSpriteManager.setTop(cards.get(i));
				}
				if(icon != null) CardSpriteManager.setTop(icon);
				CardSpriteManager.setTop(turnWarning);
				if(timeOutBkg != null) CardSpriteManager.setTop(timeOutBkg);
				// Recomputes targets for the multi-row layout before the cards animate toward
				// them.
				update();
				cardsAnimation.animate(this, false, AnimationSpeed.CARD_MOVE[0], null);
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Returns the hand to one row and hides the keys. It only sets up the slide-back animations;
	 * card targets are not recomputed here, so callers follow with update() and an animation.
	 */
	public void compress() {
		if(!isExpanded) return;
		try {
			isExpanded = false;
			numLines = 1;
			keyDown.setVisible(false);
			keyNone.setVisible(false);
			touchArea.clearEntityModifiers();
			if(icon != null) icon.clearEntityModifiers();
			if(timeOutBkg != null) timeOutBkg.clearEntityModifiers();

			// Each case slides the area back to its collapsed offset; scale Y is not animated back
			// here.
			switch(align) {
				case 4:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
							touchArea.getX(), touchArea.getX(),
							touchArea.getY(), startY - BACKGROUND_BORDER * CardSpriteManager.cardScale,
							EaseQuadOut.getInstance()));
					if(icon != null) {
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								icon.getX(), icon.getX(),
								icon.getY(), startY,
								EaseQuadOut.getInstance()));
					}
					if(timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								timeOutBkg.getX(), startX,
								timeOutBkg.getY(), startY - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1,
								EaseQuadOut.getInstance()));
					}
					break;
					
				case 3:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
							touchArea.getX(), startX - BACKGROUND_BORDER * CardSpriteManager.cardScale,
							touchArea.getY(), touchArea.getY(),
							EaseQuadOut.getInstance()));
					if(icon != null) {
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								icon.getX(), startX,
								icon.getY(), icon.getY(),
								EaseQuadOut.getInstance()));
					}
					if(timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								timeOutBkg.getX(), startX - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1,
								timeOutBkg.getY(), timeOutBkg.getY(),
								EaseQuadOut.getInstance()));
					}
					break;
					
				case 1:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
							touchArea.getX(), startX + BACKGROUND_BORDER * CardSpriteManager.cardScale,
							touchArea.getY(), touchArea.getY(),
							EaseQuadOut.getInstance()));
					if(icon != null) {
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								icon.getX(), startX,
								icon.getY(), icon.getY(),
								EaseQuadOut.getInstance()));
					}
					if(timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],
								timeOutBkg.getX(), startX + BACKGROUND_BORDER * CardSpriteManager.cardScale + 1,
								timeOutBkg.getY(), timeOutBkg.getY(),
								EaseQuadOut.getInstance()));
					}
					break;							
			}
			// Restores the background highlight saved before expanding, which also syncs the turn
			// warning.
			highlightBackground(isHighlighted);
			if(expandCallBack != null) expandCallBack.onCompress();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Adds each card not yet selected and tints it; already selected cards are left untouched, so
	 * no duplicates arise.
	 */
	public void selectAll() {
		Card card;
		cards.startLoop();
		while(cards.next()) {
			card = cards.card;
			if(selectedCards.indexOf(card) < 0) {
				selectedCards.addBottom(card);
				CardSpriteManager.get(card).setColor(0.83F, 0.75F, 0.43F);			
			}
		}
	}
	
	/**
	 * Order matters: deselectAll needs the sprites tinted white before the hand is emptied.
	 */
	public void reset() {
		deselectAll();
		cards.reset();
		highlightBackground(false);
		showIcon(false);
		showBackground(false, true);
	}

	public void add(Card card) {
		if(card == null) return;
		
		// Insert the card at the position it would take in a sorted hand
		Deck sortedDeck = cards.clone();
		sortedDeck.addBottom(card);
		sort(sortedDeck);
		cards.addAt(card, sortedDeck.indexOf(card));
	}

	/**
	 * All new cards are sorted together with the current hand. Each new card is then inserted at
	 * its index in that sorted copy. Walking in sorted order fills lower positions first, so every
	 * index is valid when it is used. Null entries in the input are skipped.
	 */
	public void add(Deck card) {
		Card c;
		Deck sortedDeck = cards.clone();
		card.startLoop();
		while(card.next()) {
			c = card.card;
			if(c != null) {
				sortedDeck.addBottom(c);
			}
		}
		sort(sortedDeck);
		sortedDeck.startLoop();
		while(sortedDeck.next()) {
			c = sortedDeck.card;
			if(card.indexOf(c) >= 0) cards.addAt(c, sortedDeck.indexOf(c));
		}
	}

	public Card get(int index) {
		return cards.get(index);
	}

	/**
	 * Returns the live deck, not a copy, so changes by the caller affect the hand directly.
	 */
	public Deck getCards() {
		return cards;
	}

	public Deck getSelectedCards() {
		// A copy, so callers can't change the selection behind the hand's back.
		return selectedCards.clone();
	}
	
	public int getNumCards() {
		return cards.numCards;				
	}

	/**
	 * Clears the selected tint before removal so the sprite looks normal when reused elsewhere.
	 */
	public void remove(Card card) {
		if(selectedCards.indexOf(card) >= 0) {
			CardSpriteManager.get(card).setColor(1, 1, 1);
			selectedCards.remove(card);
		}
		cards.remove(card);
	}

	public void remove(Deck card) {
		Card c;
		card.startLoop();
		while(card.next()) {
			c = card.card;
			if(selectedCards.indexOf(c) >= 0) {
				CardSpriteManager.get(c).setColor(1, 1, 1);
				selectedCards.remove(c);
			}
			cards.remove(c);
		}
	}

	public Deck removeAll() {
		// Copied before reset(), which empties the hand.
		Deck removedCards = cards.clone();
		reset();
		return removedCards;
	}

	public Deck removeSelectedCards() {
		// The copy is taken first because the selection is cleared afterwards.
		Deck removedCards = selectedCards.clone();
		remove(selectedCards);
		selectedCards.reset();
		return removedCards;
	}
	
	public void deselectAll() {
		selectedCards.startLoop();
		while(selectedCards.next()) CardSpriteManager.get(selectedCards.card).setColor(1, 1, 1);
		selectedCards.reset();
	}

	/**
	 * Computes target positions and rotation for every card without moving sprites; the caller
	 * then animates. Collapsed, all cards share one row along the edge. Expanded, they are spread
	 * over numLines rows.
	 */
	public void update() {
		int i = 0, a;
		float min, spread, offset, offsetSpread, lineOffset;

		if(isExpanded) {
			// Guards against division by zero when expand() was never run.
			if(numLines <= 0) numLines = 1;

			// The first line takes the remainder, the other lines take "a" cards each
			a = cards.numCards / numLines;
			int remainder = cards.numCards % numLines;
			// Example with 8 per row and 3 rows: 20 cards give a = 6, remainder 2 + 6 = 8, so rows
			// of 8, 6, 6; 23 cards give a = 7, 2 + 7 = 9 exceeds 8, so a = 8 and the first row
			// gets 23 - 16 = 7.
			if(remainder != 0) {
				remainder += a;
				if(remainder > cardsPerLine) {
					a = a + 1;
					remainder = cards.numCards - (numLines - 1) * a;
				}
			} else {
				remainder = a;
			}
			// A row longer than cardsPerLine overlaps cards between fixed borders; otherwise cards
			// don't overlap and the leftover space is split evenly into remainder + 1 gaps.
			if(remainder > cardsPerLine) {
				offset = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				offsetSpread = (touchArea.getWidth() - offset * 2 - cardWidth) / (remainder - 1);
			}
			else {
				min = touchArea.getWidth() - remainder * cardWidth;
				offset = min / (remainder + 1);
				offsetSpread = offset + cardWidth;
			}

			if(a > cardsPerLine) {
				lineOffset = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spread = (touchArea.getWidth() - lineOffset * 2 - cardWidth) / (a - 1);
			}
			else {
				min = touchArea.getWidth() - a * cardWidth;
				lineOffset = min / (a + 1);
				spread = lineOffset + cardWidth;
			}
			
			cards.startLoop();
			// dirX and dirY pick the axis: on aligns 4 and 1 one of them is zero, so each card
			// gets either an along-row or a row coordinate on each axis. Later rows step away from
			// firstLineY by lineSpace.
			switch(this.align) {
				case 1:
				case 4:
					while(cards.next()) {
						if(i < remainder) {
							cards.card.toX = dirX * (startX + offset + i % remainder * offsetSpread) + dirY * firstLineY;
							cards.card.toY = dirX * firstLineY + dirY * (offset + i % remainder * offsetSpread);
						}
						else {
							cards.card.toX = dirX * (startX + lineOffset + ((i - remainder) % a * spread)) + dirY * (firstLineY + lineSpace * ((i - remainder) / a + 1));
							cards.card.toY = dirX * (firstLineY - lineSpace * ((i - remainder) / a + 1)) + dirY * (lineOffset + ((i - remainder) % a * spread));
						}
						cards.card.toRot = rotation;
						i++;
					}
					break;
				
				// Aligns other than 1 and 4 use their own formula, measuring along the row from
				// screenHeight downward.
				default:
					while(cards.next()) {
						if(i < remainder) {
							cards.card.toX = firstLineY;
							cards.card.toY = (screenHeight) - (offset + i % remainder * offsetSpread);
						}
						else {
							cards.card.toX = firstLineY - lineSpace * ((i - remainder) / a + 1);
							cards.card.toY = screenHeight - (lineOffset + ((i - remainder) % a * spread));
						}
						cards.card.toRot = rotation;
						i++;
					}
					break;
			}
		}
		else {
			// Too many cards for one row: they overlap, and the first and last sit one border from
			// each end. Width 800, card 100, cardScale 1 and 10 cards give a step of (800 - 10 -
			// 100) / 9, about 76.7.
			if(cards.numCards > cardsPerLine) {
				// Cards overlap to fit in a single line
				min = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spread = (width - min * 2 - cardWidth) / (cards.numCards - 1);
	
				cards.startLoop();
				while(cards.next()) {
					cards.card.toX = startX + dirX * (min + i % cards.numCards * spread);
					cards.card.toY = startY + dirY * (min + i % cards.numCards * spread);
					cards.card.toRot = rotation;
					i++;
				}
			}
			else {
				// Cards fit: the spare space becomes numCards + 1 equal gaps. Width 800, card 100
				// and 5 cards give gaps of 50, so cards start at 50, 200, 350, 500 and 650.
				min = width - cardWidth * cards.numCards;
				spread = min / (cards.numCards + 1);
	
				cards.startLoop();
				while(cards.next()) {
					cards.card.toX = startX + dirX * ((i % cards.numCards + 1) * spread + i % cards.numCards * cardWidth);
					cards.card.toY = startY + dirY * ((i % cards.numCards + 1) * spread + i % cards.numCards * cardWidth);
					cards.card.toRot = rotation;
					i++;
				}
			}
		}
	}

	/**
	 * Stores the sort type (values outside 1 to 10 become 0, meaning no sorting) and reorders the
	 * hand at once; card targets aren't updated here.
	 */
	public void sortBy(int type) {
		switch (type) {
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
			sortType = type;
			break;
		default:
			sortType = 0;
			break;
		}
		sort();
	}
	
	public void sort() {
		switch (sortType) {
			default:
				break;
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

	/**
	 * Sets up geometry for one edge: 4 bottom (rotation 0), 1 along x near 0 (90), 3 along x near
	 * screenWidth (-90), anything else at the top running right to left (180). If the hand is
	 * expanded it is laid out again through expand(); otherwise the keys are hidden and the area
	 * snaps to its collapsed place.
	 */
	public void setAlign(int align) {
		this.align = align;
		switch(this.align) {
			case 1:
				startX = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY = 0;
				rotation = 90;
				width = screenHeight;
				dirX = 0;
				dirY = 1;
				// Example: a 480-high side with 60-wide cards fits 8 cards per row.
				cardsPerLine = (int)(width / cardWidth);
				firstLineY = cardHeight * (1.7f) + BACKGROUND_BORDER * CardSpriteManager.cardScale;
				if(touchArea != null) {
					if (icon != null) {
						icon.clearEntityModifiers();
						icon.setPosition(startX, screenHeight - icon.getWidthScaled());
					}
					touchArea.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
					touchArea.setRotation(rotation);
					if(isExpanded) {
						expand();
					} else {
						keyDown.setVisible(false);
						keyNone.setVisible(false);
						touchArea.clearEntityModifiers();
						touchArea.setPosition(startX + (BACKGROUND_BORDER * CardSpriteManager.cardScale), startY);
					}
				}
				turnWarning.setPosition(startX - (cardHeight * 0.75f), startY);
				if(turnWarningText != null) turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
				if(timeOutBkg != null) {
					timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
					if(!isExpanded) {
						timeOutBkg.clearEntityModifiers();
						timeOutBkg.setPosition(startX + (BACKGROUND_BORDER * CardSpriteManager.cardScale) + 1, startY);
					}
				}
				break;

			case 4:
				startX = 0;
				startY = screenHeight - height - BACKGROUND_BORDER * CardSpriteManager.cardScale;
				rotation = 0;
				width = screenWidth;
				dirX = 1;
				dirY = 0;
				cardsPerLine = (int)(width / cardWidth);
				firstLineY = screenHeight - cardHeight * (1.7f) - BACKGROUND_BORDER * CardSpriteManager.cardScale;
				if(touchArea != null) {
					if (icon != null) {
						icon.clearEntityModifiers();
						icon.setPosition(screenWidth - icon.getWidthScaled(), startY);
					}
					touchArea.setWidth(width);
					touchArea.setRotation(rotation);
					if(isExpanded) {
						expand();
					} else {
						keyDown.setVisible(false);
						keyNone.setVisible(false);
						touchArea.clearEntityModifiers();
						touchArea.setPosition(startX, startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale));
					}
				}
				turnWarning.setPosition(startX, startY + (cardHeight * 0.75f));
				if(turnWarningText != null) turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
				if(timeOutBkg != null) {
					timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
					if(!isExpanded) {
						timeOutBkg.clearEntityModifiers();
						timeOutBkg.setPosition(startX, startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale) - 1);
					}
				}
				break;
				
			case 3:
				startX = screenWidth - height - BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY = screenHeight;
				rotation = -90;
				width = screenHeight;
				dirX = 0;
				dirY = -1;
				cardsPerLine = (int)(width / cardWidth);
				firstLineY = screenWidth - cardHeight * (1.7f) - BACKGROUND_BORDER * CardSpriteManager.cardScale;
				if(touchArea != null) {
					if (icon != null) {
						icon.clearEntityModifiers();
						icon.setPosition(startX, icon.getWidthScaled());
					}
					touchArea.setWidth(width);
					touchArea.setRotation(rotation);
					if(isExpanded) {
						expand();
					} else {
						keyDown.setVisible(false);
						keyNone.setVisible(false);
						touchArea.clearEntityModifiers();
						touchArea.setPosition(startX, startY);
					}
				}
				if(timeOutBkg != null) {
					timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
					if(!isExpanded) {
						timeOutBkg.clearEntityModifiers();
						timeOutBkg.setPosition(startX - (BACKGROUND_BORDER * CardSpriteManager.cardScale) - 1, startY);
					}
				}
				break;

			default:
				startX = screenWidth;
				startY = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
				rotation = 180;
				width = screenWidth;
				dirX = -1;
				dirY = 0;
				cardsPerLine = (int)(width / cardWidth);
				firstLineY = cardHeight * 0.5f + BACKGROUND_BORDER * CardSpriteManager.cardScale;
				if(touchArea != null) {
					if (icon != null) {
						icon.clearEntityModifiers();
						icon.setPosition(icon.getWidthScaled(), startY);
					}
					touchArea.setWidth(width);
					touchArea.setRotation(rotation);
					if(isExpanded) {
						expand();
					} else {
						keyDown.setVisible(false);
						keyNone.setVisible(false);
						touchArea.clearEntityModifiers();
						touchArea.setPosition(startX, startY);
					}
				}
				break;
		}
		
		keyDown.setRotation(rotation);
		keyNone.setRotation(rotation);
		if(icon != null) icon.setRotation(rotation);
		turnWarning.setRotation(rotation);
		if(timeOutBkg != null) timeOutBkg.setRotation(rotation);
	}

	public IShape getTouchShape() {
		return touchArea;
	}

	public String save() {
		return cards.save();
	}

	/**
	 * Rebuilds the hand from a comma-separated save string. Each entry is matched to a card in
	 * allcards by rank and suit. The matched card is moved from allcards into the hand through the
	 * sorted add(). Entries of two characters or fewer are skipped, and the result is always true.
	 */
	public boolean load(String string, Deck allcards) {
		reset();

		String[] splitString = string.split(",");
		int r, s;
		for(int i = 0; i < splitString.length; i++) {
			if(splitString[i].length() <= 2) continue;
			r = SaveGameManager.decodeRank(splitString[i]);
			s = SaveGameManager.decodeSuit(r, splitString[i]);
			allcards.startLoop();
			while(allcards.next()) {
				// Only the first matching card is taken, so a duplicate entry claims a second
				// identical card if allcards has one.
				if(allcards.card.rank == r && allcards.card.suit == s) {
					add(allcards.card);
					allcards.remove(allcards.card);
					break;
				}
			}
		}
		return true;
	}
	
	/**
	 * With show true and an empty hand, the background shows only if highlight is also true.
	 */
	public void showBackground(boolean show, boolean highlight) {
		if (show) {
			if (cards.numCards == 0) {
				touchArea.setVisible(highlight);
			} else touchArea.setVisible(show);
		} else touchArea.setVisible(show);
		
	}
	
	public void showBackground(boolean show) {
		touchArea.setVisible(show);
	}
	
	/**
	 * changeState false repaints without changing isHighlighted and leaves the turn warning alone;
	 * expand uses this.
	 */
	public void highlightBackground(boolean highlight, boolean changeState) {
		if(highlight) touchArea.setColor(0.83F, 0.75F, 0.43F, 0.5f);
		else touchArea.setColor(0, 0, 0, 0.5f);
		if(changeState) isHighlighted = highlight;
	}
	
	/**
	 * Stores the state, repaints, and shows or hides the turn warning with it.
	 */
	public void highlightBackground(boolean highlight) {
		isHighlighted = highlight;
		if(highlight) touchArea.setColor(0.83F, 0.75F, 0.43F, 0.5f);
		else touchArea.setColor(0, 0, 0, 0.5f);
		
		// Shows turn warning
		showTurnWarning(highlight);
	}
	
	/**
	 * Adds the icon hidden, pivoting on its corner so the rotation from setAlign keeps it against
	 * the edge.
	 */
	public void setIcon(Sprite icon) {
		this.icon = icon;
		this.icon.setScaleCenter(0, 0);
		this.icon.setRotationCenter(0, 0);
		this.icon.setRotation(rotation);
		this.icon.setVisible(false);
		CardSpriteManager.addEntity(this.icon);
	}
	
	public void showIcon(boolean show) {
		if (icon == null) return;
		
		icon.setVisible(show);
		// Reapplies the alignment so the icon is placed and rotated for the current edge.
		setAlign(align);
	}
	
	public Sprite getIcon() {
		return icon;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setActive(boolean active) {
		mIsActive = active;
	}
	
	public boolean isActive() {
		return mIsActive;
	}

	public boolean areCardsFacedUp() {
		return true;
	}
	
	public void allowNone() {}
	
	public void allowAll() {
		allowedCards = null;
		updateAllowedCards();
	}
	
	public void allowRank(int rank) {}
	
	public void allowSuit(int suit) {}
	
	/**
	 * Allowed sets add up with each call until allowAll() clears them. The first call creates the
	 * set, so other cards become disallowed from then on.
	 */
	public void allowCards(Deck deck) {
		if (allowedCards == null) {
			allowedCards = new Deck();
		}
		allowedCards.join(deck);
		updateAllowedCards();
	}
	
	public void setYOffset(float offset) {}
	
	public void setXOffset(float offset) {}

	public void showTurnWarning(boolean show) {
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(show);
	}
	
	public IEntity getTurnWarning() {
		return turnWarning;
	}
	
	/**
	 * Centres the text along the hand's width inside the warning entity; setAlign does this again
	 * when the edge changes.
	 */
	public void setTurnWarningText(Text text) {
		turnWarningText = text;
		turnWarningText.setScaleCenter(0, 0);
		turnWarningText.setRotationCenter(0, 0);
		turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
		turnWarning.attachChild(turnWarningText);
	}
	
	/**
	 * Creates the time bar and its 0.1 s timer once; later calls return the same handler. It is
	 * not registered with an engine here, so the caller must register it and call resetTimeOut to
	 * start it.
	 */
	public TimerHandler setupTimeOut() {
		if(timeOutBkg == null) {
			timeOutBkg = new Rectangle(0, 0, 1, 5 * CardSpriteManager.cardScale);
			timeOutBkg.setColor(1f, 0.847f, 0f, 1f);
			timeOutBkg.setRotationCenter(0, 0);
			timeOutBkg.setScaleCenter(0, 0);
			timeOutBkg.setVisible(false);
			timeOutSeconds = 0;
			CardSpriteManager.addEntity(timeOutBkg);
			
			timeOutTimer = new TimerHandler(0.1f, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					// While time remains the callback resets its own timer so it ticks again; once
					// zero is reached it hides the bar and stops re-arming.
					if(timeOutSeconds > 0) {
						// Example: max 30 s and 12 400 ms elapsed gives 17.6 s left and scale
						// about 0.59.
						timeOutSeconds = timeOutMaxSeconds - (System.currentTimeMillis() - timeOutCurrentTime) / 1000f;
						// Clamping keeps the scale at 0 instead of negative when the tick arrives
						// late.
						if(timeOutSeconds < 0) timeOutSeconds = 0;
						timeOutScale = timeOutSeconds / timeOutMaxSeconds;
						// Change color only when it isn't fixed
						if(!timeOutFixedColor) {
							// Less than 25% time remaining
							if(timeOutScale < 0.25f) setTimeOutColor(3);
							// Less than 50% time remaining
							else if(timeOutScale < 0.5f) setTimeOutColor(2);
						}
						timeOutBkg.setScaleX(timeOutScale);
						timeOutTimer.reset();
					}
					else {
						timeOutBkg.setVisible(false);
					}
				}				
			});
		}
		return timeOutTimer;
	}
	
	/**
	 * Starts a countdown of maxSecons seconds: colour 1, colour changes allowed, start time
	 * recorded, timer re-armed. setupTimeOut must have run first, since timeOutBkg and
	 * timeOutTimer are used here.
	 */
	public void resetTimeOut(float maxSecons) {
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = maxSecons;
		timeOutSeconds = timeOutMaxSeconds;
		timeOutFixedColor = false;
		setTimeOutColor(1);
		timeOutCurrentTime = System.currentTimeMillis();
		if(timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			timeOutTimer.reset();
		}
	}
	
	/**
	 * Same as the one-argument form, but with a fixed colour the timer never changes and a bar
	 * reset to full width.
	 */
	public void resetTimeOut(float maxSecons, int colourType) {
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = maxSecons;
		timeOutSeconds = timeOutMaxSeconds;
		timeOutBkg.setScaleX(1);
		timeOutFixedColor = true;
		setTimeOutColor(colourType);
		timeOutCurrentTime = System.currentTimeMillis();
		if(timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			timeOutTimer.reset();
		}
	}
	
	/**
	 * Unknown colour types leave the current colour as it is.
	 */
	public void setTimeOutColor(int colourType) {
		switch(colourType) {
		case 1:
			timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
			break;
		case 2:
			timeOutBkg.setColor(1f, 0.847f, 0f);
			break;
		case 3:
			timeOutBkg.setColor(0.9922f, 0f, 0f);
			break;
		case 4:
			timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
			break;
		}
	}
	
	public IEntity getTimeOut() {
		return timeOutBkg;
	}
	
	/**
	 * Setting timeOutSeconds to 0 makes the next tick take the hide branch and stop re-arming.
	 */
	public void cancelTimeOut() {
		timeOutBkg.setVisible(false);
		timeOutSeconds = 0;
		timeOutTimer.setTimerCallbackTriggered(false);
	}

	public IHandExpandCallBack getExpandCallBack() {
		return expandCallBack;
	}

	public void setExpandCallBack(IHandExpandCallBack expandCallBack) {
		this.expandCallBack = expandCallBack;
	}

	/**
	 * Returns null rather than an empty list while the hand is collapsed.
	 */
	public ArrayList<IEntity> getExpandedButtons() {
		ArrayList<IEntity> keys = null;
		if (isExpanded) {
			keys = new ArrayList<IEntity>();
			keys.add(keyDown); keys.add(keyNone);
		}
		return keys;
	}

	public boolean isSelectedEnable() {
		return selectedEnable;
	}

	public void setSelectedEnable(boolean selectedEnable) {
		this.selectedEnable = selectedEnable;
	}

	public boolean isExpandEnabled() {
		return expandEnabled;
	}

	public void setExpandEnabled(boolean expandEnabled) {
		this.expandEnabled = expandEnabled;
	}

	/**
	 * Tints each card white when allowed (or when everything is allowed) and grey otherwise; it
	 * does not restore the gold selection tint.
	 */
	private void updateAllowedCards() {
		cards.startLoop();
		Card card;
		while(cards.next()) {
			card = cards.card;
			if (allowedCards != null) {
				if (allowedCards.hasCard(card)) {
					CardSpriteManager.get(card).setColor(1, 1, 1);
				} else {
					CardSpriteManager.get(card).setColor(0.5f, 0.5f, 0.5f);
				}				
			} else {				
				CardSpriteManager.get(card).setColor(1, 1, 1);
			}
		}		
	}

	public IButtonCallBack getCardClickedCallBack() {
		return cardClickedCallBack;
	}

	public void setCardClickedCallBack(IButtonCallBack cardClickedCallBack) {
		this.cardClickedCallBack = cardClickedCallBack;
	}

}
