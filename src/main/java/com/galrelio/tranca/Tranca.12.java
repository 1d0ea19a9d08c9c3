package com.galrelio.tranca;

import android.util.TypedValue;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.widget.LinearLayout;
import com.lormeren.tranca.model.Turn;
import com.lormeren.tranca.model.TurnState;
import com.lormeren.ui.button.ButtonPositionManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.tranca.ai.AIManager;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack {
		
	// dimensions
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
		
	// screen entities 
	public static int[] DIST_PLAYER_ALIGN = {0,0,0,0};
	public static float STOCK_X = 0, STOCK_Y = 0, STOCK_R = 0;
	public static float ARROW_STOCK_X = 0, ARROW_STOCK_Y = 0, ARROW_STOCK_R = 0;
	public static float ARROW_DISCARD_X = 0, ARROW_DISCARD_Y = 0, ARROW_DISCARD_R = 0;
	public static float POT_X[] = {0,0}, POT_Y[] = {0,0}, POT_R[] = {0,0};
	public static float DISCARD_X = 0, DISCARD_Y = 0, DISCARD_R = 0, DISCARD_W = 0;
	public static float PLAYER_MELDS_AREA_X = 0, PLAYER_MELDS_AREA_Y = 0;
	public static float PLAYER_MELDS_AREA_WIDTH = 0, PLAYER_MELDS_AREA_HEIGHT = 0;
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0, PLAYER_MELDS_AREA_MARGIN_Y = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0, PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
	public static float RIVAL_MELDS_AREA_X = 0, RIVAL_MELDS_AREA_Y = 0;
	public static float RIVAL_MELDS_AREA_WIDTH = 0, RIVAL_MELDS_AREA_HEIGHT = 0;
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0, RIVAL_MELDS_AREA_MARGIN_Y = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0, RIVAL_MELDS_AREA_MARGIN_END_Y = 0;	
	public static float BUTTONS_SCREEN_X = 0, BUTTONS_SCREEN_Y = 0, BUTTONS_SCREEN_R = 0;
	public static float DECK_NUM_X = 0, DECK_NUM_Y = 0, DECK_NUM_R = 0;
	public static float DISCARD_LEGEND_X = 0, DISCARD_LEGEND_Y = 0, DISCARD_LEGEND_R = 0;
	
	// hand
	private IPlayerHand[] players;
		
	// other entities
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private Rectangle stockTouchArea;	
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	private ChangeableText deckNumCards;
	private Text discardLegend;
	private MeldSprite discardPile;
	private Card potBottomBackCard;
	private Card potTopBackCard;
	private ButtonPositionManager screenButtonsPositionManager;
			
	private CardsAnimation cardsAnimation;
	private float cardScale;
	private float cardWidth;
	private float cardHeight;
	
	// rules
	private int prefNumPlayers;
	private int prefDirection;
	private boolean prefAllowJoker;
	private boolean prefAllowGroup;
	private boolean prefOpenDiscard;
	private boolean prefDiscardFirstAuto;
	private boolean pref2AWorth500;
	private boolean prefAAWorth1000;
	private boolean prefAllowAA;
	private boolean prefAllowHalfCleanRuns;
	private int prefGoOutCond;
	private int prefTotalPoints;
	private int prefMinPointsToMeldHighScore;
	private int prefMinPointsToMeldLowScore;	
	
	// game
	private boolean mustBuy;
	private boolean ALREADY_REWARDED_END_GAME = false;	
	private int playerMeldedPoints;
	private int rivalMeldedPoints;
	private int turn;
	
	// multiplayer
	private Turn mpTurn;
	
	// screen orientation
	private int screenOrientation;
	private int landscapeOrientation1;
	private int landscapeOrientation2;
	private boolean canChangeOrientation;
	private long orientationDelay;
	private int prefOrientationType;
	private LinearLayout adContainerLayout;
	
	private void updateScreenEntities() {
		
		// Any exception aborts the remaining layout steps and is only printed. Entities after the
		// failing step keep their old positions.
		try {		
			if (potBottomBackCard != null) {
				CardSpriteManager.setTop(potBottomBackCard);
				cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);			
			}
			
			if (potTopBackCard != null) {
				CardSpriteManager.setTop(potTopBackCard);					
				cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);			
			}
			
			// discard pile
			discardPile.setMaxWidth(DISCARD_W);
			discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
			
			discardPile.startX = DISCARD_X;
			discardPile.startY = DISCARD_Y;
			discardPile.rotation = DISCARD_R;			
			discardPile.update();
			cardsAnimation.animate(discardPile, true, false, null);
			
			stockTouchArea.setPosition(STOCK_X, STOCK_Y);
			stockTouchArea.setRotation(STOCK_R);			
			// Hidden so the count does not sit at the new position while the stock is still
			// animating there.
			deckNumCards.setVisible(false);
			
			updateDiscardLegendPosition();				
			updateStockNumCardsPosition();
			
			// Arrows and the card count come back only when the stock has finished moving. The
			// arrow shown depends on whose turn it is and on whether a black three tops the
			// discard pile, which blocks taking the pile.
			cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {				
				public void onAnimationEnd() {					
					deckNumCards.setVisible(true);
					// single player mode
					if(TrancaGameManager.gameMode == 1) {
						if(turn == 0 && mustBuy) {
							if(isDiscardPileTopABlackThree()) {
								showOnlyStockArrow();
							}
							else{
								showStockAndDiscardArrows();
							}					
						}					
						else if(turn == 0) { // my turn, show just discard pile arrow
							showOnlyDiscardArrow();					
						}
					}
					else {						
						if( mpTurn != null && mpTurn.getPlayerId() != null) {
							if(mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId()) && mpTurn.getTurnState() == TurnState.DRAW) {
								if(isDiscardPileTopABlackThree()) {
									showOnlyStockArrow();
								}
								else {					
									showStockAndDiscardArrows();
								}
							}
							else if(	mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())	) {				
								showOnlyDiscardArrow();
							}					
						}
					}
				}
			});
			
			playerMelds.startX = PLAYER_MELDS_AREA_X;
			playerMelds.startY = PLAYER_MELDS_AREA_Y;
			playerMelds.rotation = PLAYER_MELDS_AREA_ROT;
			// The end margin is taken out of the usable area. For example, a width of 400 with an
			// end margin of 20 leaves 380 for the melds.
			playerMelds.width = PLAYER_MELDS_AREA_WIDTH - PLAYER_MELDS_AREA_MARGIN_END_X;
			playerMelds.height = PLAYER_MELDS_AREA_HEIGHT - PLAYER_MELDS_AREA_MARGIN_END_Y;
			playerMelds.marginX = PLAYER_MELDS_AREA_MARGIN_X;
			playerMelds.marginY = PLAYER_MELDS_AREA_MARGIN_Y;
			playerMelds.marginEndX = PLAYER_MELDS_AREA_MARGIN_END_X;
	        playerMelds.marginEndY = PLAYER_MELDS_AREA_MARGIN_END_Y;
			playerMelds.update(true);
			playerMelds.updateFrame();						
			cardsAnimation.animate(playerMelds, true, null);
			
			
			rivalMelds.startX = RIVAL_MELDS_AREA_X;
			rivalMelds.startY = RIVAL_MELDS_AREA_Y;
			rivalMelds.rotation = RIVAL_MELDS_AREA_ROT;
			rivalMelds.width = RIVAL_MELDS_AREA_WIDTH - RIVAL_MELDS_AREA_MARGIN_END_X;
			rivalMelds.height = RIVAL_MELDS_AREA_HEIGHT - RIVAL_MELDS_AREA_MARGIN_END_Y;
			rivalMelds.marginX = RIVAL_MELDS_AREA_MARGIN_X;
			rivalMelds.marginY = RIVAL_MELDS_AREA_MARGIN_Y;
			rivalMelds.marginEndX = RIVAL_MELDS_AREA_MARGIN_END_X;
			rivalMelds.marginEndY = RIVAL_MELDS_AREA_MARGIN_END_Y;
			rivalMelds.update(true);			
			rivalMelds.updateFrame();
			cardsAnimation.animate(rivalMelds, true, null);

			
			sptArrowStock.setPosition(ARROW_STOCK_X, ARROW_STOCK_Y);
			sptArrowStock.setRotation(ARROW_STOCK_R);
			sptArrowDiscardPile.setPosition(ARROW_DISCARD_X, ARROW_DISCARD_Y);
			sptArrowDiscardPile.setRotation(ARROW_DISCARD_R);
			
			// Both arrows start hidden here, and the stock callback above re-shows the ones that
			// apply.
			sptArrowStock.setVisible(false);
			sptArrowDiscardPile.setVisible(false);
			setArrowsAtTop();			
					
			// players and DIST_PLAYER_ALIGN must each hold 4 entries, even in a 2-player game.
			// Hand 0 is skipped here so it animates only after bringBlackScreenToTop, while the
			// other hands animate before it.
			for(int i=0;i<4;i++) {									
				players[i].setAlign(DIST_PLAYER_ALIGN[i]);
				players[i].update();					
				if(i!=0) { 
					cardsAnimation.animate(players[i], true, null);
				}
			}
			
			// black screen here
			bringBlackScreenToTop();
			
			// player animation here
			cardsAnimation.animate(players[0], true, null);
						
			updateWaitingServerScreen();
			
			// update buttons position			
			updateScreenButtonsPosition();
			
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	private void setArrowsAtTop() {
		CardSpriteManager.setTop(sptArrowStock);
		CardSpriteManager.setTop(sptArrowDiscardPile);
	}

	private void setStockNumCardsPortrait() {
		DECK_NUM_X = STOCK_X + cardWidth - cardScale * 41f;
		DECK_NUM_Y = STOCK_Y + cardHeight - deckNumCards.getHeightScaled() - cardScale * 2f;
		DECK_NUM_R = 0.0f;		
	}
	
	private void setStockNumCardsLandscape() {
		DECK_NUM_X = STOCK_X - cardWidth + cardScale * 3f;
		DECK_NUM_Y = STOCK_Y - cardHeight + cardScale * 3f;
		DECK_NUM_R = 90.0f;
	}
	
	private void setStockNumCardsLandscapeInverted() {
		DECK_NUM_X = STOCK_X + cardWidth - deckNumCards.getHeightScaled();
		DECK_NUM_Y = STOCK_Y + cardHeight - cardScale * 41f;
		DECK_NUM_R = -90.0f;
	}
	
	private void updateStockNumCardsPosition() {		
		// 1: dynamic orientation, 3: fixed landscape, otherwise portrait
		if(prefOrientationType == 3) {			
			setStockNumCardsLandscape();
		}
		else if(prefOrientationType == 1) {
			if(screenOrientation==landscapeOrientation1) {
				setStockNumCardsLandscape();
			}
			else if(screenOrientation==landscapeOrientation2) {
				setStockNumCardsLandscapeInverted();
			}
			else {						
				setStockNumCardsPortrait();
			}			
		}
		else {
			setStockNumCardsPortrait();
		}
		
		deckNumCards.setRotation(DECK_NUM_R);
		deckNumCards.setPosition(DECK_NUM_X, DECK_NUM_Y);
	}	
	
	private void setDiscardLegendPortrait() {
		// Centred horizontally on the camera. For example, a legend 200 wide gives (800 - 200) *
		// 0.5 = 300.
		DISCARD_LEGEND_X = (CAMERA_WIDTH - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_Y = DISCARD_Y + (cardHeight - discardLegend.getHeight()) * 0.5f;
		DISCARD_LEGEND_R = 0.0f;			
	}
	
	private void setDiscardLegendLandscape() {
		DISCARD_LEGEND_X = DISCARD_X - DISCARD_W + discardLegend.getHeight() + 5f;
		DISCARD_LEGEND_Y = DISCARD_Y - discardLegend.getWidth() - (cardHeight - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_R = 90.0f;
	}
	
	private void setDiscardLegendLandscapeInverted() {
		DISCARD_LEGEND_X = DISCARD_X + DISCARD_W - discardLegend.getHeight() - 5f;
		DISCARD_LEGEND_Y = DISCARD_Y + discardLegend.getWidth() + (cardHeight - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_R = -90.0f;
	}

	private void updateDiscardLegendPosition() {		
		if(prefOrientationType == 3) {			
			setDiscardLegendLandscape();
		}
		else if(prefOrientationType == 1) {
			if(screenOrientation==landscapeOrientation1) {
				setDiscardLegendLandscape();
			}
			else if(screenOrientation==landscapeOrientation2) {
				setDiscardLegendLandscapeInverted();
			}
			else {						
				setDiscardLegendPortrait();
			}				
		}
		else {
			setDiscardLegendPortrait();
		}
		
		discardLegend.setRotation(DISCARD_LEGEND_R);
		discardLegend.setPosition(DISCARD_LEGEND_X, DISCARD_LEGEND_Y);		
	}
	
	private void getOutOfMySightButtons() {
		// -999 is outside the 800x480 camera on both axes.
		screenButtonsPositionManager.setX(-999);
		screenButtonsPositionManager.setY(-999);
	}
	
	private void updateScreenButtonsPosition() {
		
		// After the end-game reward the buttons are parked off screen. The setPosition call below
		// is skipped in that case, so they stay there across orientation changes.
		if(ALREADY_REWARDED_END_GAME) {
			getOutOfMySightButtons();
		}		
		
		if(prefOrientationType == 3) {			
			setScreenButtonsLandscape();
		}
		else if(prefOrientationType == 1) {
			if(screenOrientation==landscapeOrientation1) {
				setScreenButtonsLandscape();
			}
			else if(screenOrientation==landscapeOrientation2) {
				setScreenButtonsLandscapeInverted();
			}
			else {						
				setScreenButtonsPortrait();
			}				
		}
		else {
			setScreenButtonsPortrait();
		}
		
		if(screenButtonsPositionManager != null && !ALREADY_REWARDED_END_GAME) {
			screenButtonsPositionManager.setPosition(BUTTONS_SCREEN_X, BUTTONS_SCREEN_Y, BUTTONS_SCREEN_R);	
			// The original position is read back after setPosition, so it records where the
			// buttons actually landed for this orientation.
			screenButtonsPositionManager.setOriginalPosX(screenButtonsPositionManager.getX());
			screenButtonsPositionManager.setOriginalPosY(screenButtonsPositionManager.getY());
		}
	}
	
	private void setScreenButtonsPortrait() {
		int distFromTopBottomButton = 0;
		if(adContainerLayout != null) {
			distFromTopBottomButton = adContainerLayout.getHeight();
		}			
		
		// Adds a 7 dp gap below the ad banner, converted to pixels for the current density. At a
		// density of 2.0 that is 14 px.
		distFromTopBottomButton += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		
		BUTTONS_SCREEN_X = CAMERA_WIDTH - cardScale * 70;
		BUTTONS_SCREEN_Y = distFromTopBottomButton + cardScale * 10;
		BUTTONS_SCREEN_R = 0.0f;
	}
	
	private void setScreenButtonsLandscape() {
		BUTTONS_SCREEN_X = CAMERA_WIDTH - cardScale * 10;
		BUTTONS_SCREEN_Y = CAMERA_HEIGHT - cardScale * 70;
		BUTTONS_SCREEN_R = -90.0f;
	}
	
	private void setScreenButtonsLandscapeInverted() {
		BUTTONS_SCREEN_X = cardScale * 10;
		BUTTONS_SCREEN_Y = cardScale * 70;
		BUTTONS_SCREEN_R = 90.0f;
	}
	
	public void updateMeldedPoints() {

		try {
			// rival
			rivalMeldedPoints = 0;
			int meldsCount = rivalMelds.melds.size();
			for (int i = 0; i < meldsCount; i++) {
				rivalMeldedPoints += Points.meldPoints(rivalMelds.melds.get(i).meld);
			}

			// With 4 players the label names the team instead of a single rival.
			if (prefNumPlayers == 4) {
				rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival_team) + " - " + rivalMeldedPoints);
			} else {
				rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival) + " - " + rivalMeldedPoints);
			}
			// must be in front of all melds already added
			rivalMelds.frame.setChildIndex(rivalMelds.frameText, rivalMelds.frame.getChildCount() - 1);
			// must have the smallest zIndex
			rivalMelds.frameText.setZIndex(-10);
			rivalMelds.updateFrame();

			// player (my) points
			playerMeldedPoints = 0;
			meldsCount = playerMelds.melds.size();
			for (int i = 0; i < meldsCount; i++) {
				playerMeldedPoints += Points.meldPoints(playerMelds.melds.get(i).meld);
			}

			if (prefNumPlayers == 4) {
				playerMeldPointsText.setText(getResources().getString(R.string.dialog_player_team) + " - " + playerMeldedPoints);
			} else {
				playerMeldPointsText.setText(getResources().getString(R.string.dialog_player) + " - " + playerMeldedPoints);
			}
			// must be in front of all melds already added
			playerMelds.frame.setChildIndex(playerMelds.frameText, playerMelds.frame.getChildCount() - 1);
			// must have the smallest zIndex
			playerMelds.frameText.setZIndex(-10);
			playerMelds.updateFrame();

		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	private void updateRules() {
		
		if(PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			prefNumPlayers = 2;
		}
		else {
			prefNumPlayers = 4;
		}
		
		prefDirection = 1;
		
		// The default type 3 is always overwritten below. "easy" and "normal" both give type 2,
		// and any other value gives type 3.
		AIManager.setType(3);
		if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {			
			AIManager.setType(2);
		}
		else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {			
			AIManager.setType(2);
		}
		else {
			AIManager.setType(3);
		}
		
		prefTotalPoints = -1;
		prefDiscardFirstAuto = true;
		
		prefMinPointsToMeldLowScore = 0;
		prefMinPointsToMeldHighScore = 0;
		
		// rules
		prefAllowJoker = false;		
		prefAllowGroup = true;		
		prefOpenDiscard = false;	
		// The discard pile display type is set together with the closed-discard setting for the
		// AI.
		discardPile.setType(3);
		AIManager.isDiscardOpen = false;
		pref2AWorth500 = false;
		
		prefAllowAA = false;
		
		prefAAWorth1000 = false;
		
		prefAllowHalfCleanRuns = false;		
		
		prefGoOutCond = 1;
		// runs only, plus groups when allowed
		MeldsOnTable.RULES = 1;				
		// Groups add 2 to the base value of 1. Since prefAllowGroup is set to true above, RULES is
		// always 3 here.
		if(prefAllowGroup)
			MeldsOnTable.RULES += 2;
								
		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;		
		// Both meld areas must be refreshed after the static RULES and CHECK_HALF_CLEAN values are
		// set, or they keep the previous rules.
		playerMelds.updateRules();
		rivalMelds.updateRules();					
		AIManager.areGroupsAllowed = prefAllowGroup;			
		AIManager.numPlayers = prefNumPlayers;
	}
		
	private void onChangeOrientation(final int orientation) {	
		
		// The listener reports ORIENTATION_UNKNOWN when the device lies flat, and no bucket
		// applies to it.
		if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;
		
		if(!canChangeOrientation)
			return;		

		// only in dynamic orientation mode
		if (prefOrientationType != 1) {
			return;
		}		
		
		// Changes closer than 500 ms to the last accepted one are dropped, so sensor jitter near a
		// bucket edge does not rebuild the whole layout repeatedly.
		if (System.currentTimeMillis() < orientationDelay + 500) { // delay in millis
			return;
		}

		int newScreenOrientation;
		int expectedPortrait;
		int expectedLandscape1;
		int expectedReversePortrait;
		int expectedLandscape2;
		Display display = getWindowManager().getDefaultDisplay();
		// orientation values for each sensor angle range, depending on the display's natural rotation
		if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
			expectedPortrait = 1;
			expectedLandscape1 = 3;
			expectedReversePortrait = 4;
			expectedLandscape2 = 2;
		}
		else {
			expectedPortrait = 2;
			expectedLandscape1 = 4;
			expectedReversePortrait = 3;
			expectedLandscape2 = 1;
		}				
		
		// Sensor angles map to four 90-degree buckets centred on 0, 90, 180 and 270. With the
		// display at ROTATION_0, an angle of 100 falls in the 45-135 bucket and gives 3, and 200
		// gives 4.
		if (orientation < 45 || orientation > 315){
			newScreenOrientation = expectedPortrait;}
		else if (orientation < 135){
			newScreenOrientation = expectedLandscape1; }
		else if (orientation < 225){
			newScreenOrientation = expectedReversePortrait;}
		else{
			newScreenOrientation = expectedLandscape2 ;}
		
		// fold one of the positions onto another one
		if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
			// With a natural rotation of 0 or 180, reverse portrait is folded onto portrait. An
			// angle of 200 therefore ends as 1, and the layout only switches among 1, 3 and 2.
			if(newScreenOrientation == expectedReversePortrait){
				newScreenOrientation = expectedPortrait; 
			}
		}
		else {
			// With a natural rotation of 90 or 270, the 45-135 bucket (value 4) is folded onto
			// value 1. An angle of 100 therefore gives 1, not 4.
			if(newScreenOrientation == expectedLandscape1){
				newScreenOrientation = expectedLandscape2 ;  
			}
		}
		
		// Only a real change resets the delay timer and relayouts. The rebuild is posted to the
		// engine update thread so scene entities are changed there, not on the sensor callback
		// thread.
		if(newScreenOrientation != screenOrientation) {			
			
			orientationDelay = System.currentTimeMillis();
			screenOrientation = newScreenOrientation;
			mEngine.runOnUpdateThread(new Runnable() {											
						
				@Override
				public void run() {
					
					updateOrientationConstants();
					
					showBannerIfPossible();
					
					updateScreenEntities();
					
				}
			});
		}
				
	}
	
	
}
