package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Hand for a player that is not touched directly: cards sit in a Deck and are laid out as a row
 * along a strip chosen by align, over a translucent background rectangle with an optional icon and
 * a countdown bar. The selection and permission calls do nothing here, and cards are inserted at
 * random positions.
 */
public class AIHand implements IPlayerHand {
    /**
     * Padding, in unscaled units, between the background edge and the card row. Every use
     * multiplies it by CardSpriteManager.cardScale, and it is static and not final, so changing it
     * affects every hand.
     */
    public static int BACKGROUND_BORDER = 5;

    /**
     * Created with capacity 11 in the constructor. reset() and removeAll() empty it but keep the
     * same instance.
     */
    public Deck cards = null;
    public Sprite icon = null;
    public String name = "";
    /**
     * The timeout TimerHandler that controls the visual updates
     */
    public TimerHandler timeOutTimer;
    /**
     * The time which the current timeout event has started
     */
    public long timeOutCurrentTime;
    /**
     * The number of cards that fit side by side with normal spacing
     */
    protected int cardsBestNum;
    /**
     * Rotation applied to the background, the icon and the cards
     */
    protected float rotation;
    /**
     * Origin of the first card slot. setAlign sets it from the background corner, then moves it by
     * the border and, when the icon is shown, by the icon width. update() reads it.
     */
    public float startX;
    protected float startY;
    /**
     * Unit step direction (-1, 0 or 1 on each axis) along which update() advances successive
     * cards. It is set only by setAlign.
     */
    protected int dirX;
    protected int dirY;
    /**
     * Defaults that the constructor always overwrites.
     */
    public int screenWidth = 480;
    public int screenHeight = 800;
    /**
     * update() treats cardWidth as each card's extent along the row, including in the rotated
     * layouts.
     */
    public float cardWidth;
    public float cardHeight;
    /**
     * Fraction of the countdown left, from 0 to 1, computed on each timer tick and applied as the
     * bar's X scale.
     */
    private float timeOutScale;
    /**
     * Selects a layout case in setAlign. Cases 1, 3, 4, 5, 6 and 7 are distinct, and 8 or any
     * unlisted value shares the last case.
     */
    public int align = 2;
    /**
     * Variable showDist - describes how far the cards will be from the screen border.
     * Works in pair with variable cardsShowDist, that works in relation to the cards themselves.
     */
    public float showDist = 0;
    /**
     * Used to check if cards are currently visible on screen or not
     */
    public boolean showCards = false;
    /**
     * Always showDist minus one scaled border, for example 60 - 5 * 1 = 55 when cardScale is 1. It
     * is recomputed whenever showDist changes through showCards or hideCards.
     */
    public float cardsShowDist = 0;
    /**
     * Width of the background strip. cardsMaxLength is the part left for cards: maxLength minus a
     * border at each end, and minus the icon width when the icon is shown. For example, 400 - 2 *
     * 5 * 1 = 390.
     */
    public float maxLength = 0;
    public float cardsMaxLength = 0;
    public int maxCards = 0;
    /**
     * Its rotation and scale centers are set to (0,0), so setPosition places its corner and
     * rotation pivots around that corner.
     */
    protected Rectangle bkg = null;
    /**
     * When true, setAlign reserves the start of the strip for the icon.
     */
    protected boolean iconIsShown = false;
    public boolean mIsActive = false;
    /**
     * The Rectangle that will be used to visually represent the timeout progress
     */
    public Rectangle timeOutBkg = null;
    /**
     * The seconds left before the timeout ends
     * Used between timeouts
     */
    public float timeOutSeconds = 0;
    /**
     * Full length of the current countdown. Each tick divides the remaining seconds by it.
     */
    public float timeOutMaxSeconds = 0;
    /**
     * Indicates if the timeOutBkg has a fixed color or not
     */
    public boolean timeOutFixedColor = false;

