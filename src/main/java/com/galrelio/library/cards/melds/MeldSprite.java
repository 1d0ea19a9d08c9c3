/*
 * Lays out the cards of one meld on the table and turns touches on it into a selection callback.
 * The fields hold the scaled card size, the card step for each layout type and direction, and the
 * meld's start point and rotation. update() reads them to set each card's target position and
 * rotation (toX, toY, toRot), the meld's overall width and height, the highlight band placement,
 * and the touch rectangle with its outline frame. The constructors that take a select callback
 * build an invisible touch rectangle whose handler tints the cards on press and calls the callback
 * on release; the others leave touchArea and frame null. setScale, setType and setDirection only
 * change sizes and steps, so update() has to run afterwards for cards to move.
 */
package com.galrelio.library.cards.melds;

import javax.microedition.khronos.opengles.GL10;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.highlight.MeldHighlight;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.MathUtils;

public class MeldSprite{
	/**
	 * setDirection maps every value other than DIR_HORIZONTAL to DIR_VERTICAL.
	 */
	public static final int DIR_HORIZONTAL = 1;
	public static final int DIR_VERTICAL = 2;
	
	/**
	 * Layout types read by update(): expanded and piled use a fixed step per card, compressed
	 * collapses runs of ordinary cards.
	 */
	public static final int TYPE_EXPANDED = 1;
	public static final int TYPE_COMPRESSED = 2;
	public static final int TYPE_PILED = 3;
	public static final int TYPE_DO_NOT_CHANGE = 4; //Keeps the current type when the highlight is shown
	
	/**
	 * Fractions of the current card width; the constructors and setScale multiply them out. With
	 * cardWidth 100 the horizontal steps are 22 (expanded), 5.6 (compressed) and 4 (piled).
	 */
	public static final float SPACING_EXPANDED_HOR = 0.22f;
	public static final float SPACING_COMPRESSED_HOR = 0.056f;
	public static final float SPACING_PILED_HOR = 0.040f;
	
	/**
	 * The vertical fractions are also multiplied by cardWidth, not cardHeight; with cardWidth 100
	 * the expanded vertical step is 30.
	 */
	public static final float SPACING_EXPANDED_VER = 0.30f;
	public static final float SPACING_COMPRESSED_VER = 0.056f;
	public static final float SPACING_PILED_VER = 0.02f;
	
	public static final float SPACING_HIGHLIGHT_HEIGHT = 0.28f; // height is relative to meld's card height -> spacingHighlightHeight*cardHeight
	public static final float SPACING_HIGHLIGHT_MARGIN = 0f; // margin is relative to meld's card height -> spacingHighlightMargin*cardHeight
	
	/**
	 * Codes read by changeHighlightColor; any other value falls back to light grey.
	 */
	public static final int HIGHLIGHT_COLOR_RED = 1;
	public static final int HIGHLIGHT_COLOR_DARK_RED = 2;
	public static final int HIGHLIGHT_COLOR_GREEN = 3;
	public static final int HIGHLIGHT_COLOR_GREY = 4;
	public static final int HIGHLIGHT_COLOR_BLUE = 5;
	public static final int HIGHLIGHT_COLOR_YELLOW = 6;
	
	/**
	 * Every constructor and setScale overwrites these with fraction times cardWidth, so the
	 * literal defaults here do not survive construction.
	 */
	public float spacingExpandedHor = SPACING_EXPANDED_HOR;
	public float spacingCompressedHor = SPACING_COMPRESSED_HOR;
	public float spacingPiledHor = SPACING_PILED_HOR;
	
	public float spacingExpandedVer = 0.2f;
	public float spacingCompressedVer = SPACING_COMPRESSED_VER;
	public float spacingPiledVer = 0.04f;
	
	/**
	 * The current per-card step used by the expanded and piled layouts; expand, compress, pile and
	 * setDirection set the off-axis one to zero.
	 */
	public float spaceHor = 0f;
	public float spaceVer = 0f;
	
	public int direction = DIR_HORIZONTAL;
	public int type = TYPE_EXPANDED;
	
	/**
	 * Stays null in the constructors without a callback, which is why the touch-area methods check
	 * it first.
	 */
	public Rectangle touchArea = null;
	/**
	 * When true, reset and updateTouchArea keep the rectangle's size and change only its position
	 * and rotation.
	 */
	public boolean isFixedTouchArea = false;
	/**
	 * Lower bounds on the touch rectangle when it is not fixed, so an empty or tiny meld still has
	 * a touchable area.
	 */
	public float touchAreaMinWidth = 1;
	public float touchAreaMinHeight = 1;
	
	/**
	 * originalCardWidth and originalCardHeight times scale; setScale recomputes them.
	 */
	public float cardWidth = 1f;
	public float cardHeight = 1f;
	
	public float originalCardWidth = 1f;
	public float originalCardHeight = 1f;
	
	/**
	 * The meld's extent along its own axes, computed by update(); contains() and the touch area
	 * read it.
	 */
	public float width = 1f;
	public float height = 1f;
	
	/**
	 * Zero means no limit; otherwise update() shrinks the step so the expanded or piled meld fits.
	 */
	public float maxWidth = 0;
	public float maxHeight = 0;
	
	public Meld meld;
	/**
	 * Cards matched against this deck with isSame are laid sideways by update() instead of in
	 * line.
	 */
	public Deck rotatedCards;
	
	public boolean isExpandedOnSelect = false;
	public IMeldSelectCallBack meldSelectedCallBack = null;
	/**
	 * Touch state: isTouchedDown marks a press that began on this meld, and isSelected marks
	 * whether the cards are currently tinted.
	 */
	public boolean isSelected  = false;
	public boolean isTouchedDown  = false;
	
	public float scale = 1f;
	/**
	 * Cached cosine and sine of rotation, recomputed by the constructors and by update(); the
	 * initial rotSin of 1 is replaced before use.
	 */
	public float rotCos = 1f;
	public float rotSin = 1f;
	
	/**
	 * A negative value turns off automatic highlighting; otherwise update() shows the highlight
	 * once the meld has at least this many cards and hides it below that.
	 */
	public int minNumCardsHighlight = -1;
	public MeldHighlight highlight = null;
	public float highlightHeight = 0.25f;
	public float highlightMargin = 0.03f;
	/**
	 * When not TYPE_DO_NOT_CHANGE, showHighlight switches to this type and setType is forced to it
	 * while a highlight exists.
	 */
	public int changeTypeWhenHightlight = TYPE_DO_NOT_CHANGE;
	
	/**
	 * Suit values that showHighlight checks in array order; the first non-wild card with a listed
	 * suit is moved to the meld's last position.
	 */
	public int[] highlightCleanTopCardSuit = {2, 4};
	public int[] highlightDirtyTopCardSuit = {3, 1};
	/**
	 * Color codes chosen by colorHighLightBuraco from the meld's clean state and card count.
	 */
	public int highlightColorClean = HIGHLIGHT_COLOR_GREEN;
	public int highlightColorDirty = HIGHLIGHT_COLOR_GREY;
	public int highlightColor500 = HIGHLIGHT_COLOR_BLUE;
	public int highlightColor1000 = HIGHLIGHT_COLOR_YELLOW;
	public int highlightColorHalfClean = HIGHLIGHT_COLOR_GREY; // Used for half clean melds

