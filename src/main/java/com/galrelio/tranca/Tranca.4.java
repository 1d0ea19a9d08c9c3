package com.galrelio.tranca;
import android.util.Log;
import android.util.SparseArray;
import com.lormeren.ui.button.ButtonPositionManager;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.ai.IAIProcessFinished;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Game activity for this card game. onLoadComplete builds the whole table scene. Touches go to the
 * local handlers when TrancaGameManager.gameMode is 1, and to the mp handlers otherwise. Server
 * commands are polled only when gameMode is 2.
 */
public class Tranca extends BaseGameActivity implements IServerCommandCallBack {

	private static int CAMERA_WIDTH  = 800;
	private static int CAMERA_HEIGHT = 480;	

	// Table screen positions variables initialization
	public static float STOCK_X = 0;
	public static float STOCK_Y	= 0;
	
	public static float ARROW_STOCK_X			= 0;
	public static float ARROW_STOCK_Y			= 0;
	public static float ARROW_STOCK_Y_END		= 0;
	public static float ARROW_STOCK_R			= 0;
	public static float ARROW_DISCARD_X			= 0;
	public static float ARROW_DISCARD_Y			= 0;
	public static float ARROW_DISCARD_Y_END		= 0;
	
	public static float DISCARD_X				= 0;
	public static float DISCARD_Y 				= 0;
	public static float DISCARD_R				= 0;
	public static float DISCARD_W				= 0;
	
	public static float PLAYER_MELDS_AREA_X 			= 0;
	public static float PLAYER_MELDS_AREA_Y 			= 0;
	public static float PLAYER_MELDS_AREA_WIDTH 		= 0;
	public static float PLAYER_MELDS_AREA_HEIGHT 		= 0;
	public static float PLAYER_MELDS_AREA_ROT 			= 0;	
	public static float PLAYER_MELDS_AREA_MARGIN_X 		= 0;	
	public static float PLAYER_MELDS_AREA_MARGIN_Y 		= 0;	
	public static float PLAYER_MELDS_AREA_MARGIN_END_X 	= 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_Y 	= 0;
	
	public static float RIVAL_MELDS_AREA_X 				= 0;
	public static float RIVAL_MELDS_AREA_Y 				= 0;
	public static float RIVAL_MELDS_AREA_WIDTH 			= 0;
	public static float RIVAL_MELDS_AREA_HEIGHT 		= 0;
	public static float RIVAL_MELDS_AREA_ROT			= 0;	
	public static float RIVAL_MELDS_AREA_MARGIN_X 		= 0; 
	public static float RIVAL_MELDS_AREA_MARGIN_Y 		= 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_X 	= 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_Y 	= 0;
	/**
	 * Indexed by player slot 0 to 3 in onLoadComplete, so it must hold at least four entries.
	 */
	public static int 	DIST_PLAYER_ALIGN[]	= {0,0,0,0};
	
	
	private BitmapTextureAtlas		cardTexture[];
	private BitmapTextureAtlas		keyTexture;

	// Cards pixel size variables.
														
	private float					cardWidth;
	private float					cardHeight;
	private float					cardScale;

	private Deck 					deck;
	private Deck					deckOriginal;
	private Deck					potTop;
	private Deck					potBottom;
	private Deck					savedDiscard;

	private MeldsOnTable 			playerMelds;
	private MeldsOnTable 			rivalMelds;

	private TextureRegion			mMenuBackgroundTextureRegion;
	private TextureRegion 			cardBackTexture;
	private TextureRegion			cardBackTexture2;
	private TextureRegion 			btnExpandCardsTextureRegion;
	private TextureRegion 			arrowTextureRegion;
	
	private Sprite					sptMenuBackground;
	private Sprite 					sptArrowDiscardPile;
	private Sprite 					sptArrowStock;
	private Sprite 					sptBtnExpandCards;
	private Sprite 					keyDown;
	private Sprite 					keyNone;
	
	private Text 					discardLegend;
	
	private ChangeableText 			deckNumCards;
	private ChangeableText			playerMeldPointsText;
	private ChangeableText			rivalMeldPointsText;

	private Font					mFont;
	