    /**
     * Creates a new AIHand hand
     *
     * @param align        Where the hand will be aligned on the screen
     * @param showDist     the freespace around the edges that should be left
     * @param maxLength    the maximum length which will have the hand in the screen
     * @param screenWidth  the width of the screen
     * @param screenHeight the height of the screen
     * @param cardWidth    the width fo the cards
     * @param cardHeight   the height fo the cards
     */
    public AIHand(int align, float showDist, float maxLength, int screenWidth, int screenHeight, float cardWidth, float cardHeight) {
        this.align = align;
        this.showDist = showDist;
        // Same derivation as in showCards and hideCards, so the field is valid before either is
        // called.
        this.cardsShowDist = this.showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;
        this.maxLength = maxLength;
        // Provisional value. setAlign below recomputes it per layout case.
        this.cardsMaxLength = this.maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;

        cards = new Deck(11);
        // The rectangle's width runs along the strip and its height is the showDist thickness,
        // before rotation.
        bkg = new Rectangle(0, 0, this.maxLength, this.showDist);

        bkg.setRotationCenter(0, 0);
        bkg.setScaleCenter(0, 0);
        // Stays hidden until showBackground is called with true.
        bkg.setVisible(false);
        bkg.setColor(0, 0, 0, 0.5f);

        iconIsShown = false;
        // Registers the rectangle with the sprite manager.
        CardSpriteManager.addEntity(bkg);

        // Must run after bkg exists because it positions and rotates it. It also computes startX,
        // startY, dirX, dirY and rotation for update().
        setAlign(this.align);
    }

    /**
     * Marks the hand as face-up and sets the strip thickness and a darker 0.8 alpha. It then
     * re-runs setAlign because the start positions depend on showDist. Card targets change only on
     * the next update().
     */
    public void showCards(float showDist) {
        showCards = true;
        this.showDist = showDist;
        this.cardsShowDist = this.showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;

        bkg.setHeight(showDist);
        bkg.setColor(0, 0, 0, 0.8f);
        setAlign(align);
    }

    /**
     * Mirror of showCards: clears the flag and restores the 0.5 alpha.
     */
    public void hideCards(float showDist) {
        showCards = false;
        this.showDist = showDist;
        this.cardsShowDist = this.showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;

        bkg.setHeight(showDist);
        bkg.setColor(0, 0, 0, 0.5f);
        setAlign(align);
    }

    @Override
    public void reset() {
        cards.reset();
        showBackground(false, false);
        highlightBackground(false);
        showIcon(false);
    }

    @Override
    public void add(Card card) {
        if (card == null)
            return;
        cards.addAt(card, (int) (Math.random() * cards.numCards));
    }

    @Override
    public void add(Deck deck) {
        deck.startLoop();
        while (deck.next()) {
            if (deck.card != null) {
                cards.addAt(deck.card, (int) (Math.random() * cards.numCards));
            }
        }
    }

    @Override
    public Card get(int i) {
        return cards.get(i);
    }

    @Override
    public Deck getCards() {
        return cards;
    }

    @Override
    public Deck getSelectedCards() {
        // A fresh empty Deck, since this hand never selects cards.
        return new Deck();
    }

    /**
     * The allow and deselect calls have no effect on this hand.
     */
    @Override
    public void allowAll() {

    }

    @Override
    public void allowNone() {

    }

    @Override
    public void allowSuit(int suit) {

    }

    @Override
    public void allowRank(int rank) {

    }

    @Override
    public void allowCards(Deck array) {

    }

    @Override
    public int getNumCards() {
        return cards.numCards;
    }

    @Override
    public void deselectAll() {

    }

    @Override
    public void remove(Card card) {
        cards.remove(card);
    }

    @Override
    public void remove(Deck deck) {
        deck.startLoop();
        while (deck.next()) {
            cards.remove(deck.card);
        }
    }

    @Override
    public Deck removeAll() {
        // Cloned before reset() so the caller still receives the cards after the hand is emptied.
        Deck tempDeck = cards.clone();
        reset();
        return tempDeck;
    }

    @Override
    public Deck removeSelectedCards() {
        return new Deck();
    }

