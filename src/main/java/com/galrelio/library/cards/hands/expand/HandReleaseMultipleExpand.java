/*
 * Manages a player's face-up hand of card sprites on one edge of the screen, laid out in one row
 * or, after expand(), in several stacked rows inside a background rectangle that is also the touch
 * area. setAlign fixes the geometry (startX, startY, dirX, dirY, rotation, cardsPerLine,
 * firstLineY) that update() uses to write each card's target position and rotation, and each call
 * is followed by cardsAnimation.animate to move the sprites. The touch area's handler tints the
 * card under the finger, toggles selection on release, reacts to the keyDown and keyNone sprites
 * while expanded, and compresses the hand on a quick swipe. expand() and compress() animate the
 * background, icon and timeout bar between the two layouts and notify the optional expand
 * callback. A separate TimerHandler drives the timeout bar, and save/load pass the cards through
 * strings.
 */
package com.galrelio.library.cards.hands.expand;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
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

public class HandReleaseMultipleExpand implements IPlayerHand {

	public static int BACKGROUND_BORDER = 5; // THIS IS THE BORDERLINE OF THE
												// HAND BACKGROUND

	public int align = 4; // 1 = LEFT, 3 = RIGHT, 4 = BOTTOM, ANY OTHER = TOP
	public int sortType = 9; // SORT MODE (1 TO 10, SEE sort())

	public Rectangle touchArea = null; // CARDSHAND BACKGROUND SPRITE

	public float cardWidth = 1.f;
	public float cardHeight = 1.f;

	public float width = 0.f; // CARDSHAND WIDTH
	public float height = 0.f; // CARDSHAND HEIGHT

	public Deck cards = null; // ALL CARDS INSIDE THE CARDSHAND
	public Deck selectedCards = null; // ALL SELECTED CARDS AT THE CARDSHAND

	public Card evidenceCard = null; // CURRENT EVIDENCED CARD WHERE THE TOUCH
										// IS OVER

	public Sprite icon = null; // PLAYER'S ICON
	public String name = ""; // NAME OF THE PLAYER
	public boolean mIsActive = false; // TELLS IF THE CARDSHAND IS ACTIVE OR NOT

	/**
	 * Optional listener: expand() calls onExpand before setting isExpanded or moving anything, and
	 * compress() calls onCompress after its animations are registered.
	 */
	private IHandExpandCallBack expandCallBack;

	public TimerHandler timeOutTimer;
	public Rectangle timeOutBkg = null;
	public float timeOutSeconds = 0; // TIME LEFT
	public float timeOutMaxSeconds = 0; // TOTAL TIME AVAILABLE (FOR LAYOUT CALC
										// OF PROGRESS BAR)
	public boolean timeOutFixedColor = false; // FIXED COLOR (ALWAYS THE SAME
												// COLOR) OR DYNAMIC COLOR
												// (CHANGES AS TIME GOES BY)
	public long timeOutCurrentTime;

	public Text turnWarningText;

	protected boolean isTouchedDown = false;
	/**
	 * Touch-move counter: ACTION_DOWN sets it to maxEvts so the first analysis runs at once, then
	 * each analysis resets it to 0, so later moves are examined only when it climbs back to
	 * maxEvts, that is on every fifth move with maxEvts 5.
	 */
	protected int numEvts = 0;
	protected int maxEvts = 5;

	/**
	 * How many cards fit side by side without overlap, set in setAlign as (int)(width /
	 * cardWidth); width 480 and cardWidth 60 give 8. update() overlaps a row only when it holds
	 * more than this, and expand() divides by it to count rows.
	 */
	private int cardsPerLine = 0;

	/**
	 * Last highlight state saved by highlightBackground; expand() clears the tint without touching
	 * it, so compress() can put it back.
	 */
	private boolean isHighlighted = false;
	private float timeOutScale = 0;

	private CardsAnimation cardsAnimation = new CardsAnimation(null); // ANIMATION
																		// OF
																		// THE
																		// CARDS
																		// INSIDE
																		// OF
	// IT
	private boolean selectedEnable = true; // IF FALSE, TOUCH OVER CARDS DOESN'T
											// CAUSE TO SELECT OR DESELECT
	private boolean expandEnabled = true; // IF IS NOT POSSIBLE TO EXPAND
											// CARDSHAND, SET THIS TO FALSE

	private float marginBottom = 0;
	/**
	 * When true, setAlign reserves marginBottom = cardHeight * marginBottonFactor below a
	 * bottom-aligned hand, and expand() subtracts marginBottom when counting lines.
	 */
	private boolean marginBottonAllowed = false;
	/**
	 * Multiplies height when setAlign computes startY for bottom alignment; below 1 it also raises
	 * the expanded box through addY in expand(). setMarginBottonAllowed sets it to 1.4 or 1.
	 */
	private float marginBottonScaleFactor = 1.f;
	private float marginBottonFactor = 0.6f;

	/** Reference to Game Engine object **/
	protected Engine mEngine;
	/** Is the hand expanded now? **/
	public boolean isExpanded;

	/**
	 * Keys shown only while expanded: a release over keyDown compresses the hand, a release over
	 * keyNone deselects all cards.
	 */
	protected Sprite keyDown;
	protected Sprite keyNone;

	/**
	 * Key currently under the finger and tinted; it is cleared whenever a card is found under the
	 * touch, and its action runs only at ACTION_UP.
	 */
	private Sprite selectedKey;

	/** Distance between the HandReleaseMultiple lines **/
	private float lineSpace;

	/**
	 * Origin of the compressed row for the current alignment, set by setAlign; update() adds
	 * offsets along dirX and dirY to it.
	 */
	protected float startX;
	protected float startY;

	/**
	 * Unit direction of the row: (1,0) bottom, (0,1) left, (0,-1) right, (-1,0) for any other
	 * value, as set in setAlign; multiplying offsets by these picks the axis and sign in update().
	 */
	protected int dirX;
	protected int dirY;

	/**
	 * Degrees for the alignment (0, 90, -90 or 180), copied to every card's toRot and to the keys,
	 * icon, warning, bar and expand button.
	 */
	public float rotation;

	/** How many lines this HandReleaseMultiple is expanded **/
	public int numLines;
	/**
	 * If true than the buttons appears to select cards
	 */
	public boolean usingSortKeys;

	/**
	 * Optional button shown only while the hand is compressed and expansion is enabled; placement
	 * and visibility changes check it for null.
	 */
	private Sprite btnExpandCards;

	public Entity turnWarning;

	/**
	 * Stays 0 unless the constructor receives hasBanner; expand() subtracts it from the free
	 * height only for alignments 4 and 2.
	 */
	private float bannerHeight;
	/**
	 * Coordinate of the first expanded row across the row axis, set per alignment in setAlign;
	 * update() steps each later row from it by lineSpace.
	 */
	private float firstLineY;