	/**
	 * The meld's anchor: the first card's corner before rotation; rotation is in degrees and is
	 * also the pivot angle for the touch area.
	 */
	public float startX = 0f;
	public float startY = 0f;
	public float rotation = 0f;
	public float targetX = 0f;
	public float targetY = 0f;

	/**
	 * Recomputed by update() and read by showHighlight when a new highlight is created.
	 */
	public float highLightX = 0f;
	public float highLightY = 0f;
	public float highLightRot = 0f;
	public float highLightScaleX = 1f;
	
	public boolean isBlinkingBkg = false;
	private boolean blinkingOn = true;
	/**
	 * Defaults to false and is read only by the touch handler of the second constructor.
	 */
	private boolean touchEnabled;
	
	public TimerHandler blinkingTimer;
	
	/**
	 * Four lines drawn along the touch rectangle's edges; the frame is scaled to 0.98 and offset
	 * by 1% so the outline sits just inside the area.
	 */
	public IEntity frame;
    public Line line1;
    public Line line2;
    public Line line3;
    public Line line4;
	
	//Case of Meld Without Callback -> Can not be touched or selected
	public MeldSprite(float originalCardWidth, float originalCardHeight, float startX, float startY, float rot){
		// Builds on a new empty Meld; only layout fields are derived from the arguments, and no
		// touch area or frame is made.
		meld = new Meld();

		this.originalCardWidth = originalCardWidth;
		this.originalCardHeight = originalCardHeight;

		this.cardWidth = this.originalCardWidth;
		this.cardHeight = this.originalCardHeight;
		
		this.startX = startX;
		this.startY = startY;
		this.rotation = rot;
		// Example: rot 90 gives rotCos 0 and rotSin 1, so the meld's x axis points down the
		// screen.
		this.rotCos = (float) Math.cos(this.rotation*MathUtils.DEG_TO_RAD);
		this.rotSin = (float) Math.sin(this.rotation*MathUtils.DEG_TO_RAD);
		
		// Example: original width 100 gives steps of 22 and 30 for expanded horizontal and
		// vertical.
		this.spacingExpandedHor = SPACING_EXPANDED_HOR*cardWidth;
		this.spacingExpandedVer = SPACING_EXPANDED_VER*cardWidth;
		this.spacingCompressedHor = SPACING_COMPRESSED_HOR*cardWidth;
		this.spacingCompressedVer = SPACING_COMPRESSED_VER*cardWidth;
		this.spacingPiledHor = SPACING_PILED_HOR*cardWidth;
		this.spacingPiledVer = SPACING_PILED_VER*cardWidth;
		
		this.spaceHor = spacingExpandedHor;
		
		this.highlightHeight = SPACING_HIGHLIGHT_HEIGHT*cardHeight;
		this.highlightMargin = SPACING_HIGHLIGHT_MARGIN*cardHeight;
		
		// Starts the band at the bottom of the first card: with cardHeight 140 the band is 39.2
		// high and sits at startY + 100.8; update() later replaces this with its own formula.
		this.highLightX = startX+this.highlightMargin;
		this.highLightY = startY+this.cardHeight-this.highlightHeight-this.highlightMargin;
		this.highLightRot = 0f;
		this.highLightScaleX = 1f;
		
		rotatedCards = new Deck();
	}
	
	/**
	 * Creates an empty meld with a touch area that reports selections to the given callback.
	 * @param originalCardWidth global dimension of the card
	 * @param originalCardHeight global dimension of the card
	 * @param startX global position X of the meld on the table
	 * @param startY global position Y of the meld on the table
	 * @param rot global rotation of the meld
	 * @param meldSelectedCallBack the callback notified when the meld is selected
	 */
	public MeldSprite(float originalCardWidth, float originalCardHeight, float startX, float startY, 
			float rot, IMeldSelectCallBack meldSelectedCallBack){
		// Same layout setup as the first constructor, plus a touch rectangle and outline frame
		// bound to the callback.
		meld = new Meld();

		this.originalCardWidth = originalCardWidth;
		this.originalCardHeight = originalCardHeight;
		
		this.cardWidth = this.originalCardWidth;
		this.cardHeight = this.originalCardHeight;
		
		this.startX = startX;
		this.startY = startY;
		this.rotation = rot;
		this.rotCos = (float) Math.cos(this.rotation*MathUtils.DEG_TO_RAD);
		this.rotSin = (float) Math.sin(this.rotation*MathUtils.DEG_TO_RAD);
		
		this.spacingExpandedHor = SPACING_EXPANDED_HOR*cardWidth;
		this.spacingExpandedVer = SPACING_EXPANDED_VER*cardWidth;
		this.spacingCompressedHor = SPACING_COMPRESSED_HOR*cardWidth;
		this.spacingCompressedVer = SPACING_COMPRESSED_VER*cardWidth;
		this.spacingPiledHor = SPACING_PILED_HOR*cardWidth;
		this.spacingPiledVer = SPACING_PILED_VER*cardWidth;
		this.spaceHor = this.spacingExpandedHor;
		this.spaceVer = 0f;
		
		this.highlightHeight = SPACING_HIGHLIGHT_HEIGHT*cardHeight;
		this.highlightMargin = SPACING_HIGHLIGHT_MARGIN*cardHeight;
		
		this.highLightX = startX+this.highlightMargin;
		this.highLightY = startY+this.cardHeight-this.highlightHeight-this.highlightMargin;
		this.highLightRot = 0f;
		this.highLightScaleX = 1f;
		
		this.meldSelectedCallBack = meldSelectedCallBack;
		
		rotatedCards = new Deck();
		
		// The rectangle starts at the minimum touch size (1×1 by default) and is resized by
		// updateTouchArea once cards are laid out.
		this.touchArea = new Rectangle(startX, startY, touchAreaMinWidth, touchAreaMinHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX,float pTouchAreaLocalY) {
				// With touch disabled, any event only clears an active selection without calling
				// back; the handler returns true in both branches, so the event is consumed.
				if(touchEnabled){
					switch(pSceneTouchEvent.getAction()) {
					// A press both tints the meld and arms the gesture; later MOVE events are
					// ignored unless this flag is set.
					case TouchEvent.ACTION_DOWN :
						onSelected();
						isSelected = true;
						isTouchedDown = true;
						break;
						
					// Returns false for moves that did not start on this meld; otherwise the tint
					// follows the finger in and out of the area in scene coordinates.
					case TouchEvent.ACTION_MOVE:
						if(!isTouchedDown) {
							return false;
						}
						if(touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
							if(!isSelected) {
								onSelected();
								isSelected = true;
							}
						}else {
							if(isSelected) {
								onUnselected();
								isSelected = false;
							}
						}
						break;
						
					// The callback fires only if the finger is still inside at release;
					// onUnselected runs first, so the callback sees the cards untinted.
					case TouchEvent.ACTION_UP :
						if(isSelected) {
							onUnselected();
							isSelected = false;
							meldSelectedCallBack.onSelect(MeldSprite.this);
						}
						isTouchedDown = false;
						break;
					case TouchEvent.ACTION_CANCEL :
						onUnselected();
						isSelected = false;
						isTouchedDown = false;
						break;
					}
					
				} else {
					if(isSelected) {
						onUnselected();
						isSelected = false;
						isTouchedDown = false;
					}
				}

				return true;
			}
		};
		