	private IEntity 				mLayer;
	private MeldSprite 				discardPile;
	private Card 					discardPileTop;
	private CardsAnimation 			cardsAnimation;
	
	private boolean 				arrowMove1;
	private boolean 				arrowMove2;
	private Scene 					mScene;
	
	private TimerHandler 			AITimer;
	public TimerHandler 			newRoundTimer;
	private TimerHandler 			arrowTimerHandler;
	private TimerHandler 			mpCommandTimer;
	private TimerHandler 			waitingServerTimer;
	
	private boolean 				isStockTouchEnabled;
	private boolean 				isStockTouchedDown;
	private boolean 				isStockSelected;
	private boolean 				hasGameStarted;
	private Rectangle 				stockTouchArea;

	private TiledTextureRegion 		thinkingTextureRegion;
	private AnimatedSprite 			thinkingSprite;

	private HandReleaseMultipleExpand	humanPlayerHand;
	/**
	 * Filled for slots 0 to 3 in onLoadComplete, so it must already have at least four slots by
	 * then. Slot 0 is always the human hand.
	 */
	private IPlayerHand[] 			players;
	private int 					prefNumPlayers;

	private SparseArray<GamePlayerProfile>	playersProfiles;
	private SparseArray<GamePlayerProfile>	originalPlayersProfiles;

	private ArrayList<Integer> 		pointsPlayerPerRound;
	private ArrayList<Integer> 		pointsRivalPerRound;

	private AIActionList 			savedActions;

	private ButtonPositionManager 	screenButtonsPositionManager;
	
	@Override
	public void onLoadComplete() {
		
		sptMenuBackground = new Sprite(0, 0, mMenuBackgroundTextureRegion) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};

		sptMenuBackground.setWidth(CAMERA_WIDTH);
		sptMenuBackground.setHeight(CAMERA_HEIGHT);
		mScene.attachChild(sptMenuBackground);

		mLayer = new Entity();

		mScene.attachChild(mLayer);

		deck = new Deck(108);
		deckOriginal = new Deck(108);
		potTop	= new Deck(11);
		potBottom = new Deck(11);
		
		// Sets dealing duration to 0
		AnimationSpeed.setDealingDuration(0);
		
		// Sets minimum number of cards for a meld to be highlighted
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		
		// Sets the rules of meld
		MeldsOnTable.RULES = 3;
		
		// Sets the type of sorting for the meld
		MeldsOnTable.SORT_TYPE = 9;
		
		// Adds rank 7 to the wild ranks
		MeldsOnTable.WILD_RANKS.add(7);
		
		MeldsOnTable.DIRECTION = 1;
		
		// Highlighting colors
		MeldsOnTable.HIGHLIGHT_COLOR_CLEAN     = 3;
		MeldsOnTable.HIGHLIGHT_COLOR_DIRTY     = 4;	
		MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;