    @Override
    public void update() {
        // Number of cards that fit with 2.5% spacing. For example, 390 / (50 * 1.025) = 7.6, which
        // truncates to 7.
        cardsBestNum = (int) (cardsMaxLength / (cardWidth * 1.025));
        // too many cards: overlap them to fit the available length
        if (cards.numCards > cardsBestNum) {
            // Step between overlapping cards so the last card still ends inside the strip. With 10
            // cards of width 50, 390 length and cardScale 1, the step is (390 - 10 - 50) / 9 =
            // 36.67. The last card then starts at 5 + 9 * 36.67 = 335 and ends at 385.
            float localspace = (cardsMaxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - cardWidth) / (cards.numCards - 1);
            int i = 0;
            cards.startLoop();
            while (cards.next()) {
                cards.card.toX = startX + dirX * (BACKGROUND_BORDER * CardSpriteManager.cardScale + (i % cards.numCards) * localspace);
                cards.card.toY = startY + dirY * (BACKGROUND_BORDER * CardSpriteManager.cardScale + (i % cards.numCards) * localspace);

                cards.card.toRot = rotation;

                i++;
            }
        }
        // use normal space between cards
        else {
            // Equal gaps before, between and after the cards. With 4 cards of width 50 in 390, the
            // gap is (390 - 200) / 5 = 38, so the cards start at offsets 38, 126, 214 and 302. An
            // empty hand reaches this branch and lays out nothing.
            float localspace = (cardsMaxLength - cardWidth * cards.numCards) / (cards.numCards + 1);
            int i = 0;
            cards.startLoop();
            while (cards.next()) {
                cards.card.toX = startX + dirX * (((i % cards.numCards) + 1) * localspace + (i % cards.numCards) * cardWidth);
                cards.card.toY = startY + dirY * (((i % cards.numCards) + 1) * localspace + (i % cards.numCards) * cardWidth);

                cards.card.toRot = rotation;

                i++;
            }
        }
    }

    @Override
    public boolean areCardsFacedUp() {
        // Reports the flag set by showCards and hideCards.
        return showCards;
    }

    @Override
    public void setAlign(int pAlign) {
        this.align = pAlign;
        switch (align) {
            case 1:
                this.startX = showDist;
                // Centres the strip along Y, with cardHeight included. For example, (800 - 100 -
                // 400) / 2 = 150.
                this.startY = (screenHeight - cardHeight - maxLength) / 2.0f;
                bkg.setPosition(startX, startY);
                if (timeOutBkg != null) {
                    timeOutBkg.setPosition(startX + 1, startY);
                }

                cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;

                if (iconIsShown) {
                    //logic positions background icons before cards
                    startY += icon.getWidthScaled();
                    // The icon width is taken from its scaled size, which setIcon made equal to
                    // showDist.
                    cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
                }
                rotation = 90;
                dirX = 0;
                dirY = 1;
                break;

            case 3:
                this.startX = screenWidth - showDist;
                // Mirrors case 1 from the far end because cards advance with dirY = -1. For
                // example, 800 - 100 - 150 = 550.
                this.startY = screenHeight - cardHeight - (screenHeight - cardHeight - maxLength) / 2.0f;
                bkg.setPosition(startX, startY);
                if (timeOutBkg != null) {
                    timeOutBkg.setPosition(startX - 1, startY);
                }

                cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;

                if (iconIsShown) {
                    //logic positions background icons before cards
                    startY -= icon.getWidthScaled();
                    cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
                }
                rotation = -90;
                dirX = 0;
                dirY = -1;
                break;

            case 4:
                this.startX = (screenWidth - maxLength) / 2.0f;
                this.startY = screenHeight - showDist;

                bkg.setPosition(startX, startY);
                if (timeOutBkg != null) {
                    timeOutBkg.setPosition(startX, startY - 1);
                }

                // In this case the border shift comes before cardsMaxLength is reset. The order
                // does not matter because neither statement reads the other's result.
                startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;

                cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
                if (iconIsShown) {
                    //logic positions background icons before cards
                    startX += icon.getWidthScaled();
                    cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
                }
                rotation = 0;
                dirX = 1;
                dirY = 0;
                break;

            case 5:
                this.startX = (screenWidth - maxLength) / 2.0f;
                // Same as case 4 but raised by 60% of a card height, for example 60 units for
                // cards 100 tall. Case 6 repeats this layout exactly.
                this.startY = screenHeight - showDist - cardHeight * .6f;
                bkg.setPosition(startX, startY);
                if (timeOutBkg != null) {
                    timeOutBkg.setPosition(startX, startY - 1);
                }

                startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;

                cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
                if (iconIsShown) {
                    //logic positions background icons before cards
                    startX += icon.getWidthScaled();
                    cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
                }
                rotation = 0;
                dirX = 1;
                dirY = 0;
                break;

            case 6:
                this.startX = (screenWidth - maxLength) / 2.0f;
                this.startY = screenHeight - showDist - cardHeight * .6f;
                bkg.setPosition(startX, startY);

                if (timeOutBkg != null) {
                    timeOutBkg.setPosition(startX, startY - 1);
                }

                startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;
                cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
                if (iconIsShown) {
                    //logic positions background icons before cards
                    startX += icon.getWidthScaled();
                    cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
                }
                rotation = 0;
                dirX = 1;
                dirY = 0;
                break;

            case 7:
                // X of the far end of a centred strip, for example 480 - (480 - 400) / 2 = 440,
                // because cards advance with dirX = -1 and rotation 180.
                this.startX = screenWidth - (screenWidth - maxLength) / 2.0f;
                this.startY = showDist;
                bkg.setPosition(startX, startY);
                if (timeOutBkg != null) {
                    timeOutBkg.setPosition(startX, startY + 1);
                }

                cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
                if (iconIsShown) {
                    // logic positions background icons before cards
                    startX -= icon.getWidthScaled();
                    cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
                }
                rotation = 180;
                dirX = -1;
                dirY = 0;
                break;
            // Values 7, 8 and anything unlisted produce the same layout.
            case 8:
            default:
                this.startX = screenWidth - (screenWidth - maxLength) / 2.0f;
                this.startY = showDist;
                bkg.setPosition(startX, startY);
                if (timeOutBkg != null) {
                    timeOutBkg.setPosition(startX, startY + 1);
                }

                cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
                if (iconIsShown) {
                    // logic positions background icons before cards
                    startX -= icon.getWidthScaled();
                    cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
                }
                rotation = 180;
                dirX = -1;
                dirY = 0;
                break;
        }

        bkg.setRotation(rotation);

        if (icon != null) {
            icon.setRotation(rotation);
            // Copies the background's position, so the icon sits at the strip corner and rotates
            // with it.
            icon.setPosition(bkg);
        }
        if (timeOutBkg != null) {
            timeOutBkg.setRotation(rotation);
        }
    }