		// Pivoting at the top-left corner makes setRotation(rotation) turn the area around
		// startX/startY, the same point the card layout rotates around.
		this.touchArea.setRotationCenter(0, 0);
		// Kept invisible; onSelected makes it visible only when the meld has no cards.
		this.touchArea.setVisible(false);
		this.touchArea.setColor(0.83f,0.75f,0.43f,0.5f);
		
		// The 1% offset centres the 0.98-scaled outline: with cardWidth 100 and cardHeight 140 the
		// frame moves by (1, 1.4).
		frame = new Entity(this.startX, this.startY);
		frame.setScale(0.98f);
		frame.setPosition(this.startX + this.cardWidth * 0.02f * 0.5f, this.startY + this.cardHeight * 0.02f * 0.5f);
        
        // The lines first span the minimal rectangle; updateTouchArea and setFixedTouchArea redraw
        // them at the real size.
        line1 = new Line(0, 0, touchArea.getWidth(), 0, 1);
        line2 = new Line(touchArea.getWidth(), 0, touchArea.getWidth(), touchArea.getHeight(), 1);
        line3 = new Line(0, 0, 0, touchArea.getHeight(), 1);
        line4 = new Line(0, touchArea.getHeight(), touchArea.getWidth(), touchArea.getHeight(), 1);
        
        frame.attachChild(line1);
        frame.attachChild(line2);
        frame.attachChild(line3);
        frame.attachChild(line4);
        