	/**
	 * Cards the touch handler may evidence; null means every card is allowed. allowCards adds to
	 * it and allowAll resets it to null.
	 */
	private Deck allowedCards;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Constructor.
	 * 
	 * @param hasBanner
	 *            Si la mano tiene un banner de fondo.
	 * @param BannerHeight
	 *            Altura del banner
	 * @param alignament
	 *            Alineacion de la mano en la mesa (1 = izquierda, 3 =
	 *            derecha, 4 = abajo, otro = arriba)
	 * @param mEngine
	 *            Game Engine
	 * @param selectedKeyZ
	 *            Tecla para comprimir la mano
	 * @param noneKeyZ
	 *            Tecla para deseleccionar todas las cartas
	 * @param btnExpandCards
	 *            Boton para expandir la mano
	 */
	public HandReleaseMultipleExpand(boolean hasBanner, float BannerHeight,
			int alignament, int screenWidth, int screenHeight,
			float cardWidth, float cardHeight,
			Engine mEngine, Sprite selectedKeyZ, Sprite noneKeyZ,
			Sprite btnExpandCards) {
		// Order matters here: the keys and turnWarning must exist before setAlign runs, since
		// setAlign rotates them, while touchArea is still null then, so setAlign skips its
		// touch-area branch and only fixes the geometry used to build the rectangle.
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;

		cards = new Deck(11);
		selectedCards = new Deck(11);

		width = this.screenWidth;
		height = this.cardHeight;

		this.mEngine = mEngine;

		isExpanded = false;
		this.keyDown = selectedKeyZ;
		this.keyNone = noneKeyZ;
		selectedKey = null;

		// Pitch between expanded rows: one card height plus the border scaled by cardScale. With
		// cardHeight 100, cardScale 1 and BACKGROUND_BORDER 5 it is 105.
		lineSpace = this.cardHeight + BACKGROUND_BORDER
				* CardSpriteManager.cardScale;

		usingSortKeys = false;

		this.btnExpandCards = btnExpandCards;

		// startX and startY are still 0 at this point; setAlign moves the warning for alignments 4
		// and 1.
		turnWarning = new Entity(startX, startY + this.cardHeight * 0.75f);
		turnWarning.setVisible(false);
		CardSpriteManager.addEntity(turnWarning);

		if (hasBanner)
			this.bannerHeight = BannerHeight;
		// Must run before touchArea is built, because the rectangle takes startX, startY and width
		// from it.
		setAlign(alignament);
		// The rectangle is one card height plus cardScale * 10 tall and starts BACKGROUND_BORDER *
		// cardScale above startY; its anonymous subclass keeps the per-gesture touch state between
		// events.
		touchArea = new Rectangle(startX, startY - BACKGROUND_BORDER
				* CardSpriteManager.cardScale, width, height
				+ CardSpriteManager.cardScale * 10) {
			// Clock reading at ACTION_DOWN, turned into the gesture's duration at ACTION_UP, which
			// the swipe check limits to 500 ms.
			long timeBetweenDownAndUp;
			long timeBetweenLeftAndRight;
			// Finger positions at ACTION_DOWN and ACTION_UP, compared for the swipe test.
			float x1, y1, x2, y2;
			// Cleared only at ACTION_DOWN and set at ACTION_UP when the movement matches the swipe
			// for the alignment.
			boolean doSlide;

			@Override
			public boolean onAreaTouched(TouchEvent finger, float X, float Y) {
				// With selection disabled every event is swallowed without effect, since the
				// method still returns true.
				if (selectedEnable) {

					// PROTECTS THE TOUCH HANDLING AGAINST EXCEPTIONS
					try {

						switch (finger.getAction()) {
						case TouchEvent.ACTION_DOWN:
							// Forcing the counter to maxEvts makes the fall-through into
							// ACTION_MOVE analyse the press immediately instead of waiting for
							// further moves.
							numEvts = maxEvts;

							x1 = finger.getX();
							y1 = finger.getY();
							timeBetweenDownAndUp = System.currentTimeMillis();
							timeBetweenLeftAndRight = System
									.currentTimeMillis();
							doSlide = false;
							// DOWN ALSO ANALYSES THE TOUCH LIKE A MOVE
						case TouchEvent.ACTION_MOVE:
							// - UPDATE TIME 1 TICK
							numEvts++;
							timeBetweenLeftAndRight += 1;

							// - CARDS TOUCH ANALYSIS
							if (numEvts < maxEvts)
								break;

							// Scanning starts from the last card, so where cards overlap the later
							// one in the deck is picked, and the loop stops at the first hit.
							int i = cards.numCards - 1;

							if (timeBetweenLeftAndRight > 10) {
								// A card counts only if its sprite contains the finger and
								// allowedCards is null or holds it, so disallowed cards are never
								// evidenced or toggled by touch.
								boolean found = false;

								// ANALYSE TOUCH OVER THE CARDS
								for (; i >= 0 && !found; i--)
									if (CardSpriteManager
											.get(cards.get(i))
											.contains(finger.getX(),
													finger.getY())
											&& (allowedCards == null || allowedCards
													.hasCard(cards.get(i)))) {

										// EVIDENCE THE TOUCHED CARD
										if (evidenceCard != cards.get(i)) {

											// DISEVIDENCE THE LAST CARD
											if (evidenceCard != null)

												if (selectedCards
														.indexOf(evidenceCard) >= 0)
													CardSpriteManager.get(
															evidenceCard)
															.setColor(0.83f, 0.75f, 0.43f);
												else
													CardSpriteManager.get(
															evidenceCard)
															.setColor(1.0f, 1.0f, 1.0f);

											// EVIDENCE THE TOUCHED CARD
											if (selectedCards.indexOf(cards
													.get(i)) < 0)
												CardSpriteManager
														.get(cards.get(i))
														.setColor(0.83f, 0.75f, 0.43f);
											else
												CardSpriteManager
														.get(cards.get(i))
														.setColor(1.0f, 1.0f, 1.0f);

											// The colour steps above give the hovered card the
											// inverse of its state, tint when unselected and white
											// when selected, previewing what a release will do,
											// while the previous card gets back its real state
											// colour.
											evidenceCard = cards.get(i);

											// APPLY AND ANIMATE THE EVIDENCED
											// CARD
											update();
											cardsAnimation
													.animate(
															cards,
															false,
															AnimationSpeed.CARD_MOVE[0],
															null);
										}

										// UNSELECT THE TOUCHED KEY
										// ##############################
										if (selectedKey != null) {
											selectedKey.setColor(1.0f, 1.0f, 1.0f);
											selectedKey = null;
										}
										// ##############################

										found = true;
									}

								// IF NONE OF THE CARDS HAS TOUCHED, CHECK IF
								// AT LEAST THE KEY HAS TOUCHED
								// ###############################################################
								if (!found) {

									// UNEVIDENCE LAST EVIDENCED CARD
									// ##############################
									if (evidenceCard != null) {

										// When the finger leaves all cards the last evidenced card
										// is restored to the colour of its real selection state.
										if (selectedCards
												.indexOf(evidenceCard) >= 0)
											CardSpriteManager.get(
													evidenceCard).setColor(0.83f, 0.75f, 0.43f);
										else
											CardSpriteManager.get(
													evidenceCard).setColor(1.0f, 1.0f, 1.0f);

										evidenceCard = null;

										// APPLY AND ANIMATE THE UNEVIDENCED
										// CARD
										update();
										cardsAnimation
												.animate(
														cards,
														false,
														AnimationSpeed.CARD_MOVE[0],
														null);
									}
									// ##############################

									// UNSELECT LAST KEY SELECTED
									// ##############################
									if (selectedKey != null) {
										selectedKey.setColor(1.0f, 1.0f, 1.0f);
										selectedKey = null;
									}
									// ##############################

									// TOUCH ABOVE THE HAND TO EXPAND
									if (!isExpanded) {
										// Y is local to the touch area, so a negative value while
										// compressed means the finger is past the rectangle's top
										// edge in its own rotated frame, which opens the hand.
										if (Y < 0) {
											// MANO COMPRIMIDA (SOLO 1 LINEA)
											expand();
										}
										// TOUCH OVER THE KEYS
									} else {

										// While expanded, a finger over keyDown or keyNone tints
										// that key and records it in selectedKey; the action waits
										// for ACTION_UP.
										if (keyDown.contains(finger.getX(),
												finger.getY())) {
											// CHANGE THE KEY COLOR TO
											// INDICATE WHERE IS THE TOUCH
											if (selectedKey != keyDown) {
												if (selectedKey != null)
													selectedKey.setColor(1.0f, 1.0f, 1.0f);

												selectedKey = keyDown;
												selectedKey.setColor(0.83f, 0.75f, 0.43f);
											}
										} else if (keyNone.contains(
												finger.getX(), finger.getY())) {
											// CHANGE THE KEY COLOR TO
											// INDICATE WHERE IS THE TOUCH
											if (selectedKey != keyNone) {
												if (selectedKey != null)
													selectedKey.setColor(1.0f, 1.0f, 1.0f);

												selectedKey = keyNone;
												selectedKey.setColor(0.83f, 0.75f, 0.43f);
											}
										}
									}
								}
								// ###############################################################
							}

							// Restarting the counter means the next analysis waits for maxEvts
							// further move events.
							numEvts = 0;
							timeBetweenLeftAndRight = System
									.currentTimeMillis();
							break;
						// IF THE TOUCHED IN A CARD MUST TOGGLES
						// BETWEEN SELECTED AND DESELECTED
						case TouchEvent.ACTION_UP:
							// Release: a quick swipe compresses an expanded hand; otherwise the
							// evidenced card toggles or the selected key acts.
							x2 = finger.getX();
							y2 = finger.getY();
							timeBetweenDownAndUp = System
									.currentTimeMillis()
									- timeBetweenDownAndUp;

							// ANALYSE SLIDE
							if (isExpanded) {

								// SLIDE DOWN FOR BOTTOM ALIGNMENT
								if (align == 4) {
									// Each swipe needs travel over 20% of screenWidth along its
									// axis and less than that across it; with screenWidth 480 that
									// is more than 96 pixels along and under 96 across.
									if (y2 - y1 > screenWidth * 0.2f
											&& Math.abs(x2 - x1) < screenWidth * 0.2f)
										doSlide = true;
									// SLIDE LEFT FOR LEFT ALIGNMENT
								} else if (align == 1) {
									if (x1 - x2 > screenWidth * 0.2f
											&& Math.abs(y2 - y1) < screenWidth * 0.2f)
										doSlide = true;
									// SLIDE RIGHT FOR THE OTHER ALIGNMENTS
								} else if (x2 - x1 > screenWidth * 0.2f
										&& Math.abs(y2 - y1) < screenWidth * 0.2f) {
									doSlide = true;
								}

								// The swipe must also end within 500 ms of ACTION_DOWN.
								if (doSlide && timeBetweenDownAndUp < 500) {
									// DESEVIDENCE
									if (evidenceCard != null) {
										if (selectedCards.indexOf(evidenceCard) >= 0)
											CardSpriteManager.get(evidenceCard)
													.setColor(0.83f, 0.75f, 0.43f);
										else
											CardSpriteManager.get(evidenceCard)
													.setColor(1.0f, 1.0f, 1.0f);

										evidenceCard = null;

										// APPLY AND ANIMATE THE DESEVIDENCED CARD
										update();
										cardsAnimation.animate(
												cards,
												false,
												AnimationSpeed.CARD_MOVE[0],
												null);
									}

									// DESELECT LAST SELECTED KEY
									if (selectedKey != null) {
										selectedKey.setColor(1.0f, 1.0f, 1.0f);
										selectedKey = null;
									}
									// compress & update
									compress();
									// APPLY AND ANIMATE THE DESEVIDENCED CARD
									update();
									cardsAnimation
											.animate(
													cards,
													false,
													AnimationSpeed.CARD_MOVE[0],
													null);

									// Leaving the switch here skips the selection toggle, so a
									// swipe never selects the card it started on.
									break;
								}
							}

							// IF TOUCHED A CARD -> TOGGLES ITS SELECTION
							if (evidenceCard != null) {

								// ALREADY EXISTS, THEN REMOVES FROM SELECTED
								// CARDS
								if (selectedCards.indexOf(evidenceCard) >= 0) {
									// Selection is a toggle: an already selected card leaves
									// selectedCards and turns white, any other is appended and
									// tinted.
									selectedCards.remove(evidenceCard);
									CardSpriteManager.get(evidenceCard)
											.setColor(1.0f, 1.0f, 1.0f);

									// NOT EXISTS, THEN ADD TO SELECTED CARDS
								} else {
									selectedCards.addBottom(evidenceCard);
									CardSpriteManager.get(evidenceCard)
											.setColor(0.83f, 0.75f, 0.43f);
								}

								evidenceCard = null;

								// IF TOUCHED A KEY, THEN PERFORM ITS ACTION
							} else if (selectedKey != null) {

								// COMPRESS KEY?
								if (selectedKey == keyDown) {
									// keyDown only compresses; the cards are laid out and animated
									// by the shared update and animate calls below.
									compress();

									// DESELECT KEY?
								} else if (selectedKey == keyNone) {
									// UNSELECTS ALL CARDS
									deselectAll();
								}

								// UNSELECT THE SELECTED KEY
								selectedKey.setColor(1.0f, 1.0f, 1.0f);
								selectedKey = null;
							}

							// APPLY AND ANIMATE THE SELECTED FOR UNSELECTED
							// CARD
							update();
							// Runs after every release, even when nothing changed, so the card
							// targets always match numLines and isExpanded.
							cardsAnimation.animate(
									cards,
									false,
									AnimationSpeed.CARD_MOVE[0],
									null);
							break;
						}
					} catch (Exception e) {
						// Any exception in the handler is printed and the event is still reported
						// as handled.
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		// Keys start hidden; expand() shows them.
		this.keyDown.setVisible(false);
		this.keyNone.setVisible(false);
		CardSpriteManager.addEntity(this.keyDown);
		CardSpriteManager.addEntity(this.keyNone);

		// Top-left scale and rotation centres make the box grow and rotate from its corner,
		// matching how expand() moves it by rectH while stretching it.
		touchArea.setVisible(false);
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		CardSpriteManager.addEntity(touchArea);
		// Starts with the unhighlighted dark background, which also hides the turn warning.
		highlightBackground(false);

		// Called last because it does nothing while touchArea is still null.
		updateBtnExpandedCards();

	}

	/**
	 * Constructor.
	 * 
	 * @param alignament
	 *            Alineacion de la mano en la mesa (1 = izquierda, 3 =
	 *            derecha, 4 = abajo, otro = arriba)
	 * @param mEngine
	 *            Game Engine
	 * @param selectedKeyZ
	 *            Tecla para comprimir la mano
	 * @param noneKeyZ
	 *            Tecla para deseleccionar todas las cartas
	 */
	public HandReleaseMultipleExpand(int alignament, int screenWidth,
			int screenHeight, float cardWidth, float cardHeight,
			Engine mEngine, Sprite selectedKeyZ, Sprite noneKeyZ) {
		// Short form: no banner and no expand button.
		this(false, 0, alignament, screenWidth, screenHeight, cardWidth,
				cardHeight, mEngine, selectedKeyZ, noneKeyZ, null);
	}

	/**
	 * Same mapping of sortType to Deck sorts as sort(), but for any deck; add() uses it on a
	 * temporary copy to find where new cards belong. Values outside 1 to 10 leave the order
	 * unchanged.
	 */
	private void sort(Deck cardsZ) {
		switch (sortType) {
		case 1:
			cardsZ.sortByRank(true);
			break;

		case 2:
			cardsZ.sortByRank(false);
			break;

		case 3:
			cardsZ.sortByPoints(true);
			break;

		case 4:
			cardsZ.sortByPoints(false);
			break;

		case 5:
			cardsZ.sortByValue(true);
			break;

		case 6:
			cardsZ.sortByValue(false);
			break;

		case 7:
			cardsZ.sortByPointsSuit(true);
			break;

		case 8:
			cardsZ.sortByPointsSuit(false);
			break;

		case 9:
			cardsZ.sortByValueSuit(true);
			break;

		case 10:
			cardsZ.sortByValueSuit(false);
			break;
		}
	}

	/**
	 * Expands the HandRelease to show all cards in multiple lines.
	 */
	public void expand() {

		// With expansion disabled the call returns before any state changes, so isExpanded stays
		// false.
		if (!expandEnabled)
			return;

		// maxLines is how many full lines fit above the compressed row. numLines is then ceil(cards /
		// cardsPerLine) clamped to that. Example: 11 cards and cardsPerLine 8 give ceil(1.375) = 2
		// lines. An empty hand gives 0, which update() raises to 1.
		int maxLines;

		// Bottom alignment with screenHeight 800, cardHeight 100, cardScale 1, no banner and no
		// margin gives (800 - 78) / 105 = 6.87, so maxLines is 6; alignments 4 and 2 use the
		// height, the others the width.
		try {
			// Clears the tint but passes false so isHighlighted is kept for compress() to restore.
			highlightBackground(false, false);

			// CALCULATE MAX NUMBER OF LINES
			maxLines = (int) (((align == 4 || align == 2 ? screenHeight
					- cardHeight * 0.78 - bannerHeight - marginBottom
					: screenWidth - cardHeight * 0.78 - marginBottom) / (cardHeight + BACKGROUND_BORDER
					* CardSpriteManager.cardScale)));

			// CALCULATE NUM OF LINES NEED TO PUT ALL CARDS
			numLines = (int) Math.ceil(cards.numCards / (float) cardsPerLine);

			// ADJUST THE NUMBER OF MAX LINES
			if (numLines > maxLines)
				numLines = maxLines;

			// Height the box gains: one row pitch per row past the first plus 0.78 of a card and
			// the border. With numLines 2, cardHeight 100, cardScale 1, BACKGROUND_BORDER 5 and no
			// margin: 105 + 78 + 5 = 188.
			float rectH = ((numLines - 1) * (cardHeight + BACKGROUND_BORDER
					* CardSpriteManager.cardScale))
					+ (cardHeight * 0.78f + BACKGROUND_BORDER + marginBottom
							* CardSpriteManager.cardScale);

			// Y scale that stretches the box by rectH; a 110-high touch area and rectH 188 give
			// 298 / 110, about 2.71.
			float scale = (touchArea.getHeight() + rectH)
					/ touchArea.getHeight();

			// BORDER SPACES
			float spaceBorder = BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// SPACE AROUND THE KEYS
			float spaceKeys = (width - spaceBorder * 2 - keyDown
					.getWidthScaled()) / 4;

			// COMPENSATION
			float addY = 0;
			// With a margin scale factor under 1 the expanded box is raised by height * factor;
			// factor 0.5 and height 100 give addY = startY - 50.
			if (marginBottonScaleFactor < 1)
				addY = startY - height * marginBottonScaleFactor;
			else
				addY = startY;

			// ALREADY EXPANDED: PLACE EVERYTHING WITHOUT ANIMATION
			if (isExpanded) {

				// Already expanded, as when setAlign re-runs expand(): modifiers are dropped and
				// everything is placed at its end position at once, without the callback, update()
				// or card animation.
				touchArea.clearEntityModifiers();
				if (icon != null)
					icon.clearEntityModifiers();
				if (timeOutBkg != null)
					timeOutBkg.clearEntityModifiers();

				switch (align) {
				case 1:
					// Left alignment: the keys share one x just inside the 0.78-card strip, with
					// keyDown at the far end of the height and keyNone at the top border.
					keyDown.setPosition((cardHeight * 0.78f - keyDown
							.getHeightScaled()) * 0.4f
							+ keyDown.getHeightScaled(),
							spaceKeys * 4 + spaceBorder);

					keyNone.setPosition((cardHeight * 0.78f - keyDown
							.getHeightScaled()) * 0.4f
							+ keyDown.getHeightScaled(), spaceBorder);

					touchArea.setPosition(startX + rectH, startY);
					touchArea.setScaleY(scale);
					if (icon != null)
						icon.setPosition(startX + rectH, icon.getY());
					if (timeOutBkg != null)
						timeOutBkg.setPosition(startX + rectH, startY);
					break;
				case 3:
					keyDown.setPosition(screenWidth
							- (keyDown.getHeightScaled() * 0.6f - keyDown
									.getHeightScaled())
							* 0.78f
							- keyDown.getHeightScaled()
							- keyDown.getHeightScaled() / 2,
							(cardHeight * 0.78f - keyDown.getWidthScaled())
									* 0.4f + keyDown.getWidthScaled());

					keyNone.setPosition(keyDown.getX(),
							screenHeight - keyNone.getWidthScaled() * 0.08f);

					touchArea.setPosition(startX - rectH, startY);
					touchArea.setScaleY(scale);
					if (icon != null)
						icon.setPosition(startX - rectH, icon.getY());
					if (timeOutBkg != null)
						timeOutBkg.setPosition(startX - rectH, startY);
					break;
				case 4:
					// spaceKeys * 4 + spaceBorder equals width - spaceBorder - the key width, so
					// keyDown sits against the right border and keyNone against the left.
					keyDown.setPosition(spaceKeys * 4 + spaceBorder,
							screenHeight
									- (keyDown.getHeightScaled() * 0.4f - keyDown
											.getHeightScaled())
									* 0.78f
									- marginBottom - keyDown.getHeightScaled()
									- keyDown.getHeightScaled() / 2);

					keyNone.setPosition(spaceBorder,
							screenHeight
									- (keyDown.getHeightScaled() * 0.4f - keyDown
											.getHeightScaled())
									* 0.78f
									- marginBottom - keyDown.getHeightScaled()
									- keyDown.getHeightScaled() / 2);

					touchArea.setPosition(startX, addY - rectH);
					touchArea.setScaleY(scale);
					if (icon != null)
						icon.setPosition(icon.getX(), addY - rectH);
					if (timeOutBkg != null)
						timeOutBkg.setPosition(startX, addY - rectH);
					break;
				}

				keyDown.setVisible(true);
				keyNone.setVisible(true);

				// Each entity is passed to setTop in turn, box first, then keys, cards, icon,
				// warning and timeout bar last.
				CardSpriteManager.setTop(this.touchArea);

				CardSpriteManager.setTop(this.keyDown);
				CardSpriteManager.setTop(this.keyNone);

				for (int i = 0; i < cards.numCards; i++)
					CardSpriteManager.setTop(cards.get(i));

				if (icon != null)
					CardSpriteManager.setTop(icon);
				CardSpriteManager.setTop(turnWarning);
				if (timeOutBkg != null)
					CardSpriteManager.setTop(timeOutBkg);

				return;
			}

			// The callback fires while isExpanded is still false and before any modifier is
			// registered.
			if (expandCallBack != null)
				expandCallBack.onExpand();

			// MARKS THAT THIS HAND IS EXPANDED
			isExpanded = true;

			// CLEAR PREVIOUS ANIMATION OF THE TOUCH AREA AND ICON SPRITES
			// ######################################################
			touchArea.clearEntityModifiers();
			if (icon != null)
				icon.clearEntityModifiers();
			if (timeOutBkg != null)
				timeOutBkg.clearEntityModifiers();
			// ######################################################

			switch (align) {
			case 1:

				// PLACE KEYS
				// ##################################################
				keyDown.setPosition((cardHeight * 0.78f - keyDown
						.getHeightScaled()) * 0.4f
						+ keyDown.getHeightScaled(),
						spaceKeys * 4 + spaceBorder);

				keyNone.setPosition((cardHeight * 0.78f - keyDown
						.getHeightScaled()) * 0.4f
						+ keyDown.getHeightScaled(), spaceBorder);
				// ##################################################

				// ANIMATE TOUCH AREA AND ICON
				touchArea.registerEntityModifier(new MoveModifier(
						AnimationSpeed.CARD_MOVE[0],
						touchArea.getX(), startX + rectH, touchArea.getY(),
						touchArea.getY(),
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> arg0, IEntity arg1) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> arg0, IEntity arg1) {
								// Keys become visible only when the box's slide finishes.
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						},
						EaseQuadOut.getInstance()));

				// SCALE THE RECTANGLE TO LOOK LIKE A BOX CONTAINING THE
				// CARDS
				touchArea
						.registerEntityModifier(new ScaleModifier(
								AnimationSpeed.CARD_MOVE[0],
								1, 1, 1, scale, EaseQuadOut.getInstance()));
				// The icon moves by rectH from wherever it is now, while the box and bar move to
				// startX + rectH absolutely.
				if (icon != null)
					icon.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							icon.getX(), icon.getX() + rectH, icon.getY(), icon
									.getY(), EaseQuadOut.getInstance()));
				if (timeOutBkg != null)
					timeOutBkg.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							timeOutBkg.getX(), startX + rectH, timeOutBkg
									.getY(), timeOutBkg.getY(),
							EaseQuadOut.getInstance()));

				break;
			case 3:

				// PLACE KEYS
				// ##################################################
				keyDown.setPosition(screenWidth
						- (keyDown.getHeightScaled() * 0.6f - keyDown
								.getHeightScaled())
						* 0.78f
						- keyDown.getHeightScaled()
						- keyDown.getHeightScaled() / 2,
						(cardHeight * 0.78f - keyDown.getWidthScaled())
								* 0.4f + keyDown.getWidthScaled());

				keyNone.setPosition(
						keyDown.getX(),
						screenHeight - keyNone.getWidthScaled() * 0.08f);
				// ##################################################

				// ANIMATE TOUCH AREA AND ICON
				touchArea.registerEntityModifier(new MoveModifier(
						AnimationSpeed.CARD_MOVE[0],
						touchArea.getX(), startX - rectH, touchArea.getY(),
						touchArea.getY(),
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> arg0, IEntity arg1) {

							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> arg0, IEntity arg1) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						},
						EaseQuadOut.getInstance()));

				// SCALE THE RECTANGLE TO LOOK LIKE A BOX CONTAINING THE
				// CARDS
				touchArea
						.registerEntityModifier(new ScaleModifier(
								AnimationSpeed.CARD_MOVE[0],
								1, 1, 1, scale, EaseQuadOut.getInstance()));
				if (icon != null)
					icon.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							icon.getX(), icon.getX() - rectH, icon.getY(),
							icon.getY(), EaseQuadOut.getInstance()));
				if (timeOutBkg != null)
					timeOutBkg.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							timeOutBkg.getX(), startX - rectH, timeOutBkg
									.getY(), timeOutBkg.getY(),
							EaseQuadOut.getInstance()));

				break;
			case 4:

				// PLACE KEYS
				// ##################################################
				keyDown.setPosition(spaceKeys * 4 + spaceBorder,
						screenHeight
								- (keyDown.getHeightScaled() * 0.4f - keyDown
										.getHeightScaled())
								* 0.78f
								- marginBottom - keyDown.getHeightScaled()
								- keyDown.getHeightScaled() / 2);

				keyNone.setPosition(spaceBorder,
						screenHeight
								- (keyDown.getHeightScaled() * 0.4f - keyDown
										.getHeightScaled())
								* 0.78f
								- marginBottom - keyDown.getHeightScaled()
								- keyDown.getHeightScaled() / 2);
				// ##################################################

				// ANIMATE TOUCH AREA AND ICON
				touchArea.registerEntityModifier(new MoveModifier(
						AnimationSpeed.CARD_MOVE[0],
						touchArea.getX(), touchArea.getX(),
						touchArea.getY(), addY - rectH,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> arg0, IEntity arg1) {

							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> arg0, IEntity arg1) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						},
						EaseQuadOut.getInstance()));

				// SCALE THE RECTANGLE TO LOOK LIKE A BOX CONTAINING THE
				// CARDS
				touchArea
						.registerEntityModifier(new ScaleModifier(
								AnimationSpeed.CARD_MOVE[0],
								1, 1, 1, scale, EaseQuadOut.getInstance()));
				if (icon != null)
					icon.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							icon.getX(), icon.getX(), icon.getY(), addY
									- rectH, EaseQuadOut.getInstance()));
				if (timeOutBkg != null) {
					timeOutBkg.clearEntityModifiers();
					timeOutBkg.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							timeOutBkg.getX(), startX, timeOutBkg.getY(),
							addY - rectH, EaseQuadOut.getInstance()));
				}

				break;
			}

			CardSpriteManager.setTop(this.touchArea);

			CardSpriteManager.setTop(this.keyDown);
			CardSpriteManager.setTop(this.keyNone);

			for (int i = 0; i < cards.numCards; i++)
				CardSpriteManager.setTop(cards.get(i));

			if (icon != null)
				CardSpriteManager.setTop(icon);
			CardSpriteManager.setTop(turnWarning);
			if (timeOutBkg != null)
				CardSpriteManager.setTop(timeOutBkg);

			// Cards are laid out for the new numLines and animated; here the hand itself is passed
			// to animate, where the touch handler passes the deck.
			update();
			cardsAnimation.animate(this, false,
					AnimationSpeed.CARD_MOVE[0], null);

			// Hides the expand button now that the hand is open.
			setBtnExpandedCardsVisibility();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compresses the HandRelease into a one line representation of the cards.
	 */
	public void compress() {

		// Compressing a compressed hand does nothing, not even the callback. compress() does not
		// lay out the cards itself; the touch handler follows it with update() and animate.
		if (!isExpanded)
			return;

		try {

			// MARKS THAT THIS HAND IS COMPRESSED
			isExpanded = false;
			// numLines falls back to 1; expand() recomputes it every time.
			numLines = 1;

			keyDown.setVisible(false);
			keyNone.setVisible(false);

			// CLEAR PREVIOUS ANIMATION OF THE TOUCH AREA AND ICON SPRITES
			touchArea.clearEntityModifiers();

			if (icon != null)
				icon.clearEntityModifiers();
			if (timeOutBkg != null)
				timeOutBkg.clearEntityModifiers();

			// Alignments 1, 3 and 4 each have a case here; any other value leaves the box, icon
			// and bar where they are.
			switch (align) {
			case 1:

				// ANIMATE TOUCH AREA ICON AND TIMEOUT
				touchArea.registerEntityModifier(new MoveModifier(
						AnimationSpeed.CARD_MOVE[0],
						touchArea.getX(), startX + BACKGROUND_BORDER
								* CardSpriteManager.cardScale, touchArea.getY(),
						touchArea.getY(), EaseQuadOut.getInstance()));

				if (icon != null)
					icon.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							icon.getX(), startX, icon.getY(), icon.getY(),
							EaseQuadOut.getInstance()));
				if (timeOutBkg != null)
					timeOutBkg.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							timeOutBkg.getX(), startX
									+ BACKGROUND_BORDER
									* CardSpriteManager.cardScale + 1,
							timeOutBkg.getY(), timeOutBkg.getY(),
							EaseQuadOut.getInstance()));

				break;
			case 3:

				// ANIMATE TOUCH AREA ICON AND TIMEOUT
				touchArea.registerEntityModifier(new MoveModifier(
						AnimationSpeed.CARD_MOVE[0],
						touchArea.getX(), startX - BACKGROUND_BORDER
								* CardSpriteManager.cardScale, touchArea.getY(),
						touchArea.getY(), EaseQuadOut.getInstance()));

				if (icon != null)
					icon.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							icon.getX(), startX, icon.getY(), icon.getY(),
							EaseQuadOut.getInstance()));
				if (timeOutBkg != null)
					timeOutBkg.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							timeOutBkg.getX(), startX
									- BACKGROUND_BORDER
									* CardSpriteManager.cardScale - 1,
							timeOutBkg.getY(), timeOutBkg.getY(),
							EaseQuadOut.getInstance()));

				break;
			case 4:

				// ANIMATE TOUCH AREA ICON AND TIMEOUT
				touchArea.registerEntityModifier(new MoveModifier(
						AnimationSpeed.CARD_MOVE[0],
						touchArea.getX(), touchArea.getX(), touchArea.getY(),
						startY - BACKGROUND_BORDER
								* CardSpriteManager.cardScale, EaseQuadOut
								.getInstance()));

				if (icon != null)
					icon.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							icon.getX(), icon.getX(), icon.getY(), startY,
							EaseQuadOut.getInstance()));
				if (timeOutBkg != null)
					timeOutBkg.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0],
							timeOutBkg.getX(), startX,
							timeOutBkg.getY(),
							startY - BACKGROUND_BORDER
									* CardSpriteManager.cardScale - 1,
							EaseQuadOut.getInstance()));

				break;
			}

			// SET HIGHLIGHT BACKGROUND STATE
			highlightBackground(isHighlighted);

			// Runs after the saved highlight above is reapplied; highlightBackground(boolean) also
			// shows or hides the turn warning.
			setBtnExpandedCardsVisibility();

			// onCompress comes after the animations are registered and isExpanded is false.
			if (expandCallBack != null)
				expandCallBack.onCompress();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects all cards.
	 */
	public void selectAll() {

		// APPLY ON ALL CARDS INSIDE THE HAND
		cards.startLoop();
		// Cards already selected are skipped, so selectedCards gets no duplicates and keeps the
		// order of earlier selections.
		while (cards.next()) {
			// ADD THE CARD TO THE SELECTED LIST
			if (selectedCards.indexOf(cards.card) < 0) {
				selectedCards.addBottom(cards.card);
				CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
			}
		}
	}

	/**
	 * Places the expand button beside the touch area for alignments 1, 3 and 4 and hides it for
	 * any other; it does nothing until both the button and touchArea exist.
	 */
	private void updateBtnExpandedCards() {
		if (btnExpandCards != null && this.touchArea != null) {

			switch (align) {

			case 3:
				btnExpandCards.setPosition(startX - btnExpandCards.getHeightScaled() - BACKGROUND_BORDER
								* CardSpriteManager.cardScale, btnExpandCards.getWidthScaled());
				break;
			case 1:
				btnExpandCards.setPosition(startX + btnExpandCards.getHeightScaled() + BACKGROUND_BORDER
								* CardSpriteManager.cardScale, screenHeight
								- btnExpandCards.getWidthScaled());
				break;
			case 4:
				btnExpandCards.setPosition(screenWidth
						- btnExpandCards.getWidthScaled(), this.startY
						- btnExpandCards.getHeightScaled() - BACKGROUND_BORDER 
						* CardSpriteManager.cardScale);
				break;
			default:
				btnExpandCards.setVisible(false);
			}
			this.btnExpandCards.setRotation(rotation);

		}
	}

	/**
	 * Visible exactly when the hand is compressed and expandEnabled is true.
	 */
	private void setBtnExpandedCardsVisibility() {
		if (btnExpandCards != null) {
			
			if (!this.isExpanded && this.expandEnabled) {
				btnExpandCards.setVisible(true);
			} else {
				btnExpandCards.setVisible(false);
			}
		}
	}

	// IPlayerHand
	// ################################################################################################################

	@Override
	public void reset() {

		// Deselecting first sets the tinted sprites back to white while selectedCards still lists
		// them; the deck is then emptied and the highlight, icon and background turned off.
		deselectAll();
		cards.reset();
		highlightBackground(false);
		showIcon(false);
		showBackground(false, true);
	}

	@Override
	public void add(Card newCard) {

		if (newCard == null)
			return;

		// Keeps the hand in sort order without resorting it: a copy with the new card is sorted
		// and the card is inserted into cards at the index it took in the copy. With sortType 0
		// the copy stays unsorted, so the index is the end.
		Deck tempCards = cards.clone();

		tempCards.addBottom(newCard);

		sort(tempCards);

		cards.addAt(newCard, tempCards.indexOf(newCard));
	}

	@Override
	public void add(final Deck newCards) {

		// Null entries of newCards are skipped.
		Deck tempCards = cards.clone();

		// TEMP JOINS THIS HAND CARD WITH NEW ONES
		newCards.startLoop();
		while (newCards.next())
			if (newCards.card != null)
				tempCards.addBottom(newCards.card);

		// SORT TEMP ACCORDING SORT TYPE OF HAND
		sort(tempCards);

		// UPDATE THIS HAND ACCORDING THE TEMP JOINED AND SORTED
		tempCards.startLoop();
		// Walking the sorted copy from the front inserts the new cards in ascending index order,
		// so each index already counts the new cards placed before it: hand A,C plus B,D sorts to
		// A,B,C,D, B goes in at 1, then D at 3.
		while (tempCards.next())
			if (newCards.indexOf(tempCards.card) >= 0)
				cards.addAt(tempCards.card, tempCards.indexOf(tempCards.card));
	}

	@Override
	public Card get(int pos) {
		return cards.get(pos);
	}

	@Override
	public Deck getCards() {
		// Returns the field itself, so changes made by the caller act on the hand.
		return cards;
	}

	@Override
	public Deck getSelectedCards() {
		return selectedCards.clone();
	}

	@Override
	public int getNumCards() {
		return cards.numCards;
	}

	@Override
	public void remove(Card rem) {
		// Only selected cards carry the tint, so only they are reset to white.
		if (selectedCards.indexOf(rem) >= 0)
			CardSpriteManager.get(rem).setColor(1.0f, 1.0f, 1.0f);
		selectedCards.remove(rem);
		cards.remove(rem);
	}

	@Override
	public void remove(Deck rems) {
		rems.startLoop();
		while (rems.next()) {
			if (selectedCards.indexOf(rems.card) >= 0)
				CardSpriteManager.get(rems.card).setColor(1.0f, 1.0f, 1.0f);
			selectedCards.remove(rems.card);
			cards.remove(rems.card);
		}
	}

	@Override
	public Deck removeAll() {

		// The copy is taken before reset() empties the deck, so the caller gets the cards the hand
		// held.
		Deck tempCards = cards.clone();

		reset();

		return tempCards;
	}

	@Override
	public Deck removeSelectedCards() {

		// The copy is the return value; the originals are then removed from both decks and the
		// selection cleared.
		Deck tempCards = selectedCards.clone();

		remove(selectedCards);
		selectedCards.reset();

		return tempCards;
	}

	@Override
	public void deselectAll() {

		// Colours are restored before the deck is reset, since afterwards there is nothing left to
		// loop over.
		selectedCards.startLoop();
		while (selectedCards.next())
			CardSpriteManager.get(selectedCards.card).setColor(1.0f, 1.0f, 1.0f);

		selectedCards.reset();
	}

	@Override
	public void update() {

		// update() only writes toX, toY and toRot on each card; in this class it is followed by
		// cardsAnimation.animate to move the sprites.
		int i = 0;

		// IF HAND IS EXPANDED THAN ANIMATE CARDS POSITIONS FROM ACTUAL POSITION
		// OF THE CARDS TO NEW POSITIONS ON MULTIPLE LINES
		if (isExpanded) {

			// An empty hand reaches here with numLines 0 from expand(); raising it to 1 avoids
			// dividing by zero below.
			if (numLines <= 0)
				numLines = 1;

			// NUMBER OF CARDS ON EACH OF THE OTHER LINES
			int maxLineX = cards.numCards / numLines;

			// NUM OF CARDS AT THE FIRST LINE (TAKES THE CARDS LEFT OVER)
			int line1NumCards;
			// The first row takes the leftover cards: 11 cards on 2 lines give maxLineX 5 and a
			// first row of 1 + 5 = 6.
			if ((cards.numCards % numLines) != 0) {
				line1NumCards = cards.numCards % numLines + maxLineX;

				// If that first row would exceed cardsPerLine, every other row takes one more card
				// and the first gets what is left: 17 cards, 2 lines and cardsPerLine 8 give
				// maxLineX 8 and a first row of 9, then maxLineX 9 and a first row of 17 - 9 = 8.
				if (line1NumCards > cardsPerLine) {
					line1NumCards = cards.numCards
							- ((numLines - 1) * (++maxLineX));
				}
			} else {
				line1NumCards = maxLineX;
			}

			float spacingAux = 0;
			float spacing2 = 0;

			// CALCULATES THE CARDS SPACES
			if (line1NumCards > cardsPerLine) {
				// A row wider than cardsPerLine overlaps: inset by the border, the step spreads
				// the rest evenly. Width 480, border 5, cardWidth 60 and 10 cards give (480 - 10 -
				// 60) / 9, about 45.6.
				spacingAux = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spacing2 = (touchArea.getWidth() - spacingAux * 2 - cardWidth)
						/ (line1NumCards - 1);

			} else {
				// A row that fits leaves equal gaps at both ends and between cards: 6 cards of 60
				// in 480 give gaps of 120 / 7, about 17.1, and a step of about 77.1.
				spacingAux = (touchArea.getWidth() - line1NumCards * cardWidth)
						/ (line1NumCards + 1);
				spacing2 = spacingAux + cardWidth;
			}

			// Same two spacing rules for the rows after the first, which hold maxLineX cards each.
			float useSpacing2 = 0;
			float spacing = 0;

			// CALCULATES THE CARDS SPACES
			if (maxLineX > cardsPerLine) {
				spacing = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				useSpacing2 = (touchArea.getWidth() - spacing * 2 - cardWidth)
						/ (maxLineX - 1);

			} else {
				spacing = (touchArea.getWidth() - maxLineX * cardWidth)
						/ (maxLineX + 1);
				useSpacing2 = spacing + cardWidth;
			}

			cards.startLoop();

			// ANIMATE CARDS ACCORDING ALIGNMENTS
			if (align != 4 && align != 1) {
				// For alignments other than 4 and 1, every row runs up from screenHeight along y,
				// and the first row sits at x = firstLineY while later rows step lineSpace toward
				// smaller x.
				while (cards.next()) {

					// CALCULATES THE X AND Y FROM A CARD
					if (i < line1NumCards) {
						cards.card.toX = firstLineY;
						cards.card.toY = screenHeight - (i		% line1NumCards * spacing2 + spacingAux);
					} else {
						cards.card.toX = firstLineY - (((i - line1NumCards)		/ maxLineX) + 1) * lineSpace;
						cards.card.toY = screenHeight - ((i - line1NumCards)	% maxLineX * useSpacing2 + spacing);
					}

					// CURRENT ROTATION LEADS TO END ROTATION
					cards.card.toRot = rotation;
					i++;
				}

				// CALCULATES THE X AND Y FROM A CARD
			} else {
				// Bottom and left: dirX and dirY pick the axis. Bottom rows run along x at y =
				// firstLineY, each later row lineSpace higher; left rows run down y from 0, each
				// later row lineSpace right of firstLineY.
				while (cards.next()) {
					if (i < line1NumCards) {
						cards.card.toX = dirX * (startX + spacingAux + (i % line1NumCards * spacing2)) + dirY * firstLineY;
						cards.card.toY = dirX * firstLineY + dirY * (i % line1NumCards * spacing2 + spacingAux);
					} else {
						// For cards past the first row the row is (i - line1NumCards) / maxLineX +
						// 1 and the slot (i - line1NumCards) % maxLineX; with line1NumCards 6 and
						// maxLineX 5, card 8 is in row 1 at slot 2.
						cards.card.toX = dirX * (startX + spacing + ((i - line1NumCards) % maxLineX * useSpacing2)) + dirY * (firstLineY + ((((i - line1NumCards) / maxLineX) + 1) * lineSpace));
						cards.card.toY = dirX * (firstLineY - ((((i - line1NumCards) / maxLineX) + 1) * lineSpace)) + dirY * (spacing + ((i - line1NumCards) % maxLineX * useSpacing2));
					}

					// CURRENT ROTATION LEADS TO END ROTATION
					cards.card.toRot = rotation;
					i++;
				}
			}
			// IF THE HAND IS NOT EXPANDED THAN PLACES THE CARDS IN ONE LINE
			// ALONG THE HAND WIDTH
		} else if (cards.numCards > cardsPerLine) {

			// Compressed with more cards than fit: the row overlaps, inset by the border at both
			// ends.
			float spacing = BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// A bottom hand 480 wide with cardWidth 60, border 5 and 12 cards gets a step of (480
			// - 10 - 60) / 11, about 37.3, so card k starts 5 + k * 37.3 from startX.
			float useSpacing = (width - spacing * 2 - cardWidth)
					/ (cards.numCards - 1);

			cards.startLoop();

			while (cards.next()) {
				// CALCULATES THE X AND Y FROM A CARD
				if (cards.card != null) {
					cards.card.toX = startX + dirX * (i % cards.numCards * useSpacing + spacing);
					cards.card.toY = startY + dirY * (i % cards.numCards * useSpacing + spacing);

					cards.card.toRot = rotation;
				}

				// ACCUMULATE THE INDEX
				i++;
			}
		} else {

			// Cards that fit get equal gaps: 4 cards of 60 in 480 give gaps of 240 / 5 = 48, so
			// card k starts 48 + k * 108 from the origin along dirX or dirY. An empty hand skips
			// the loop.
			float spacing = (width - cardWidth * cards.numCards)
					/ (cards.numCards + 1);

			cards.startLoop();

			while (cards.next()) {
				// CALCULATES THE X AND Y FROM A CARD
				cards.card.toX = startX + dirX * ((i % cards.numCards + 1)
						* spacing + (i % cards.numCards) * cardWidth);
				cards.card.toY = startY + dirY * ((i % cards.numCards + 1)
						* spacing + (i % cards.numCards) * cardWidth);

				cards.card.toRot = rotation;

				// ACCUMULATE THE INDEX
				i++;
			}
		}
	}

	@Override
	public void sortBy(int sortType) {

		// Accepts 1 to 10; anything else stores 0, for which sort() leaves the order as it is.
		// Only the deck order changes; positions follow at the next update().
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
			this.sortType = sortType;
			break;
		default:
			this.sortType = 0;
			break;
		}

		sort();
	}

	@Override
	public void sort() {

		switch (sortType) {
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

	@Override
	public void setAlign(int align) {

		// Recomputes every layout field and, once touchArea exists, moves or re-expands the
		// visible parts; showIcon and the margin setters call it again for that reason.
		this.align = align;

		// Cleared for every alignment and set again only for bottom alignment with
		// marginBottonAllowed.
		marginBottom = 0;

		// HAND ALIGN
		switch (align) {
		case 4:
			
			startX = 0;
			// With screenHeight 800, height 100, factor 1, cardScale 1 and BACKGROUND_BORDER 5,
			// startY is 695.
			startY = screenHeight - height * marginBottonScaleFactor - BACKGROUND_BORDER
					* CardSpriteManager.cardScale;
			rotation = 0;
			width = screenWidth;
			dirX = 1;
			dirY = 0;

			cardsPerLine = (int) (width / cardWidth);

			if (marginBottonAllowed)
				marginBottom = cardHeight * marginBottonFactor;

			// The same numbers give firstLineY = 800 - 170 - 5 = 625 when the margin is off.
			firstLineY = screenHeight - cardHeight * 1.7f - BACKGROUND_BORDER
					* CardSpriteManager.cardScale
					- marginBottom;

			// if reference to the hands were already created
			if (touchArea != null) {

				// if an icon of the hand is already added
				if (icon != null) {
					icon.clearEntityModifiers();

					icon.setPosition(screenWidth - icon.getWidthScaled(), startY);
				}

				touchArea.setWidth(width);
				touchArea.setRotation(rotation);

				// An expanded hand is re-expanded, which takes expand()'s already-expanded branch
				// and snaps the box, keys, icon and bar to the new geometry.
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);

					touchArea.clearEntityModifiers();

					touchArea.setPosition(startX, startY - BACKGROUND_BORDER
							* CardSpriteManager.cardScale);
				}
			}

			turnWarning.setPosition(startX, startY + cardHeight * 0.75f);

			if (turnWarningText != null)
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f,
								0);

			// if a timeOut of the hand is already added
			if (timeOutBkg != null) {
				// The bar is one border wider than the hand and is placed here only when
				// compressed; while expanded, expand() above has already placed it.
				timeOutBkg.setWidth((width + BACKGROUND_BORDER
						* CardSpriteManager.cardScale));
				// updates
				if (!isExpanded) {
					timeOutBkg.clearEntityModifiers();
					timeOutBkg.setPosition(startX,
							startY - BACKGROUND_BORDER
									* CardSpriteManager.cardScale - 1);
				}
			}

			break;
		case 1:

			// Left hand: startX is one card height plus the border in from the left edge, and the
			// row runs down the screen height.
			startX = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
			startY = 0;
			rotation = 90;
			width = screenHeight;
			dirX = 0;
			dirY = 1;

			cardsPerLine = (int) (width / cardWidth);
			firstLineY = cardHeight * 1.7f + BACKGROUND_BORDER
					* CardSpriteManager.cardScale;

			// if a reference to this hand already was created
			if (touchArea != null) {

				// if an icon of the hand is already added
				if (icon != null) {
					icon.clearEntityModifiers();

					icon.setPosition(startX, screenHeight - icon.getWidthScaled());
				}

				touchArea.setWidth(width
						+ BACKGROUND_BORDER * CardSpriteManager.cardScale);
				touchArea.setRotation(rotation);

				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);

					touchArea.clearEntityModifiers();

					touchArea
							.setPosition(
									startX
											+ BACKGROUND_BORDER
											* CardSpriteManager.cardScale, startY);
				}
			}

			turnWarning.setPosition(startX - cardHeight * 0.75f, startY);

			if (turnWarningText != null)
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f,
								0);

			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + BACKGROUND_BORDER
						* CardSpriteManager.cardScale);
				// updates
				if (!isExpanded) {
					timeOutBkg.clearEntityModifiers();
					timeOutBkg
							.setPosition(
									startX
											+ BACKGROUND_BORDER
											* CardSpriteManager.cardScale + 1,
									startY);
				}
			}

			break;
		case 3:

			// Right hand mirrors the left: startX is a card height plus border in from the right,
			// and the row runs up from startY = screenHeight.
			startX = screenWidth - height - BACKGROUND_BORDER
					* CardSpriteManager.cardScale;
			startY = screenHeight;
			rotation = -90;
			width = screenHeight;
			dirX = 0;
			dirY = -1;

			cardsPerLine = (int) (width / cardWidth);

			firstLineY = screenWidth - cardHeight * 1.7f - BACKGROUND_BORDER
					* CardSpriteManager.cardScale;

			if (touchArea != null) {

				// if an icon of the hand is already added
				if (icon != null) {
					icon.clearEntityModifiers();

					icon.setPosition(startX, icon.getWidthScaled());
				}

				touchArea.setWidth(width);
				touchArea.setRotation(rotation);

				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);

					touchArea.clearEntityModifiers();

					touchArea.setPosition(startX, startY);
				}
			}

			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + BACKGROUND_BORDER
						* CardSpriteManager.cardScale);
				// updates
				if (!isExpanded) {
					timeOutBkg.clearEntityModifiers();
					timeOutBkg
							.setPosition(
									startX
											- BACKGROUND_BORDER
											* CardSpriteManager.cardScale - 1,
									startY);
				}
			}

			break;

		default:
			// TOP

			startX = screenWidth;
			// Top hand starts at the right edge and runs leftward (dirX -1), rotated 180 degrees.
			startY = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
			rotation = 180;
			width = screenWidth;
			dirX = -1;
			dirY = 0;

			cardsPerLine = (int) (width / cardWidth);

			firstLineY = cardHeight * 0.5f + BACKGROUND_BORDER
					* CardSpriteManager.cardScale;
			if (touchArea != null) {

				// if an icon of the hand is already added
				if (icon != null) {
					icon.clearEntityModifiers();

					icon.setPosition(icon.getWidthScaled(), startY);
				}

				touchArea.setWidth(width);
				touchArea.setRotation(rotation);

				if (isExpanded) {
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
		// Applied after every branch so the keys, icon, warning and bar always share the hand's
		// rotation.
		keyDown.setRotation(rotation);

		keyNone.setRotation(rotation);

		if (icon != null)
			icon.setRotation(rotation);
		turnWarning.setRotation(rotation);

		if (timeOutBkg != null)
			timeOutBkg.setRotation(rotation);
		
		// Button placement and visibility are refreshed last, once startX, startY and rotation are
		// final.
		updateBtnExpandedCards();
		setBtnExpandedCardsVisibility();

	}

	@Override
	public IShape getTouchShape() {
		return touchArea;
	}

	@Override
	public String save() {

		// The saved string is what Deck.save gives for the cards; selection and layout are not
		// part of it.
		return cards.save();
		
	}
	
	@Override
	public boolean load(String str, Deck newDeck) {

		//REMOVE ACTUAL CARDS
		reset();
		
		// Entries of two characters or fewer are skipped. Each decoded card is taken out of
		// newDeck, so it can be loaded once, and add() inserts it in sort order.
		String[] cards =  str.split(",");
		
		for(int i=0; i<cards.length; i++)
		{
			if(cards[i].length() > 2)
			{			
				int rank = SaveGameManager.decodeRank(cards[i]);
				int suit = SaveGameManager.decodeSuit(rank,cards[i]);
				
				//FIND THIS CARD AT THE DECK
				newDeck.startLoop();
				while(newDeck.next())

					if(newDeck.card.rank == rank &&  newDeck.card.suit == suit)
					{
						add(newDeck.card);
						// The card is removed from newDeck mid-loop and the loop ends right after,
						// so it does not go on over the changed deck.
						newDeck.remove(newDeck.card);
						break;
					}
			}
		}
		
		// Returns true whatever matched, including when no card was found.
		return true;
	
	}

	/**
	 * An empty hand's background shows only if showWhenEmpty is true; otherwise visibility follows
	 * backg.
	 */
	@Override
	public void showBackground(boolean backg, boolean showWhenEmpty ) {
		
		
		//if is visible but the cards inside the cardshand is 0
		if(backg && cards.numCards == 0)
			//uses the boolean showWhenEmpty to decide the visibility of the empty cardshand
			touchArea.setVisible( showWhenEmpty );
		else
			touchArea.setVisible(backg);
	}
	
	@Override
	public void showBackground(boolean backg) {
		touchArea.setVisible(backg);
	}

	/**
	 * Used by expand(): with toSaveNewState false the tint changes but isHighlighted keeps the
	 * turn state, and the turn warning is left alone.
	 */
	public void highlightBackground( boolean backg, boolean toSaveNewState ) {
		
		if(backg)
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		else
			touchArea.setColor(0,0,0, 0.5f);

		if(toSaveNewState)
			isHighlighted = backg;
	}

	@Override
	public void highlightBackground( boolean backg ) {
		
		// Records the state, tints the box (selection tint or half-transparent black) and shows
		// the turn warning only while highlighted.
		isHighlighted = backg;
		
		if(backg)
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		else
			touchArea.setColor(0,0,0, 0.5f);
		
		//IF TURN
		showTurnWarning(backg);
	}

	@Override
	public void showIcon(boolean visible) {
		if(icon == null)
			return;
		
		icon.setVisible(visible);
		
		// setAlign is re-run so the icon is placed for the current alignment.
		setAlign(align);
	}

	@Override
	public Sprite getIcon() {
		return icon;
	}

	@Override
	public void setIcon(Sprite icon) {
		this.icon = icon;
		// Top-left centres, as for the touch area, so the icon scales and rotates about the same
		// corner; it stays hidden until showIcon(true).
		this.icon.setScaleCenter(0, 0);
		this.icon.setRotationCenter(0, 0);
		this.icon.setRotation(rotation);
		this.icon.setVisible(false);
		CardSpriteManager.addEntity(this.icon);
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
	public boolean areCardsFacedUp() {
		return true;
	}

	@Override
	public boolean isActive() {
		return mIsActive;
	}

	@Override
	public void setActive(boolean mIsActive) {
		this.mIsActive = mIsActive;
	}
	
	// ALLOWED CARDS SETTINGS
	// ##################################################################
	
	@Override
	public void allowAll()
	{		
		// Clearing the filter lets every card be evidenced again and sets all card sprites to
		// white.
		allowedCards = null;
		
		updateAllowedCards();
	}

	@Override
	public void allowNone()
	{
	}

	@Override
	public void allowRank(int rank)
	{
	}
	
	@Override
	public void allowSuit(int suit)
	{
	}
	
	@Override
	public void allowCards(Deck deckZ)
	{
		// Allowed cards accumulate across calls until allowAll; each call also recolours the hand,
		// dimming cards outside the set.
		if(allowedCards == null)
			allowedCards = new Deck();
		
		allowedCards.join(deckZ);
		
		updateAllowedCards();
	}

	
	// #################################
	
	@Override
	public void showTurnWarning(boolean visible) {
		
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(visible);
	}

	@Override
	public IEntity getTurnWarning() {
		
		return turnWarning;
	}
	
	public void setTurnWarningText(Text text)
	{
		turnWarningText = text;
		
		// The text is centred across the hand width inside turnWarning; setAlign re-centres it
		// when the width changes.
		turnWarningText.setScaleCenter(0, 0);
		turnWarningText.setRotationCenter(0, 0);
		
		turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
		
		turnWarning.attachChild(turnWarningText);
	}

	/**
	 * Creates the bar and its timer once; later calls return the same handler. This method does
	 * not register the handler with the engine.
	 */
	@Override
	public TimerHandler setupTimeOut() {
		// CREATES THE PROGRESS BAR IF NOT EXISTS
		if (timeOutBkg == null) {
			// CREATE THE BAR
			timeOutBkg = new Rectangle(0, 0, 1,
					CardSpriteManager.cardScale * 5);
			timeOutBkg.setColor(1.0f, 0.847f, 0, 1.0f);
			timeOutBkg.setRotationCenter(0, 0);
			timeOutBkg.setScaleCenter(0, 0);
			timeOutBkg.setVisible(false);
			timeOutSeconds = 0;

			CardSpriteManager.addEntity(timeOutBkg);

			// CREATE THE TIMER
			timeOutTimer = new TimerHandler(0.1f, new ITimerCallback() {

				// Runs every 0.1 s while armed. The remaining time comes from the clock since
				// resetTimeOut rather than from counting ticks, so late ticks cause no drift.
				@Override
				public void onTimePassed(TimerHandler arg0) {
					if (timeOutSeconds > 0) {
						// Example: max 30 with 12.7 s gone gives 17.3 and a scale of about 0.58.
						timeOutSeconds = timeOutMaxSeconds
								- ((System.currentTimeMillis() - timeOutCurrentTime) / 1000f);
						// Clamped at 0, so the next tick finds no time left and hides the bar.
						timeOutSeconds = timeOutSeconds < 0 ? 0
								: timeOutSeconds;

						timeOutScale = timeOutSeconds / timeOutMaxSeconds;

						// With dynamic colour the bar moves to level 2 below half the time and
						// level 3 below a quarter; with fixed colour the level set in resetTimeOut
						// stays.
						if (!timeOutFixedColor) {
							if (timeOutScale < 0.25f)
								setTimeOutColor(3);
							else if (timeOutScale < 0.5f)
								setTimeOutColor(2);
						}

						timeOutBkg.setScaleX(timeOutScale);

						// Re-armed only while time remains; once the bar is hidden this callback
						// no longer re-arms the timer.
						timeOutTimer.reset();
					} else
						timeOutBkg.setVisible(false);
				}

			});
		}

		
		return timeOutTimer;
	}

	@Override
	public void resetTimeOut(float maxSeconds) {
		
		// Expects setupTimeOut to have run, since setTimeOutColor and the timer calls below use
		// timeOutBkg and timeOutTimer.
		CardSpriteManager.setTop(timeOutBkg);
		
		timeOutMaxSeconds = maxSeconds;
		// Remaining time starts full; each tick recomputes it from timeOutCurrentTime.
		timeOutSeconds = maxSeconds;

		timeOutFixedColor = false;
		setTimeOutColor(1);
		timeOutCurrentTime = System.currentTimeMillis();

		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			timeOutTimer.reset();
		}
	}

	@Override
	public void resetTimeOut(float maxSeconds, int color) {
		
		CardSpriteManager.setTop(timeOutBkg);
		
		timeOutMaxSeconds = maxSeconds;
		timeOutSeconds = maxSeconds;

		// Bar set back to full width here; the single-argument form leaves the scale to the first
		// tick.
		timeOutBkg.setScaleX(1);

		// Fixed colour: the tick callback never changes the level given.
		timeOutFixedColor = true;
		setTimeOutColor(color);
		timeOutCurrentTime = System.currentTimeMillis();

		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			timeOutTimer.reset();
		}
	}

	/**
	 * Levels 1 to 4 map to four bar colours; any other value keeps the current colour.
	 */
	public void setTimeOutColor(int colorLevel) {
		switch (colorLevel) {
		case 1:
			timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
			break;
		case 2:
			timeOutBkg.setColor(1.0f, 0.847f, 0.0f);
			break;
		case 3:
			timeOutBkg.setColor(0.9922f, 0.0f, 0.0f);
			break;
		case 4:
			timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
			break;
		}
	}

	@Override
	public IEntity getTimeOut() {
		return timeOutBkg;
	}

	/**
	 * Hides the bar and zeroes the time, so a tick that still runs takes the hide branch.
	 */
	@Override
	public void cancelTimeOut() {
		timeOutBkg.setVisible(false);
		timeOutSeconds = 0;
		timeOutTimer.setTimerCallbackTriggered(false);
	}
	
	public IHandExpandCallBack getExpandCallBack() {
		return expandCallBack;
	}

	/**
	 * expand() and compress() call this listener when the hand changes state.
	 */
	public void setExpandCallBack(IHandExpandCallBack expandCallBack) {
		this.expandCallBack = expandCallBack;
	}

	@Override
	public ArrayList<IEntity> getExpandedButtons() {
		
		// Returns null, not an empty list, while compressed; expanded, it lists keyDown and
		// keyNone.
		if(!isExpanded)
			return null;
		
		//ARRAY TO RETURN
		ArrayList<IEntity> toReturn = new ArrayList<IEntity>();
		
		//ADD BUTTONS
		toReturn.add(keyDown);
		toReturn.add(keyNone);
		
		return toReturn;
	}
	
	public boolean isSelectedEnable() {
		return selectedEnable;
	}

	/**
	 * When false the touch handler ignores every event but still consumes it.
	 */
	public void setSelectedEnable(boolean selectedEnable) {
		this.selectedEnable = selectedEnable;
	}
	
	public boolean isExpandEnabled() {
		return expandEnabled;
	}

	/**
	 * Disabling stops expand() at its first check and hides the expand button; an already expanded
	 * hand stays open until compress().
	 */
	public void setExpandEnabled(boolean expandEnabled) {
		this.expandEnabled = expandEnabled;
		setBtnExpandedCardsVisibility();
	}
	
	/**
	 * Updates cards colors from the allowed cards deck.
	 */
	private void updateAllowedCards() {
		
		// Sets each card's colour from the filter alone: white when allowed or when there is no
		// filter, half brightness otherwise.
		cards.startLoop();
		while(cards.next())
		{
			//FILTERED?
			if(allowedCards != null)
			{			
				//ALLOWED? LETS ILLUMINATE IT
				if(allowedCards.hasCard(cards.card))
				{
					CardSpriteManager.get(cards.card).setColor( 1, 1, 1);
				}
				//NOT ALLOWED? DARKEN IT
				else
				{
					CardSpriteManager.get(cards.card).setColor( 0.5f, 0.5f, 0.5f);
				}
			
			} 
			//NOT FILTERED? LETS ILLUMINATE ALL
			else
			{
				CardSpriteManager.get(cards.card).setColor( 1, 1, 1);
			}
		}
	}
	// ##################################################################
	
	public Sprite getBtnExpandCards() {
		return btnExpandCards;
	}

	public void setBtnExpandCards(Sprite btnExpandCards) {
		this.btnExpandCards = btnExpandCards;
	}
	
	public boolean isMarginBottonAllowed() {
		return marginBottonAllowed;
	}

	/**
	 * Turning the margin on uses a 1.4 height factor for startY and, through setAlign, reserves
	 * marginBottom; off restores factor 1.
	 */
	public void setMarginBottonAllowed(boolean allow) {
		marginBottonAllowed = allow;
		
		if(allow)
			marginBottonScaleFactor = 1.4f;
		else
			marginBottonScaleFactor = 1;
		
		setAlign(align);
	}
	
	/**
	 * setAlign runs again so startY and the touch area use the new factor.
	 */
	public void setMarginBottonScaleFactor(float mbsf) {
		marginBottonScaleFactor = mbsf;
		
		setAlign(align);
	}
	
	/**
	 * Also turns the margin on; the factor times cardHeight becomes marginBottom at the next
	 * setAlign.
	 */
	public void setMarginBottonFactor(float mbf) {
		marginBottonAllowed = true;
		marginBottonFactor = mbf;
		
		setAlign(align);
	}

	/**
	 * Offsets are accepted but have no effect on this hand.
	 */
	@Override
	public void setXOffset(float offset)
	{
	}
	@Override
	public void setYOffset(float offset)
	{
	}
}