    @Override
    public IShape getTouchShape() {
        // The background rectangle doubles as this hand's touch area.
        return bkg;
    }

    @Override
    public String save() {
        return cards.save();
    }

    @Override
    public boolean load(String str, Deck deck) {

        reset();

        String[] strCards = str.split(",");
        int rank, suit;
        int i;
        for (i = 0; i < strCards.length; i++) {
            if (strCards[i].length() > 2) {
                rank = SaveGameManager.decodeRank(strCards[i]);
                suit = SaveGameManager.decodeSuit(rank, strCards[i]);
                deck.startLoop();
                while (deck.next()) {
                    if (deck.card.rank == rank && deck.card.suit == suit) {
                        add(deck.card);
                        deck.remove(deck.card);
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void showBackground(boolean state, boolean showEvenIfEmpty) {
        // Hiding always hides. Showing an empty hand is decided by showEvenIfEmpty.
        if (state && cards.numCards == 0) {
            bkg.setVisible(showEvenIfEmpty);
            return;
        }
        bkg.setVisible(state);
    }

    @Override
    public void showBackground(boolean state) {
        // This form never shows the background of an empty hand.
        if (state && cards.numCards == 0) {
            bkg.setVisible(false);
            return;
        }
        bkg.setVisible(state);
    }

    @Override
    public void highlightBackground(boolean state) {
        // The highlight tint is fully opaque. Turning it off restores the 0.5 alpha even if
        // showCards had set 0.8.
        if (state) {
            bkg.setColor(0.83f, 0.75f, 0.43f, 1.f);
        } else {
            bkg.setColor(0, 0, 0, 0.5f);
        }
    }

    @Override
    public void showIcon(boolean state) {
        if (icon == null) {
            return;
        }
        icon.setVisible(state);
        iconIsShown = state;
        setAlign(align);
    }

    @Override
    public Sprite getIcon() {
        return icon;
    }

    @Override
    public void setIcon(Sprite icon) {
        this.icon = icon;
        this.icon.setScaleCenter(0, 0);
        this.icon.setRotationCenter(0, 0);
        this.icon.setPosition(bkg);
        this.icon.setRotation(rotation);
        this.icon.setVisible(false);
        this.icon.setScale(showDist / this.icon.getWidth());
        CardSpriteManager.addEntity(this.icon);
    }

    @Override
    public ArrayList<IEntity> getExpandedButtons() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String pName) {
        this.name = pName;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void setActive(boolean active) {
        mIsActive = active;
    }

    @Override
    public TimerHandler setupTimeOut() {
        if (timeOutBkg == null) {
            timeOutBkg = new Rectangle(0, 0, maxLength, CardSpriteManager.cardScale * 5);
            timeOutBkg.setColor(1.0f, 0.847f, 0.0f, 1f);
            timeOutBkg.setRotationCenter(0, 0);
            timeOutBkg.setScaleCenter(0, 0);
            timeOutBkg.setVisible(false);
            timeOutSeconds = 0;

            CardSpriteManager.addEntity(timeOutBkg);

            // Fires every 0.1 s. It recomputes the remaining time from the wall-clock start rather
            // than counting ticks, so slow ticks do not drift the countdown.
            timeOutTimer = new TimerHandler(0.1f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {

                    if (timeOutSeconds > 0) {
                        //AQUI ATUALIZA O TEMPO RESTANTE
                        timeOutSeconds = timeOutMaxSeconds - (System.currentTimeMillis() - timeOutCurrentTime) / 1000f;
                        if (timeOutSeconds < 0) {
                            timeOutSeconds = 0;
                        }
                        // For example, with 10 s total and 3 s left the scale is 0.3, so colour 2
                        // applies. Below 0.25 colour 3 applies, and at 0.5 or above the colour set
                        // by resetTimeOut stays.
                        timeOutScale = timeOutSeconds / timeOutMaxSeconds;
                        if (!timeOutFixedColor) {
                            if (timeOutScale < .25f) {
                                setTimeOutColor(3);
                            } else if (timeOutScale < .5f) {
                                setTimeOutColor(2);
                            }
                        }
                        // The scale center is (0,0), so the bar shrinks toward its positioned
                        // corner.
                        timeOutBkg.setScaleX(timeOutScale);
                        // Re-arms itself each tick while time remains. Once the time reaches zero
                        // it hides the bar and stops re-arming.
                        timeOutTimer.reset();
                    } else {
                        timeOutBkg.setVisible(false);
                    }
                }
            });
        }
        return timeOutTimer;
    }

    @Override
    public void resetTimeOut(float pSeconds) {
        CardSpriteManager.setTop(timeOutBkg);
        timeOutMaxSeconds = pSeconds;
        timeOutSeconds = pSeconds;
        timeOutBkg.setScaleX(1f);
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
    public void resetTimeOut(float pSeconds, int fixedColor) {
        CardSpriteManager.setTop(timeOutBkg);
        timeOutMaxSeconds = pSeconds;
        timeOutSeconds = pSeconds;
        timeOutBkg.setScaleX(1f);
        timeOutFixedColor = true;

        setTimeOutColor(fixedColor);
        timeOutCurrentTime = System.currentTimeMillis();
        if (timeOutBkg != null) {
            timeOutBkg.setVisible(true);
            timeOutTimer.setTimerCallbackTriggered(true);
            timeOutTimer.reset();
        }
    }

    /**
     * Only the RGB channels are set, so alpha stays as it is. Values other than 1 to 4 leave the
     * colour unchanged.
     */
    public void setTimeOutColor(int pColor) {
        switch (pColor) {
            case 1: //Green
                timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
                break;
            case 2: //Yellow
                timeOutBkg.setColor(1.0f, 0.847f, 0.0f);
                break;
            case 3: //Red
                timeOutBkg.setColor(0.9922f, 0.0f, 0.0f);
                break;
            case 4: //Blue
                timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
                break;
        }
    }

    @Override
    public IEntity getTimeOut() {
        return timeOutBkg;
    }

    @Override
    public void cancelTimeOut() {
        timeOutBkg.setVisible(false);
        timeOutSeconds = 0;
        timeOutTimer.setTimerCallbackTriggered(false);
    }

    @Override
    public void setXOffset(float pXOffset) {
    }

    @Override
    public void setYOffset(float pYOffset) {
    }

    @Override
    public IEntity getTurnWarning() {
        return null;
    }

    @Override
    public void showTurnWarning(boolean isShown) {
    }

    @Override
    public void sort() {
    }

    @Override
    public void sortBy(int pAlign) {
    }

    /**
     * Only stores the value. Unlike showCards and hideCards, it does not update cardsShowDist, the
     * background thickness or the layout until setAlign runs.
     */
    public void setShowDist(float pShowDist) {
        this.showDist = pShowDist;
    }

}