        frame.setColor(0.8f, 0.8f, 0.8f, 0.5f);
	}
	
	/**
	 * Wraps an existing Meld with the same layout setup and no touch area or frame.
	 */
	public MeldSprite(Meld meld, float originalCardWidth, float originalCardHeight, float startX, float startY, float rot){
		this.meld = meld;

		this.originalCardWidth = originalCardWidth;
		this.originalCardHeight = originalCardHeight;

		this.cardWidth = this.originalCardWidth;
		this.cardHeight = this.originalCardHeight;
		
		this.startX = startX;
		this.startY = startY;
		this.rotation = rot;
		this.rotCos = (float) Math.cos(this.rotation*MathUtils.DEG_TO_RAD);
		this.rotSin = (float) Math.sin(this.rotation*MathUtils.DEG_TO_RAD);
		
		this.spacingExpandedHor = SPACING_EXPANDED_HOR*cardWidth;
		this.spacingExpandedVer = SPACING_EXPANDED_VER*cardWidth;
		this.spacingCompressedHor = SPACING_COMPRESSED_HOR*cardWidth;
		this.spacingCompressedVer = SPACING_COMPRESSED_VER*cardWidth;
		this.spacingPiledHor = SPACING_PILED_HOR*cardWidth;
		this.spacingPiledVer = SPACING_PILED_VER*cardWidth;
		
		this.spaceHor = spacingExpandedHor;
		
		this.highlightHeight = SPACING_HIGHLIGHT_HEIGHT*cardHeight;
		this.highlightMargin = SPACING_HIGHLIGHT_MARGIN*cardHeight;
		
		this.highLightX = startX+this.highlightMargin;
		this.highLightY = startY+this.cardHeight-this.highlightHeight-this.highlightMargin;
		this.highLightRot = 0f;
		this.highLightScaleX = 1f;
		
		rotatedCards = new Deck();
	}
	
	/**
	 * Wraps an existing Meld with a touch area and frame like the second constructor.
	 */
	public MeldSprite(Meld meld, float originalCardWidth, float originalCardHeight, float startX, float startY, 
			float rot, IMeldSelectCallBack meldSelectedCallBack){
		this.meld = meld;

		this.originalCardWidth = originalCardWidth;
		this.originalCardHeight = originalCardHeight;
		
		this.cardWidth = this.originalCardWidth;
		this.cardHeight = this.originalCardHeight;
		
		this.startX = startX;
		this.startY = startY;
		this.rotation = rot;
		this.rotCos = (float) Math.cos(this.rotation*MathUtils.DEG_TO_RAD);
		this.rotSin = (float) Math.sin(this.rotation*MathUtils.DEG_TO_RAD);
		
		this.spacingExpandedHor = SPACING_EXPANDED_HOR*cardWidth;
		this.spacingExpandedVer = SPACING_EXPANDED_VER*cardWidth;
		this.spacingCompressedHor = SPACING_COMPRESSED_HOR*cardWidth;
		this.spacingCompressedVer = SPACING_COMPRESSED_VER*cardWidth;
		this.spacingPiledHor = SPACING_PILED_HOR*cardWidth;
		this.spacingPiledVer = SPACING_PILED_VER*cardWidth;
		this.spaceHor = this.spacingExpandedHor;
		this.spaceVer = 0f;
		
		this.highlightHeight = SPACING_HIGHLIGHT_HEIGHT*cardHeight;
		this.highlightMargin = SPACING_HIGHLIGHT_MARGIN*cardHeight;
		
		this.highLightX = startX+this.highlightMargin;
		this.highLightY = startY+this.cardHeight-this.highlightHeight-this.highlightMargin;
		this.highLightRot = 0f;
		this.highLightScaleX = 1f;
		
		this.meldSelectedCallBack = meldSelectedCallBack;
		
		rotatedCards = new Deck();
		
		this.touchArea = new Rectangle(startX, startY, touchAreaMinWidth, touchAreaMinHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX,float pTouchAreaLocalY) {
				// Unlike the second constructor's handler, this one does not check touchEnabled,
				// so events are processed whenever the engine delivers them.
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN :
					onSelected();
					isSelected = true;
					isTouchedDown = true;
					break;
					
				case TouchEvent.ACTION_MOVE:
					if(!isTouchedDown) {
						return false;
					}
					if(touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
						if(!isSelected) {
							onSelected();
							isSelected = true;
						}
					}else {
						if(isSelected) {
							onUnselected();
							isSelected = false;
						}
					}
					break;
					
				case TouchEvent.ACTION_UP :
					if(isSelected) {
						onUnselected();
						isSelected = false;
						meldSelectedCallBack.onSelect(MeldSprite.this);
					}
					isTouchedDown = false;
					break;
				case TouchEvent.ACTION_CANCEL :
					onUnselected();
					isSelected = false;
					isTouchedDown = false;
					break;
				}
				return true;
			}
		};
		
		this.touchArea.setRotationCenter(0, 0);
		this.touchArea.setVisible(false);
		this.touchArea.setColor(0.83f,0.75f,0.43f,0.5f);
		
		frame = new Entity(this.startX, this.startY);
		frame.setScale(0.98f);
		frame.setPosition(this.startX + this.cardWidth * 0.02f * 0.5f, this.startY + this.cardHeight * 0.02f * 0.5f);
        
        line1 = new Line(0, 0, touchArea.getWidth(), 0, 1);
        line2 = new Line(touchArea.getWidth(), 0, touchArea.getWidth(), touchArea.getHeight(), 1);
        line3 = new Line(0, 0, 0, touchArea.getHeight(), 1);
        line4 = new Line(0, touchArea.getHeight(), touchArea.getWidth(), touchArea.getHeight(), 1);
        
        frame.attachChild(line1);
        frame.attachChild(line2);
        frame.attachChild(line3);
        frame.attachChild(line4);
        
        frame.setColor(0.8f, 0.8f, 0.8f, 0.5f);
	}
	
	/**
	 * Empties the meld and returns the sprite to scale 1, no highlight and minimum touch size;
	 * position and rotation are kept.
	 */
	public void reset(){
		meld.reset();
		
		this.targetX = 0f;
		this.targetY = 0f;
		
		this.width = 1f;
		this.height = 1f;
		// setScale returns at once if the scale is already 1; otherwise it rescales the sprites
		// and recomputes steps and sizes.
		setScale(1.0f);
		
		if(highlight != null){
			hideHighlight();
		}
		
		this.highLightX = startX+this.highlightMargin;
		// highLightY goes back to startY rather than the bottom-band value; the next update()
		// recomputes it.
		this.highLightY = startY;
		this.highLightRot = 0f;
		this.highLightScaleX = 1f;
		
		if(touchArea != null){
			if(!isFixedTouchArea){
				touchArea.setWidth(touchAreaMinWidth);
				touchArea.setHeight(touchAreaMinHeight);
			}
		}
	}
	
	/**
	 * meld.add decides whether the card is accepted; only accepted cards are rescaled to this
	 * meld's scale. A failure in the sprite manager is printed, and the card still counts as
	 * added.
	 */
	public boolean add(Card card){
		if(meld.add(card)){
			Log.d("DiscardPile", "added card: " +card);
			try {
				CardSpriteManager.setScale(card, scale);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Same as the single-card add, applied to a whole deck.
	 */
	public boolean add(Deck cards){
		if(meld.add(cards)){
			try {
				CardSpriteManager.setScale(cards, scale);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Adds one card of this rank for each suit value from -1 through 4, six cards in all, so any
	 * card of the rank matches in update().
	 */
	public void addRotatedCard(int rank){
		Card rotatedCard = null;
		for (int i = -1; i < 5; i++) {
			rotatedCard = new Card(i, rank);
			rotatedCards.addBottom(rotatedCard);
		}
	}
	
	public void addRotatedCard(int rank, int suit){
		Card rotatedCard = new Card(suit, rank);
		rotatedCards.addBottom(rotatedCard);
	}
	
	/**
	 * Walks backwards so that removing an entry does not shift the indexes still to be visited;
	 * every matching entry is removed.
	 */
	public void removeRotatedCard(int rank){
		for (int i = rotatedCards.numCards-1; i >= 0; i--) {
			if(rotatedCards.get(i).rank == rank){
				rotatedCards.remove(i);
			}
		}
	}
	
	public void removeRotatedCard(int rank, int suit){
		for (int i = rotatedCards.numCards-1; i >= 0; i--) {
			if(rotatedCards.get(i).rank == rank && rotatedCards.get(i).suit ==suit){
				rotatedCards.remove(i);
			}
		}
	}
	
	/**
	 * The string format is the one produced by Deck.save and read back by load.
	 */
	public String save(){
		return meld.cards.save();
	}
	
	/**
	 * Rebuilds the meld from comma-separated tokens, taking each card out of allPlayerCards.
	 * reset() runs first, so earlier content and scale are dropped.
	 */
	public boolean load(String meldStr, Deck allPlayerCards){
		boolean error = false;
		reset();
		
	    String cardsStr[] = meldStr.split(",");
	    for (int i = 0; i < cardsStr.length; i++) {
	    	int rank = SaveGameManager.decodeRank( cardsStr[i] );
	    	int suit = SaveGameManager.decodeSuit(rank, cardsStr[i]);
	    	// Takes the first matching card and removes it, so two equal tokens consume two
	    	// separate cards; a token with no match adds nothing.
	    	for (allPlayerCards.startLoop(); allPlayerCards.next();) {
				if(allPlayerCards.card.rank == rank && allPlayerCards.card.suit == suit){
					add(allPlayerCards.card);
					allPlayerCards.remove(allPlayerCards.card);
					// The break leaves the loop right after removing from the deck being iterated.
					break;
				}
			}
		}
	    return !error;
	}
	
	/**
	 * Sets the size and redraws the outline; the fixed flag keeps update() from resizing it,
	 * although position and rotation still follow the meld.
	 */
	public void setFixedTouchArea(float width, float height){
		if(touchArea == null){
			return;
		}
		touchArea.setWidth(width);
		touchArea.setHeight(height);
		
        line1.setPosition(0, 0, width, 0);
        line2.setPosition(width, 0, width, height);
        line3.setPosition(0, 0, 0, height);
        line4.setPosition(0, height, width, height);
        
		isFixedTouchArea = true;
	}
	
	/**
	 * Updates the lower bounds and applies them right away through updateTouchArea.
	 */
	public void setMinimumTouchArea(float width, float height){
		if(touchArea == null){
			return;
		}
		touchAreaMinWidth = width;
		touchAreaMinHeight = height;
		isFixedTouchArea = false;
		updateTouchArea();
	}
	
	/**
	 * Minimum of 1×1, so the area follows the meld's computed width and height.
	 */
	public void setDynamicTouchArea(){
		if(touchArea == null){
			return;
		}
		touchAreaMinWidth = 1f;
		touchAreaMinHeight = 1f;
		isFixedTouchArea = false;
		updateTouchArea();
	}
	
	public IShape getTouchShape(){
		return touchArea;
	}
	
	/**
	 * Non-positive input is stored as 0, which update() treats as no limit.
	 */
	public void setMaxWidth(float width){
		if(width <= 0){
			maxWidth = 0;
		}else{
			maxWidth = width;
		}
	}
	
	public void setMaxHeight(float height){
		if(height <= 0){
			maxHeight = 0;
		}else{
			maxHeight = height;
		}
	}
	
	/**
	 * Recomputes spaceHor/spaceVer for the current type without changing the type; a type outside
	 * the three layouts leaves them as they were.
	 */
	public void setDirection(int dir){
		if(dir == DIR_HORIZONTAL){
			direction = DIR_HORIZONTAL;
		}else{
			direction = DIR_VERTICAL;
		}
		switch (type) {
		case TYPE_COMPRESSED:
			if(direction == DIR_HORIZONTAL){
				this.spaceHor = spacingCompressedHor;
				this.spaceVer = 0f;
			}else{
				this.spaceHor = 0f;
				this.spaceVer = spacingCompressedVer;
			}
			break;
		case TYPE_EXPANDED:
			if(direction == DIR_HORIZONTAL){
				this.spaceHor = spacingExpandedHor;
				this.spaceVer = 0f;
			}else{
				this.spaceHor = 0f;
				this.spaceVer = spacingExpandedVer;
			}
			break;
		case TYPE_PILED:
			if(direction == DIR_HORIZONTAL){
				this.spaceHor = spacingPiledHor;
				this.spaceVer = 0f;
			}else{
				this.spaceHor = 0f;
				this.spaceVer = spacingPiledVer;
			}
			break;
		}
	}
	
	/**
	 * expand, compress and pile each set the step on the current axis, zero the other, and record
	 * the type.
	 */
	public void expand(){
		if(direction == DIR_HORIZONTAL){
			this.spaceHor = spacingExpandedHor;
			this.spaceVer = 0f;
		}else{
			this.spaceHor = 0f;
			this.spaceVer = spacingExpandedVer;
		}
		this.type = TYPE_EXPANDED;
	}
	
	public void compress(){
		if(direction == DIR_HORIZONTAL){
			this.spaceHor = spacingCompressedHor;
			this.spaceVer = 0f;
		}else{
			this.spaceHor = 0f;
			this.spaceVer = spacingCompressedVer;
		}
		this.type = TYPE_COMPRESSED;
	}
	
	public void pile(){
		if(direction == DIR_HORIZONTAL){
			this.spaceHor = spacingPiledHor;
			this.spaceVer = 0f;
		}else{
			this.spaceHor = 0f;
			this.spaceVer = spacingPiledVer;
		}
		this.type = TYPE_PILED;
	}

	/**
	 * Forced to changeTypeWhenHightlight while a highlight exists; equal or unknown types change
	 * nothing.
	 */
	public void setType(int newType){
		if(highlight != null && changeTypeWhenHightlight != TYPE_DO_NOT_CHANGE){
			newType = changeTypeWhenHightlight;
		}
		if(newType != type){
			switch(newType){
			case TYPE_COMPRESSED:
				compress();
				break;
			case TYPE_EXPANDED:
				expand();
				break;
			case TYPE_PILED:
				pile();
				break;
			}
		}
	}
	
	/**
	 * A meld with cards gets a gold tint on every card sprite. An empty meld shows the touch area
	 * instead, or, while blinking, stops the fade and holds alpha at 0.5. Sprite lookup failures
	 * are ignored.
	 */
	public void onSelected(){
		if(meld.numCards > 0){
			try {
				for (meld.cards.startLoop(); meld.cards.next();) {
					CardSpriteManager.get( meld.cards.card ).setColor(0.83f,0.75f,0.43f);
				}
			} catch (Exception e) {
				
			}
		}else if(touchArea != null ){
			if(isBlinkingBkg){
				touchArea.clearEntityModifiers();
				touchArea.setAlpha(0.5f);
			}else{
				touchArea.setVisible(true);
			}
		}
	}
	
	/**
	 * Same flow as onSelected, but with a near-white tint.
	 */
	public void onSelectedAlternative(){
		if(meld.numCards > 0){
			try {
				for (meld.cards.startLoop(); meld.cards.next();) {
					CardSpriteManager.get( meld.cards.card ).setColor(0.969f,0.914f,0.843f);//white
				}
			} catch (Exception e) {
				
			}
		}else if(touchArea != null ){
			if(isBlinkingBkg){
				touchArea.clearEntityModifiers();
				touchArea.setAlpha(0.5f);
			}else{
				touchArea.setVisible(true);
			}
		}
	}
	
	/**
	 * Restores a white tint on all cards; the touch area stays visible while blinking, so the
	 * blink keeps running.
	 */
	public void onUnselected(){
		try {
			for (meld.cards.startLoop(); meld.cards.next();) {
				CardSpriteManager.get( meld.cards.card ).setColor(1f,1f,1f);
			}
			if(touchArea != null && !isBlinkingBkg){
				touchArea.setVisible(false);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Tests a point against the meld's rotated rectangle using the width and height from update().
	 * Exact multiples of 90 degrees take axis-aligned fast paths with strict bounds. Example at
	 * 90: the meld spans startX-height..startX in x and startY..startY+width in y.
	 */
	public boolean contains(final float pX, final float pY){
		float deg = rotation;
		
		//Easier way to calculate contains
		if(deg == 0f || deg == 360f){
			return (pX > startX) && (pX < startX+width) && (pY > startY) && (pY < startY+height);
		}
		if(deg == 90f || deg == -270f){
			return (pX < startX) && (pX > startX-height) && (pY > startY) && (pY < startY+width);
		}
		if(deg == 180f || deg ==-180f){
			return (pX < startX) && (pX > startX-width) && (pY < startY) && (pY > startY-height);
		}
		if(deg == 270f || deg == -90f){
			return (pX > startX) && (pX < startX+height) && (pY < startY) && (pY > startY-width);
		}
		
		//Global Vertex to check the touch
		int gx1, gy1, gx2, gy2, gx3, gy3;
		gx1 = (int) startX;
		gy1 = (int) startY;
		gx2 = (int) (startX+width*Math.cos(rotation*MathUtils.DEG_TO_RAD));
		gy2 = (int) (startY+width*Math.sin(rotation*MathUtils.DEG_TO_RAD));
		gx3 = (int) (startX+height*Math.cos((rotation+90f)*MathUtils.DEG_TO_RAD));
		gy3 = (int) (startY+height*Math.sin((rotation+90f)*MathUtils.DEG_TO_RAD));
		
		int a = gx3-gx1;
		int b = gy3-gy1;
		
		int c = gx2-gx1;
		int d = gy2-gy1;
		
		// The point is inside when its projection on each edge falls between that edge's ends.
		// Example: start (0,0), rotation 45, width 100, height 50 gives c=d=70, a=-35, b=35; point
		// (20,40) yields 4200, -5600, 700 and -1750, so it is inside.
		float ab1 = c*(pX-gx1)+d*(pY-gy1);
		float ab2 = c*(pX-gx2)+d*(pY-gy2);
		float ad1 = a*(pX-gx1)+b*(pY-gy1);
		float ad3 = a*(pX-gx3)+b*(pY-gy3);
		
		return (ab1 >= 0) && (ab2 <= 0) && (ad1 >= 0) && (ad3 <= 0);
	}
	
	/**
	 * Takes a highlight from the manager only if none is held, so repeated calls keep the same
	 * one. The type switch and card reordering still run on every call.
	 */
	public void showHighlight(){
		if(highlight == null){
			highlight = MeldHighlightManager.getNewHighlight();
			highlight.setPosition(this.highLightX, this.highLightY);
			highlight.setRotation(this.rotation);
			highlight.setWidth(this.cardWidth);
			highlight.setHeight(this.highlightHeight);
			highlight.setScaleX(highLightScaleX);
			
			colorHighlight();
		}
		if(changeTypeWhenHightlight != TYPE_DO_NOT_CHANGE){
			setType(changeTypeWhenHightlight);
			try {
				if(meld.isClean){
					if(highlightCleanTopCardSuit.length > 0){
						for (meld.cards.startLoop(); meld.cards.next();) {
							for (int i = 0; i < highlightCleanTopCardSuit.length; i++) {
								if(meld.cards.card.suit == highlightCleanTopCardSuit[i] &&
										!meld.wildRanks.contains(meld.cards.card.rank)){
									// Moves the first qualifying card to the last index and
									// returns, so at most one card moves per call; exceptions from
									// the deck are ignored.
									meld.cards.move(meld.cards.card, meld.numCards-1);
									return;
								}
							}
						}
					}
				}else{
					if(highlightDirtyTopCardSuit.length > 0){
						for (meld.cards.startLoop(); meld.cards.next();) {
							for (int i = 0; i < highlightDirtyTopCardSuit.length; i++) {
								if(meld.cards.card.suit == highlightDirtyTopCardSuit[i] &&
										!meld.wildRanks.contains(meld.cards.card.rank)){
									meld.cards.move(meld.cards.card, meld.numCards-1);
									return;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Returns the highlight to the manager and clears the reference, which lets update() and
	 * setType see the meld as unhighlighted.
	 */
	public void hideHighlight(){
		MeldHighlightManager.removeHighlight(highlight);
		highlight = null;
	}
	
	/**
	 * Alpha blending on the touch area makes the fades visible. The timer re-arms itself only
	 * while isBlinkingBkg is true, so turning blinking off stops the cycle. The handler is kept in
	 * blinkingTimer and returned to the caller.
	 */
	public TimerHandler setupBlinkingBackground(final float pSeconds){
		this.touchArea.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		blinkingTimer = new TimerHandler(pSeconds, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if(isBlinkingBkg){
					blinkToggle(pSeconds);
					pTimerHandler.reset();
				}
			}
		});
		return blinkingTimer;
	}
	
	/**
	 * Each toggle starts a fade lasting pSeconds, the same as the timer period, so one fade ends
	 * as the next begins. blinkingOn true means the next fade runs 0 to 0.5.
	 */
	public void blinkToggle(final float pSeconds) {
		if(!isBlinkingBkg) return;
		if (blinkingOn) {
			touchArea.registerEntityModifier(new AlphaModifier(pSeconds, 0.0f , 0.5f));
			blinkingOn = false;
		}else {
			touchArea.registerEntityModifier(new AlphaModifier(pSeconds, 0.5f , 0.0f));
			blinkingOn = true;
		}
	}
	
	/**
	 * Starting sets alpha 0 and blinkingOn true, so the first timer tick fades in from invisible;
	 * stopping only hides the area.
	 */
	public void setBlinkingBkg(boolean isBlinking) {
		if(isBlinking) {
			touchArea.setAlpha(0.0f);
			touchArea.setVisible(true);
			blinkingOn = true;
			this.isBlinkingBkg = true;
		}else {
			touchArea.setVisible(false);
			this.isBlinkingBkg = false;
		}
	}
	
	/**
	 * MeldsOnTable.DIRECTION equal to 2 selects the two-state scheme; any other value selects the
	 * scheme with card-count tiers.
	 */
	public void colorHighlight() {
		if(MeldsOnTable.DIRECTION == 2) {
			colorHighLightBuracoItaliano();
		}else
		{
			colorHighLightBuraco();
		}
	}
	
	/**
	 * Dirty melds use the half-clean color, or the dirty color and legend. Clean melds use 14
	 * cards for the 1000 tier, 13 for 500, and any other count for the plain clean color and
	 * legend.
	 */
	private void colorHighLightBuraco() {
		
		if(highlight == null) return;
		
		if(!meld.isClean){
			// DIRTY BURACO
			if(meld.isHalfClean){
				// BURACO PARTIAL CLEAN
				changeHighlightColor(highlightColorHalfClean);
			}else{
				// DIRTY BURACO
				changeHighlightColor(highlightColorDirty);
				highlight.getLegend().setText(MeldsOnTable.dirtyLegend);
			}
		}
		else
		{
			if(meld.cards.numCards == 14){
				changeHighlightColor(highlightColor1000);
				// CLEAN BURACO 1000
				highlight.getLegend().setText("1000");
			} else if(meld.cards.numCards == 13){
				changeHighlightColor(highlightColor500);
				// CLEAN BURACO 500
				highlight.getLegend().setText("500");
			} else {
				// CLEAN BURACO
				changeHighlightColor(highlightColorClean);
				highlight.getLegend().setText(MeldsOnTable.cleanLegend);
			}			
		}
	}
	
	/**
	 * Two states only: dirty or clean, each with its own color and legend.
	 */
	private void colorHighLightBuracoItaliano() {
		
		if(highlight == null) return;
		
		if(!meld.isClean){
			// DIRTY BURACO
			changeHighlightColor(highlightColorDirty);
			highlight.getLegend().setText(MeldsOnTable.dirtyLegend);
		}
		else
		{
			// CLEAN BURACO
			changeHighlightColor(highlightColorClean);
			highlight.getLegend().setText(MeldsOnTable.cleanLegend);
		}
	}
	
	/**
	 * Maps a color code to RGBA; every case uses alpha 0.7.
	 */
	private void changeHighlightColor(int color){
		switch(color){
		case HIGHLIGHT_COLOR_GREY:
			highlight.setColor(0.2f, 0.2f, 0.2f,0.7f);
			break;
		case HIGHLIGHT_COLOR_GREEN:
			highlight.setColor(0.2f, 0.6f, 0.0f,0.7f);
			break;
		case HIGHLIGHT_COLOR_RED:
			highlight.setColor(0.498f, 0.157f, 0.157f,0.7f);
			break;
		case HIGHLIGHT_COLOR_DARK_RED:
			highlight.setColor(0.627f, 0.416f, 0.274f,0.7f);
			break;
		case HIGHLIGHT_COLOR_BLUE:
			highlight.setColor(0.102f, 0.439f, 0.78f,0.7f);
			break;
		case HIGHLIGHT_COLOR_YELLOW:
			highlight.setColor(1.0f, 0.8f, 0.0f,0.7f);
			break;
		default:
			highlight.setColor(0.6f, 0.6f, 0.6f,0.7f);
			break;
		}
	}
	
	/**
	 * frame is created only by the constructors that take a callback.
	 */
	public void showFrame(boolean isVisible) {
		frame.setVisible(isVisible);
	}
	
	/**
	 * Setting the same scale returns early. Otherwise the sprites are rescaled, card size, steps
	 * and highlight sizes are recomputed, and the current type is reapplied. Example: original
	 * width 100 at scale 0.5 gives cardWidth 50 and an expanded horizontal step of 11.
	 */
	public void setScale(float scale){
		if(this.scale == scale)return;
		
		this.scale = scale;
		
		meld.cards.startLoop();
		try {
			CardSpriteManager.setScale( meld.cards, scale);
		} catch (Exception e) {
			
		}
		this.cardWidth = originalCardWidth*scale;
		this.cardHeight = originalCardHeight*scale;
		
		this.spacingExpandedHor = SPACING_EXPANDED_HOR*cardWidth;
		this.spacingExpandedVer = SPACING_EXPANDED_VER*cardWidth;
		this.spacingCompressedHor = SPACING_COMPRESSED_HOR*cardWidth;
		this.spacingCompressedVer = SPACING_COMPRESSED_VER*cardWidth;
		this.spacingPiledHor = SPACING_PILED_HOR*cardWidth;
		this.spacingPiledVer = SPACING_PILED_VER*cardWidth;
		
		this.highlightHeight = SPACING_HIGHLIGHT_HEIGHT*cardHeight;
		this.highlightMargin = SPACING_HIGHLIGHT_MARGIN*cardHeight;
		
		switch (type) {
		case TYPE_COMPRESSED:
			compress();
			break;
		case TYPE_EXPANDED:
			expand();
			break;
		case TYPE_PILED:
			pile();
			break;
		}
	}
	
	/**
	 * true raises cards with setTopLowLevel and false with setTop; in both branches the highlight
	 * is raised after the cards. Exceptions are ignored.
	 */
	public void setTop(boolean doNotTop){
		try {
			if(doNotTop){
				for (meld.cards.startLoop(); meld.cards.next();) {
					CardSpriteManager.setTopLowLevel( meld.cards.card );
				}
				MeldHighlightManager.setTop(highlight);
			}else{
				for (meld.cards.startLoop(); meld.cards.next();) {
					CardSpriteManager.setTop( meld.cards.card );
				}
				MeldHighlightManager.setTop(highlight);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Computes card targets and meld size for the current type, then places the highlight fields,
	 * auto-shows or hides the highlight, and resizes the touch area. Callers must run it after any
	 * change to cards, type, scale or position.
	 */
	public void update(){
		this.rotCos = (float) Math.cos(this.rotation*MathUtils.DEG_TO_RAD);
		this.rotSin = (float) Math.sin(this.rotation*MathUtils.DEG_TO_RAD);
		int i=0;
		float cX=0f;
		float cY=0f;
		Card card = null;
		switch (type) {
		case TYPE_EXPANDED:
		case TYPE_PILED:
			// Example: 4 cards expanded horizontally with cardWidth 100 and cardHeight 140 give
			// width 22·3+100 = 166 and height 140.
			width = spaceHor*(meld.numCards-1)+cardWidth;
			height = spaceVer*(meld.numCards-1)+cardHeight;
			
			float hSpace = spaceHor;
			float vSpace = spaceVer;
			
			// Spreads the overflow evenly: with maxWidth 150 and 4 cards of width 100, the step
			// becomes 50/3 ≈ 16.67.
			if(width>maxWidth && maxWidth != 0) {
				width = maxWidth;
				hSpace = (maxWidth - cardWidth)/(float)(meld.numCards - 1);
			}
			
			if(height>maxHeight && maxHeight != 0) {
				height = maxHeight;
				vSpace = (maxHeight - cardHeight)/(float)(meld.numCards - 1);
			}
			
			// Card i sits at start plus (hSpace·i, vSpace·i) rotated by rotation: x adds cos·cX −
			// sin·cY, and y adds sin·cX + cos·cY. Example: at 90 degrees with a step of 22, card 2
			// lands at (startX, startY+44).
			if(rotatedCards.numCards == 0){
				// All cards on the same direction
				if(meld.cards != null) {
					for (meld.cards.startLoop(); meld.cards.next();) {
						if(meld.cards.card != null) {
							card = meld.cards.card;						
							cX = hSpace*i;
							card.toX = startX+rotCos*cX;
							card.toY = startY+rotSin*cX;
							cY = vSpace*i;
							card.toX += -rotSin*cY;
							card.toY += rotCos*cY;
							card.toRot = rotation;
						}
						// The index advances even for a null slot, so later cards keep their
						// positions.
						i++;
					}
				}
			}else{
				// Some cards are rotated
				i = 0;//used as index only for non rotated cards

				// Rotated cards go to the x offset of the last slot, shifted along the meld's y
				// axis by vSpace·i + cardHeight − (cardHeight−cardWidth)/2 and turned −90°.
				// Example: with width 100 and height 140, that shift is 120. i counts only upright
				// cards, so they close up.
				for (meld.cards.startLoop(); meld.cards.next();) {	
					boolean isRotated = false;
					for (rotatedCards.startLoop(); rotatedCards.next();) {
						if(rotatedCards.card.isSame(meld.cards.card) ){
							isRotated = true;
							break;
						}
					}
					if(isRotated) {
						cX = hSpace*(meld.cards.numCards-1);
						cY = vSpace*i;	
						meld.cards.card.toX = startX+cX*rotCos;
						meld.cards.card.toY = startY+cX*rotSin;
						meld.cards.card.toX += (-rotSin)*((cY+cardHeight-(cardHeight-cardWidth)*0.5f));
						meld.cards.card.toY += (rotCos)*(cY+cardHeight-(cardHeight-cardWidth)*0.5f);
						meld.cards.card.toRot = rotation-90.0f;
					}else{
						card = meld.cards.card;							
						cX = hSpace*i;
						card.toX = startX+rotCos*cX;
						card.toY = startY+rotSin*cX;
						cY = vSpace*i;
						card.toX += -rotSin*cY;
						card.toY += rotCos*cY;
						card.toRot = rotation;
						i++;
					}
				}
			}

			break;
		// The first card sits at the start, followed by one expanded step. Ordinary cards in a run
		// share one spot, with a compressed step before the last card. Wild cards, and the card
		// before a wild, get expanded steps. A wild here is a card with a rank in wildRanks that
		// is either rank -1 or in a meld that is not clean.
		case TYPE_COMPRESSED:
			cX = 0f;
			cY = 0f;
			if(meld.numCards > 0){
				int hDir, vDir;
				// Only one axis grows: hDir and vDir zero out the other step.
				if(direction == DIR_HORIZONTAL){
					hDir = 1;
					vDir = 0;
				}else{
					hDir = 0;
					vDir = 1;
				}
				boolean isWild;
				int indexNext;
				boolean skipCompressed = false;
				meld.cards.startLoop();
				meld.cards.next();
				if(meld!= null && meld.cards!= null && meld.cards.card != null){
					card= meld.cards.card;				
					meld.cards.card.toX = startX+rotCos*cX;
					meld.cards.card.toY = startY+rotSin*cX;
					meld.cards.card.toX += -rotSin*cY;
					meld.cards.card.toY += rotCos*cY;
					meld.cards.card.toRot = rotation;
					if(meld.wildRanks.contains( meld.cards.card.rank ) 
							&& (meld.cards.card.rank == -1 || !meld.isClean) ){
						skipCompressed = true;
					}
				}
				
				cX += spacingExpandedHor*hDir;
				cY += spacingExpandedVer*vDir;
				while(meld!= null && meld.cards!= null && meld.cards.next()){

					if(meld== null || meld.cards== null)continue;

					// The last card takes the current offset with no further step, which fixes the
					// final width.
					if(meld.cards.card == meld.cards.last()){
						meld.cards.card.toX = startX+rotCos*cX;
					    meld.cards.card.toY = startY+rotSin*cX;
					    meld.cards.card.toX += -rotSin*cY;
					    meld.cards.card.toY += rotCos*cY;
					    meld.cards.card.toRot = rotation;
						continue;
					}
					if(meld!= null && meld.wildRanks != null && meld.wildRanks.contains( meld.cards.card.rank )
							&& (meld.cards.card.rank == -1 || !meld.isClean) ){
						isWild = true;
					}else{
						isWild = false;
					}
					
					if(isWild){
						// Wild cards are always shown expanded
						meld.cards.card.toX = startX+rotCos*cX;
					    meld.cards.card.toY = startY+rotSin*cX;
					    meld.cards.card.toX += -rotSin*cY;
					    meld.cards.card.toY += rotCos*cY;
					    meld.cards.card.toRot = rotation;
						cX += spacingExpandedHor*hDir;
						cY += spacingExpandedVer*vDir;
						skipCompressed = true;
						continue;
					}

					// indexOf gives the current position, so the next card can be checked for
					// being wild.
					indexNext = meld.cards.indexOf( meld.cards.card );
					indexNext += 1;
				
					if(indexNext < meld.numCards &&  meld!= null && meld.wildRanks != null && meld.wildRanks.contains(meld.cards.get(indexNext).rank)
							&& (meld.cards.get(indexNext).rank == -1 || !meld.isClean) ){
						// Adds a compressed step before a card that precedes a wild, unless the
						// previous step was already expanded or this card is at index 1, right
						// after the first card's expanded step.
						if(!skipCompressed && indexNext - 1 != 1){
							cX += spacingCompressedHor*hDir;
							cY += spacingCompressedVer*vDir;
						}
						if(meld!= null && meld.cards!= null && meld.cards.card != null){
							meld.cards.card.toX = startX+rotCos*cX;
						    meld.cards.card.toY = startY+rotSin*cX;
						    meld.cards.card.toX += -rotSin*cY;
						    meld.cards.card.toY += rotCos*cY;
						    meld.cards.card.toRot = rotation;
						}
						cX += spacingExpandedHor*hDir;
						cY += spacingExpandedVer*vDir;
						skipCompressed = true;
					}else{
						if(meld!= null && meld.cards!= null){
							card = meld.cards.card;					
							if(card != null){
								card.toX = startX+rotCos*cX;
							    card.toY = startY+rotSin*cX;
							    card.toX += -rotSin*cY;
							    card.toY += rotCos*cY;
							    card.toRot = rotation;	
							}
						}
						
						// A card after a wild gets an expanded step. Otherwise only the
						// second-to-last card advances, by the compressed step. Example: 5
						// ordinary cards with width 100 sit at 0, 22, 22, 22 and 27.6, giving
						// width 127.6.
						if(skipCompressed){
							cX += spacingExpandedHor*hDir;
							cY += spacingExpandedVer*vDir;
							skipCompressed = false;
						}
						else if(indexNext==meld.numCards-1){
							cX += spacingCompressedHor*hDir;
							cY += spacingCompressedVer*vDir;
						}
					}
				}
				
				// With one card the offset would still hold the first expanded step, so the size
				// falls back to a single card.
				if(meld.cards.numCards==1){
					width = cardWidth;
					height = cardHeight;
				}
				else{
					width = cardWidth+cX;
					height = cardHeight+cY;
				}
			}else{
				// An empty meld is given a 1×1 size, the same as after reset.
				width = 1f;
				height = 1f;
			}
			break;
		}
		
		// The band is offset by the margin along the meld's x axis, then by height −
		// 1.3·highlightHeight − margin along its y axis. Example: at 0 degrees with height 140 and
		// band 39.2, highLightY = startY + 89.04.
		highLightX = startX + highlightMargin*rotCos;
		highLightY = startY + highlightMargin*rotSin;
		highLightX = (float) (highLightX + (height - highlightHeight*1.3 - highlightMargin)*(-rotSin));
		highLightY = (float) (highLightY + (height - highlightHeight*1.3 - highlightMargin)*(rotCos));
		highLightRot = rotation;
		
		// Automatic show and hide runs only when minNumCardsHighlight is zero or more.
		if(minNumCardsHighlight >= 0){
			if(meld.numCards >= minNumCardsHighlight){
				if(highlight == null){
					showHighlight();
				}
			}else{
				if(highlight != null){
					hideHighlight();
				}
			}
		}
		
		// The width follows the meld minus both margins, and the color is reapplied because the
		// clean state and card count may have changed.
		if(highlight != null){
			highlight.setWidth(width-2*highlightMargin);
			highlight.setHeight(highlightHeight);
			
			colorHighlight();
		}
		
		// Runs last, so the touch area uses the width and height just computed.
		updateTouchArea();
	}
	
	/**
	 * When not fixed, the size is clamped up to the minimum. Position, rotation, frame and outline
	 * always follow. At exactly 180 degrees the frame offset is subtracted; otherwise it is added.
	 * Example: a 166×140 area shifts the frame by (0.83, 0.7).
	 */
	public void updateTouchArea() {
		if(touchArea != null){
			if(!isFixedTouchArea){
				if(this.width < touchAreaMinWidth){
					touchArea.setWidth(touchAreaMinWidth);
				}else{
					touchArea.setWidth(this.width);
				}
				if(this.height < touchAreaMinHeight){
					touchArea.setHeight(touchAreaMinHeight);
				}else{
					touchArea.setHeight(this.height);
				}
			}
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(rotation);
			if(rotation == 180.0f){
				frame.setPosition(startX - touchArea.getWidth() * 0.02f * 0.5f, startY - touchArea.getHeight() * 0.02f * 0.5f);
			}else{
				frame.setPosition(startX + touchArea.getWidth() * 0.02f * 0.5f, startY + touchArea.getHeight() * 0.02f * 0.5f);
			}
			frame.setRotation(rotation);
			line1.setPosition(0, 0, touchArea.getWidth(), 0);
			line2.setPosition(touchArea.getWidth(), 0, touchArea.getWidth(), touchArea.getHeight());
			line3.setPosition(0, 0, 0, touchArea.getHeight());
			line4.setPosition(0, touchArea.getHeight(), touchArea.getWidth(), touchArea.getHeight());
		}
	}
	
	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Read only by the touch handler built in the second constructor.
	 */
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}
}