		// instantiates the player melds with their screen positions
		playerMelds = new MeldsOnTable(PLAYER_MELDS_AREA_X,
										PLAYER_MELDS_AREA_Y,
										PLAYER_MELDS_AREA_ROT,
										PLAYER_MELDS_AREA_WIDTH,
										PLAYER_MELDS_AREA_HEIGHT,
										PLAYER_MELDS_AREA_MARGIN_X,
										PLAYER_MELDS_AREA_MARGIN_Y,
										PLAYER_MELDS_AREA_MARGIN_END_X,
										PLAYER_MELDS_AREA_MARGIN_END_Y,
										cardWidth,
										cardHeight);

		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
			@Override
			public void onSelect() {
				if(TrancaGameManager.gameMode == 1){
					onTouchMeldsTable();
				}
				else{
					// A failing mp call is printed and swallowed so the touch callback does not
					// throw.
					try {
						mpTouchMeldTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite sprite) {
				if(TrancaGameManager.gameMode == 1){
					onTouchMeld(sprite);
				}
				else{
					try {
						mpTouchMeld(sprite);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onMeldCompressed() {
				// Refresh the top entities, so that the arrows are always on the top
				CardSpriteManager.setTop(sptBtnExpandCards);
				setArrowsAtTop();
			}

		});

		// Attach the created player meld input area to the scene
		mScene.attachChild(playerMelds.touchArea);

		// Register the created touch area in the scene
		mScene.registerTouchArea(playerMelds.touchArea);

		// Sets the possibility to touch player melds
		playerMelds.enableTouchMelds();

		playerMelds.enableTouchTable();
		
		// Creates the player meld frame
		playerMelds.createFrame(0.99f);

		playerMelds.showFrame(false);
		
		// instantiates the rival melds, which the player cannot touch.
		rivalMelds	= new MeldsOnTable(RIVAL_MELDS_AREA_X,
										RIVAL_MELDS_AREA_Y,
										RIVAL_MELDS_AREA_ROT,
										RIVAL_MELDS_AREA_WIDTH,
										RIVAL_MELDS_AREA_HEIGHT,
										RIVAL_MELDS_AREA_MARGIN_X,
										RIVAL_MELDS_AREA_MARGIN_Y,
										RIVAL_MELDS_AREA_MARGIN_END_X,
										RIVAL_MELDS_AREA_MARGIN_END_Y,
										cardWidth,
										cardHeight);
		// The rival melds take no touch callbacks. The compression callback below is set directly
		// afterwards, so that the arrows still stay on top.
		rivalMelds.setOnTouchCallBack(null, null);
		
		// Register the created meld area in the scene
		mScene.registerTouchArea(rivalMelds.touchArea);
		
		// Creates the rival meld frame
		rivalMelds.createFrame(0.99f);

		rivalMelds.showFrame(false);
		
		rivalMelds.meldCallBack = new IMeldSelectCallBack() {
			@Override
			public void onMeldCompressed() {
				// Refresh the top entities, so that the arrows are always on the top
				CardSpriteManager.setTop(sptBtnExpandCards);	
				setArrowsAtTop();
			}

			@Override
			public void onSelect(MeldSprite sprite) {
			}
		};
		
		// Extracts the card back from the card texture atlas
		cardBackTexture = TextureRegionFactory.extractFromTexture(cardTexture[2], 0, 122, 85, 122, false);
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(cardTexture[2], 255, 122, 85, 122, false);
		
		// Initializes the card sprite manager, passing the layer and the card properties
		CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
		CardSpriteManager.createBackCardsPool(cardBackTexture, 48);
		CardSpriteManager.createBackCardsPool2(cardBackTexture2, 48);
		
		// registers update handler
		mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		
		// Instantiates card animations
		cardsAnimation = new CardsAnimation(deck);
		
		// registers update handlers on the engine
		mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
		mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);

		// Create cards
		createCards();
		
		// instantiates the discard pile meld sprite
		discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R, 
				new IMeldSelectCallBack() {
			
			@Override
			public void onSelect(MeldSprite sprite) {
				if(TrancaGameManager.gameMode == 1)
					onTouchDiscardPile();
				else
					mpTouchDiscard();
			}
			@Override
			public void onMeldCompressed() {
			}
		});
		discardPile.setType(1);
		discardPile.setDirection(1);
		
		// Sets the order of cards in the discard pile meld
		discardPile.meld.sortBy(0);

		// Attaches the touch area of the discard pile to the scene
		discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		discardPile.setMaxWidth(DISCARD_W);
		mScene.attachChild(discardPile.touchArea);
		// Inserted at index 0 so the frame draws behind every other scene child.
		mScene.attachChild(discardPile.frame, 0);
		discardPile.showFrame(false);

		// Registers the discard pile touch area on the scene
		mScene.registerTouchArea(discardPile.touchArea);
		
		// Scale and rotation pivot at the top-left corner, so setScale and setRotation keep the
		// arrow anchored at ARROW_STOCK_X/Y.
		sptArrowStock = new Sprite(0, 0, arrowTextureRegion);
		sptArrowStock.setScaleCenter(0, 0);
		sptArrowStock.setRotationCenter(0, 0);

		sptArrowStock.setScale(cardScale);
		sptArrowStock.setVisible(false);
		CardSpriteManager.addEntity(sptArrowStock);
		sptArrowStock.setPosition(ARROW_STOCK_X, ARROW_STOCK_Y);
		sptArrowStock.setRotation(ARROW_STOCK_R);
		
		sptArrowDiscardPile = new Sprite(0, 0, arrowTextureRegion);
		sptArrowDiscardPile.setScaleCenter(0, 0);
		sptArrowDiscardPile.setRotationCenter(0, 0);

		sptArrowDiscardPile.setScale(cardScale);
		sptArrowDiscardPile.setVisible(false);
		CardSpriteManager.addEntity(sptArrowDiscardPile);
		// Unlike the stock arrow, the discard arrow gets no rotation.
		sptArrowDiscardPile.setPosition(ARROW_DISCARD_X, ARROW_DISCARD_Y);


		// TimerHandler responsible for animating the arrows indicating the possible player action in the game (take from deck or draw card from discard pile).
		arrowTimerHandler = new TimerHandler(0.5f, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {

						// Move the arrow pointing at the stock pile.
						if (arrowMove1) {
							// Clearing first keeps a previous move from running alongside the new
							// one.
							sptArrowStock.clearEntityModifiers();
							sptArrowStock.registerEntityModifier(new MoveYModifier(0.5f, ARROW_STOCK_Y, ARROW_STOCK_Y_END));
							arrowMove1 = false;
						} else {
							sptArrowStock.clearEntityModifiers();
							sptArrowStock.registerEntityModifier(new MoveYModifier(0.5f, ARROW_STOCK_Y_END, ARROW_STOCK_Y));
							arrowMove1 = true;
						}

						// Move the arrow pointing at the discard pile.
						if (arrowMove2) {
							sptArrowDiscardPile.clearEntityModifiers();
							sptArrowDiscardPile.registerEntityModifier(new MoveYModifier(0.5f, ARROW_DISCARD_Y_END, ARROW_DISCARD_Y));
							arrowMove2 = false;
						} else {
							sptArrowDiscardPile.clearEntityModifiers();
							sptArrowDiscardPile.registerEntityModifier(new MoveYModifier(0.5f, ARROW_DISCARD_Y, ARROW_DISCARD_Y_END));
							arrowMove2 = true;
						}
					}
				});

		//Stock touch area defines where the stock pile is located and when the player touches it
		stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (isStockTouchEnabled) {
					try {
					switch (pSceneTouchEvent.getAction()) {
						case TouchEvent.ACTION_DOWN:
							// Give visual feedback to the player that the stock is being touched;
							if(cardsAnimation.stock.numCards > 0)
								CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
							isStockTouchedDown = true;
							isStockSelected = true;
							
							break;
						case TouchEvent.ACTION_MOVE:
							if(!isStockTouchedDown)
								break;
							// Bounds are strict, so a touch exactly on an edge (0 or the
							// width/height) counts as outside.
							if((pTouchAreaLocalX < stockTouchArea.getWidth() && pTouchAreaLocalX > 0) && (pTouchAreaLocalY < stockTouchArea.getHeight() && pTouchAreaLocalY > 0)){
								if(!isStockSelected)
								{
									if(cardsAnimation.stock.numCards > 0)
										CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
									isStockSelected = true;
								}
							}else{
								if(isStockSelected)
								{
									if(cardsAnimation.stock.numCards > 0)
										CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(1.0f, 1.0f, 1.0f);
									isStockSelected = false;
								}
							}
							break;
						case TouchEvent.ACTION_CANCEL:
							// Remove touch feedback from the stock pile.
							if(cardsAnimation.stock.numCards > 0)
								CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(1.0f, 1.0f, 1.0f);
							isStockSelected = false;
							isStockTouchedDown = false;
							break;
						case TouchEvent.ACTION_UP:
							if(isStockSelected){
								// Remove the discard pile top card highlight
								if(discardPileTop!= null){
									CardSpriteManager.get(discardPileTop).setColor(1.0f, 1.0f, 1.0f);
									discardPileTop = null;
								}
								// Remove the stock pile top card highlight
								if(cardsAnimation.stock.numCards > 0)
									CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(1.0f, 1.0f, 1.0f);
								// Stop highlighting the stock pile;
								isStockSelected = false;

								if(TrancaGameManager.gameMode == 1)
									onTouchStock();
								else
									mpTouchStock();
							}
							isStockTouchedDown = false;
							break;
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		stockTouchArea.setVisible(false);
		stockTouchArea.setRotationCenter(0, 0);
		mScene.attachChild(stockTouchArea);
		mScene.registerTouchArea(stockTouchArea);
		
		// Copies the sorted deck, then shuffles the copy
		deckOriginal.copyFrom(deck);
		deckOriginal.riffle();
	
		// Instantiates the AIManager (Artificial Intelligence for rival player)
		AIManager.init(discardPile.meld, deck, prefNumPlayers, new IAIProcessFinished() {
			public void onProcessFinished() {
				handleAIPlayer();		
			}
		});
		
		
		discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
		discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		discardLegend.setAlpha(0.7f);
		discardLegend.setVisible(false);
		discardLegend.setRotationCenter(0,0);
		CardSpriteManager.addEntity(discardLegend);
		
		// Capacity is three characters; the text starts hidden.
		deckNumCards = new ChangeableText(0, 0, mFont, "00", 3);
		deckNumCards.setVisible(false);
		deckNumCards.setRotationCenter(0, 0);
		CardSpriteManager.addEntity(deckNumCards);
		
		// updates the positions of the number of cards in the stock pile and the text "Discard Pile" 
		updateDiscardLegendPosition();
		updateStockNumCardsPosition();
		
		// text in the players' melds used to show the player the melds points
		playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 20);
		playerMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		playerMeldPointsText.setAlpha(0.7f);
		playerMeldPointsText.setVisible(false);

		rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 20);
		rivalMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		rivalMeldPointsText.setAlpha(0.7f);
		rivalMeldPointsText.setVisible(false);
		
		// sets the fonts of MeldHighlightManager (used for highlighting melds).
		MeldHighlightManager.setTextFont(mFont);

		// timer that creates a delay before initializing the next round
		newRoundTimer = new TimerHandler(1F, false, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				initGame();
			}
		});
		mEngine.registerUpdateHandler(newRoundTimer);
		
		thinkingSprite = new AnimatedSprite(0, 0, this.thinkingTextureRegion);
		thinkingSprite.setScale(cardScale);
		thinkingSprite.animate(120L);
		thinkingSprite.setVisible(false);
		// Animates at 120 ms per frame, but is frozen while updates are ignored.
		thinkingSprite.setIgnoreUpdate(true);
		mScene.attachChild(thinkingSprite);

		savedActions = new AIActionList(100);

		savedDiscard = new Deck();
		
		pointsPlayerPerRound = new ArrayList<Integer>();
		pointsRivalPerRound = new ArrayList<Integer>();
			
		// Only one of mpCommandTimer and AITimer is created; the other stays null. Neither is
		// auto-resetting, so each fires once and then waits for a reset() before firing again.
		if(TrancaGameManager.gameMode == 2){
			mpCommandTimer = new TimerHandler(0.1f, new ITimerCallback() {			
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					mpProcessServerCommandOnQueue();						
				}
			});
			// Marking the callback as already triggered keeps the 0.1 s queue poll from firing
			// until the timer is reset.
			mpCommandTimer.setTimerCallbackTriggered(true);
			mEngine.registerUpdateHandler(mpCommandTimer);
		}
		else{
			// The bot waits 1.35 times the card move duration. With a move of 0.4 s, that is 0.54
			// s.
			AITimer = new TimerHandler(AnimationSpeed.cardMove*1.35f, new ITimerCallback() {			
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					// Fires only once the game has started, so a timer that elapses during setup
					// does not make the bot act.
					if(hasGameStarted){
						Log.i("BOT_ACTION", "[handleAIPlayer] onLoadComplete - AITimer - onTimePassed");
						handleAIPlayer();
					}
				}
			});
			mEngine.registerUpdateHandler(AITimer);
		}
		
		final TextureRegion keyDownRegion = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
		keyDown = new Sprite(0,0, keyDownRegion);
		keyDown.setRotationCenter(0,0);
		keyDown.setScaleCenter(0,0);
		keyDown.setScale(cardScale);
		
		final TextureRegion keyNoneRegion = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66, false);
		keyNone = new Sprite(0,0, keyNoneRegion);
		keyNone.setRotationCenter(0,0);
		keyNone.setScaleCenter(0,0);
		keyNone.setScale(cardScale);
		
		// Extracts the player icon from the key texture atlas
		final TextureRegion iconRegion = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
		sptBtnExpandCards = new Sprite(0, 0, btnExpandCardsTextureRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				// expands the human player hand
				humanPlayerHand.expand();
				return true;
			}
		};

		sptBtnExpandCards.setScaleCenter(0, 0);
		sptBtnExpandCards.setRotationCenter(0, 0);
		sptBtnExpandCards.setScale(cardScale);
		sptBtnExpandCards.setVisible(false);

		// instantiates the profiles for the players
		playersProfiles = new SparseArray<GamePlayerProfile>();
		originalPlayersProfiles = new SparseArray<GamePlayerProfile>();

		
		// configure players
		for (int i = 0; i < 4; i++) {
			Sprite iconSprite = new Sprite(0, 0, iconRegion);
			
			if(i == 0){
				iconSprite.setScale((cardHeight / 7) / (float)iconSprite.getWidth());
				humanPlayerHand = new HandReleaseMultipleExpand(true, 0, DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight, mEngine, keyDown, keyNone, sptBtnExpandCards);
				players[i] = humanPlayerHand;
				mScene.registerTouchArea(players[i].getTouchShape());
				final GamePlayerProfile profile = createHumanPlayerProfile();
				profile.setAvatar(AvatarManager.INSTANCE.getPlayerAvatar(this));
				playersProfiles.put(i, profile);
				// The human profile is the same object in both arrays. Each bot gets two separate
				// createSPBot results, so changing the current bot profile leaves the original
				// untouched.
				originalPlayersProfiles.put(i, profile);
				humanPlayerHand.setMarginBottonScaleFactor(0.55f);
			}else{
				players[i] = new AIHand(
					DIST_PLAYER_ALIGN[i], 
					cardHeight / 7,
					CAMERA_WIDTH*0.65f + AIHand.BACKGROUND_BORDER * 2, CAMERA_WIDTH, CAMERA_HEIGHT, 
					cardWidth, 
					cardHeight);
				playersProfiles.put(i, createSPBot(i));				
				originalPlayersProfiles.put(i, createSPBot(i));				
			}
			players[i].setIcon(iconSprite);
			players[i].setupTimeOut();
		}
		
		// While the hand is expanded, the discard pile, melds and stock ignore touches and the
		// screen is dimmed. Compressing re-enables all three unconditionally.
		IHandExpandCallBack expandCallBack = new IHandExpandCallBack() {			
			@Override
			public void onExpand() {
				enableTouchDiscardPile(false);
				enableTouchMelds(false);
				enableTouchStock(false);
				
				showBlackScreen();
				setComponentsVisibility(false);
			}
			
			@Override
			public void onCompress() {
				enableTouchDiscardPile(true);
				enableTouchMelds(true);
				enableTouchStock(true);
				
				hideBlackScreen();
				setComponentsVisibility(true);
			}
		};
		
		humanPlayerHand.setExpandCallBack(expandCallBack);
		
		configureScreenButtons();
		setupBlackScreen();
		updateRules();
		configurePreferenceMenu();
		
		if(TrancaGameManager.gameMode == 2){	
			setupWaitingServerScreen();
			setupPlayerTimeoutLimit();
			// reset() follows the setup calls directly, so waitingServerTimer must exist by this
			// point.
			waitingServerTimer.reset();
		}
		
		// Each frame is inserted before the current last child, so that child stays drawn above
		// the frames. The second call sees the count already raised by the first insert.
		mScene.attachChild(playerMelds.frame, mScene.getChildCount()-1);
		mScene.attachChild(rivalMelds.frame, mScene.getChildCount()-1);
		
		playerMelds.addFrameText(playerMeldPointsText, 1);
		rivalMelds.addFrameText(rivalMeldPointsText, 1);
		
		// Attached and registered last so the expand button draws over the meld frames.
		mScene.attachChild(sptBtnExpandCards);
		mScene.registerTouchArea(sptBtnExpandCards);
		
		this.screenButtonsPositionManager.updateButtons();

		// Runs on the update thread. Orientation constants are refreshed before the screen
		// entities are repositioned from them.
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
