/*
 * Runs a Tranca card table on AndEngine, either against local bots or as a client of a multiplayer
 * server, on one shared set of sprites: stock, two pots, discard pile, four hands and two meld
 * areas. After onLoadComplete builds the scene, the newRoundTimer calls initGame once. In single
 * player the flow is newGame, newRound, dealCards, then startTurn and endTurn until endRound, with
 * handleAIPlayer advancing bots one step per AITimer tick. In multiplayer the touch handlers only
 * send commands, and mpProcessServerCommandOnQueue applies one queued server command per
 * mpCommandTimer tick. Layout lives in static position fields that the orientation setters rewrite
 * before updateScreenEntities moves every sprite, and saveGame and loadGame copy single-player
 * state to and from SavedGame.
 */
package com.galrelio.tranca;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.OrientationEventListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lormeren.tranca.model.GameState;
import com.lormeren.tranca.model.GameStateJson;
import com.lormeren.tranca.model.Team;
import com.lormeren.tranca.model.Turn;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.commands.model.MatchProfilesData;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.persistence.PreferencesManager;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.options.menu.OptionsMenuView;
import com.galrelio.util.ImmersiveUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import com.lormeren.playgames.GooglePlayGames;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.billing.BillingManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.options.menu.IOptionsMenuClickHandler;
import com.galrelio.tranca.stores.StoresConfigs;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import android.graphics.Color;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import android.util.Log;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.ai.IAIProcessFinished;
import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.util.GLHelper;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import java.util.HashMap;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.crashlytics.android.Crashlytics;
import com.galrelio.multiplayer.login.GameServerConnection;
import com.galrelio.tranca.ai.AIAction;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.MeldData;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.util.TypedValue;
import com.lormeren.tranca.model.TurnState;
import android.view.Gravity;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.lormeren.tranca.model.Score;
import com.lormeren.tranca.model.TrancaPlayer;
import com.galrelio.multiplayer.commands.model.FinishMatchData;
import com.galrelio.multiplayer.commands.model.GameStateData;
import com.galrelio.multiplayer.commands.model.PlayerCardsData;
import com.galrelio.multiplayer.commands.model.ScoreTeam;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.Iterator;
import sfs2x.client.core.BaseEvent;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.Lobby;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectPlayerData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.onlineservice.KeepAliveInternetConnection;
import com.galrelio.share.ShareDialog;
import com.galrelio.share.ShareOptions;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;

/**
 * Activity that runs a Tranca table on AndEngine and also receives multiplayer server commands
 * through IServerCommandCallBack.
 *
 * Game activity that builds the Android view layers around the AndEngine surface and receives
 * multiplayer server commands through IServerCommandCallBack.
 *
 * Game activity for this card game. onLoadComplete builds the whole table scene. Touches go to the
 * local handlers when TrancaGameManager.gameMode is MODE_SINGLE, and to the mp handlers otherwise.
 * Server commands are polled only when gameMode is MODE_MULTIPLAYER.
 *
 * Activity for the multiplayer Tranca table. The touch handlers below never change hands or melds
 * themselves: they check the move locally, send a command to the server and show the waiting
 * screen.
 *
 * Activity that applies server commands, one at a time, to the table sprites. Seat 0 is always the
 * local player.
 */
public class Tranca extends BaseGameActivity implements IServerCommandCallBack {
	
	/**
	 * Default sizes only. onLoadEngine overwrites both with the display size, and width always
	 * ends up as the shorter side.
	 */
	// dimensions
	private static int 					CAMERA_WIDTH			= 800;
	private static int 					CAMERA_HEIGHT			= 480;
	/**
	 * Stock count label. Callers write it zero-padded below 10, so 7 cards show as "07". It is
	 * created with "00" and room for three characters, so counts up to 999 fit without growing the
	 * text buffer.
	 */
	private ChangeableText 				deckNumCards;
	/**
	 * Wanted card width as a share of the camera width. On a 480-wide camera this gives 480 * 0.17
	 * = 81.6 px, before onLoadEngine applies the physical size cap.
	 */
	public  static final float 			CARD_REL_DIM			= 0.17f;
	/**
	 * Pixel size of one card cell in the card atlases. createCards steps x by 85 and y by 122
	 * through these cells, and cardScale maps this texture size to the size on screen.
	 */
	public 	static final int			CARD_TEXTURE_WIDTH		= 85;
	public 	static final int			CARD_TEXTURE_HEIGHT		= 122;
	/**
	 * Seat indexes into players[]. The human is 0, the partner 2 across the table, and the rivals
	 * 1 and 3. Two-player games deal only to seats 0 and 2, and the other two hands stay empty.
	 */
	public 	static final int			PLAYER_POS						= 0;
	public  static final int			PARTNER_POS					= 2;
	public  static final int			RIVAL_POS						= 1;
	public  static final int			RIVAL_PARTNER_POS			= 3;
	/**
	 * players[] always has four hands, even in a two-player game. Loops over seats use this bound,
	 * so the two unused seats still get reset, updated and animated.
	 */
	public 	static final int			MAX_PLAYERS					= 4;
	/**
	 * Values of prefGoOutCond, read by canUseAllCards and showDialogCantGoOut. The choices are:
	 * going out at any time, going out only with a meld of seven or more, or going out only with a
	 * clean meld of seven or more.
	 */
	public 	static final int			GO_OUT_NONE 					= 0;
	public 	static final int			GO_OUT_DIRTY				= 1;
	public 	static final int			GO_OUT_CLEAN					= 2;
	/**
	 * Per-seat hand anchor x, y and rotation, indexed by seat. The orientation setters rewrite
	 * them, and the inverted landscape mirrors them through the screen center.
	 */
	public static int[]  				DIST_PLAYER_X					= {0,0,0,0};
	public static int[]  				DIST_PLAYER_Y					= {0,0,0,0};
	public static int[]  				DIST_PLAYER_R					= {0,0,0,0};
	/**
	 * Indexed by player slot 0 to 3 in onLoadComplete, so it must hold at least four entries.
	 */
	// screen entities 
	public static int[]  				DIST_PLAYER_ALIGN				= {0,0,0,0};
	/**
	 * One shared converter for every command this activity sends to the server and every command
	 * it reads back, in both directions.
	 */
	public 	static GameStateJson		jSonConverter					= new GameStateJson();
	public 	static float 				SHUFFLE_X						= 0;
	public  static float				SHUFFLE_Y					= 0;
	public  static float				SHUFFLE_R					= 0;
	// Table screen positions variables initialization
	public  static float 				STOCK_X						= 0;
	public 	static float				STOCK_Y						= 0;
	public 	static float				STOCK_R						= 0;
	/**
	 * Each arrow has a start y and an end y. arrowTimerHandler moves each arrow between its Y and
	 * Y_END every half second, and the rotation fields copy the stock and discard angles.
	 */
	public 	static float				ARROW_STOCK_X				= 0;
	public 	static float				ARROW_STOCK_Y				= 0;
	public	static float				ARROW_STOCK_Y_END			= 0;
	public 	static float				ARROW_STOCK_R				= 0;
	public 	static float				ARROW_DISCARD_X				= 0;
	public 	static float				ARROW_DISCARD_Y				= 0;
	public 	static float				ARROW_DISCARD_Y_END			= 0;
	public 	static float				ARROW_DISCARD_R				= 0;
    /**
     * Index 0 is the bottom pot and index 1 the top pot, as used by dealCards.
     */
	// Constants
	public 	static float[]				POT_X						= {0,0};
	public 	static float[]				POT_Y						= {0,0};
	public 	static float[]				POT_R						= {0,0};
	/**
	 * DISCARD_W is both the width the discard pile may spread across and the width of its fixed
	 * touch area. A tap anywhere along that strip therefore reaches the pile.
	 */
	public 	static float				DISCARD_X					= 0;
	public 	static float				DISCARD_Y					= 0;
	public 	static float				DISCARD_R					= 0;
	public	static float				DISCARD_W					= 0;
	/**
	 * Player meld area geometry. updateScreenEntities subtracts MARGIN_END_X from the width and
	 * MARGIN_END_Y from the height before handing them to playerMelds, which keeps a gap along the
	 * far edges.
	 */
	public 	static float				PLAYER_MELDS_AREA_X			= 0;
	public 	static float				PLAYER_MELDS_AREA_Y			= 0;
	public 	static float				PLAYER_MELDS_AREA_WIDTH		= 0;
	public 	static float				PLAYER_MELDS_AREA_HEIGHT	= 0;
	public 	static float				PLAYER_MELDS_AREA_ROT		= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_X	= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_Y	= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_END_X	= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_END_Y	= 0;
	/**
	 * Same geometry for the rival side. In landscape it starts exactly where the player area ends
	 * along y, and it has the same width and height.
	 */
	public 	static float				RIVAL_MELDS_AREA_X			= 0;
	public 	static float				RIVAL_MELDS_AREA_Y			= 0;
	public 	static float				RIVAL_MELDS_AREA_WIDTH		= 0;
	public 	static float				RIVAL_MELDS_AREA_HEIGHT		= 0;
	public 	static float				RIVAL_MELDS_AREA_ROT		= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_X	= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_Y	= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_END_X	= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_END_Y	= 0;
	/**
	 * Anchor and rotation of the button column, chosen by the setScreenButtons* methods for the
	 * current layout. ButtonPositionManager lays out the individual buttons from them.
	 */
	public 	static float				BUTTONS_SCREEN_X			= 0;
	public 	static float				BUTTONS_SCREEN_Y			= 0;
	public 	static float				BUTTONS_SCREEN_R			= 0;
	/**
	 * Position and angle of the stock count label, written by the setStockNumCards* methods from
	 * the current stock position.
	 */
	public 	static float				DECK_NUM_X					= 0;
	public 	static float				DECK_NUM_Y					= 0;
	public 	static float				DECK_NUM_R					= 0;
	/**
	 * Position and angle of the "discard pile" legend, written by the setDiscardLegend* methods
	 * from the discard pile position and the legend's own size.
	 */
	public static float 				DISCARD_LEGEND_X		= 0;
	public 	static float				DISCARD_LEGEND_Y			= 0;
	public 	static float				DISCARD_LEGEND_R				= 0;
	
	/**
	 * Holds the single-player and multiplayer match counters. The analytics maps read them when a
	 * match ends or is left, and the play-again flows increment them.
	 */
	private PreferencesManager preferencesManager;
	
	/**
	 * All animations during the table
	 */
	private CardsAnimation cardsAnimation;
	
	/**
	 * Half-transparent black rectangle covering the camera. It is raised over the table while the
	 * human hand is expanded and hidden again when the hand compresses.
	 */
	private Rectangle blackScreen;
	
	/** Whether the end-game reward was already given */
	private boolean ALREADY_REWARDED_END_GAME = false;
	
	//Background Textures
	/**
	 * Background Textures for the Tables Screen
	 */
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;
	
	// on the GPU.
	/**
	 * The textures for the cards
	 */
	private BitmapTextureAtlas buttonsTextureAtlas;
	/**
	 * Three 512x512 atlases, each holding up to 24 faces (6 columns by 4 rows of 85x122). Atlas 2
	 * also holds the last four faces, the joker faces at x 340 and 425, and the card back cells at
	 * y 122 and 244.
	 */
	private BitmapTextureAtlas[] cardTexture				= new BitmapTextureAtlas[3];
	/**
	 * Both back regions are cut from atlas 2. onChangeDeck and onResumeGame move them to another
	 * pair of 85-wide cells to change the back design.
	 */
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	
	private ButtonSprite orderCardsButton;
	/**
	 * Only one of these two buttons is created. The chat button exists in multiplayer and the undo
	 * button in single player; the other stays null, which is why checkEnableUndoButton and
	 * cleanUp test for null.
	 */
	private ButtonSprite chatButton;
	private ButtonSprite undoButton;
	/**
	 * Positions the screen buttons as one group. setComponentsVisibility and
	 * getOutOfMySightButtons move the whole group at once, and the stored original position brings
	 * it back.
	 */
	private ButtonPositionManager screenButtonsPositionManager;
	
	/**
	 * Eight-frame animated sprite. It is created hidden and with its updates ignored, so its
	 * animation does not advance until both are changed.
	 */
	private AnimatedSprite thinkingSprite;
	private TiledTextureRegion thinkingTextureRegion;
	// on the GPU.
	private BitmapTextureAtlas thinkingTexture;
	
	/**
	 * The Discard Pile and the Deck Figures
	 */
	private Deck deck;
	/**
	 * Full card set kept between rounds. newGame and newRound copy it into deck, so jokers are
	 * moved into or out of this deck, not deck, and stay that way for later rounds.
	 */
	private Deck deckOriginal;
	// Discarded Pile of Cards
	// drawer for the discard pile
	private MeldSprite discardPile;
	// first pot to join the stock when it runs out
	private Deck potTop;
	// second pot to join the stock when none is left
	private Deck potBottom;
	// Jokers cards
	private Deck jokers;
	// back card moved to the stock when the top pot is taken
	//card sprite used in the pot animation (image of card back) //MP
	private Card potTopBackCard	= null;
	// back card moved to the stock when the bottom pot is taken
	//card sprite used in the pot animation (image of card back) //MP
	private Card potBottomBackCard	= null;
	
	/**
	 * Copy of the discard pile taken at the start of each turn. undoLast compares the hand against
	 * it to find which hand cards came from the pile when a melded pile card is taken back.
	 */
	private Deck savedDiscard;
	// Saved actions; undo is enabled while there are any
	private AIActionList savedActions;
	
	private Text discardLegend;
	
	private final float PERCENT_OF_CARD_OUT_OF_SCREEN = 0.55f;
	
	// on the GPU.
	/** Arrows that show which deck is on */
	private BitmapTextureAtlas arrowTextureAtlas;
	private TextureRegion arrowTextureRegion;
	/**
	 * Repeats every 0.5 s. The show methods register it on the scene at most once, using
	 * isArrowTimeHandlerRegistered, and hideStockAndDiscardArrows unregisters it.
	 */
	private TimerHandler arrowTimerHandler;
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	/**
	 * keyNone and keyDown are cut from keyTexture and handed to the human hand when it is built,
	 * together with the expand button.
	 */
	private Sprite keyNone;
	private Sprite keyDown;
	// on the GPU.
	private BitmapTextureAtlas keyTexture;
	
	/**
	 * Card's variables to be used around
	 */
	private float 		cardWidth;
	private float 		cardHeight;
	private float 		cardHalfWidth;
	private float 		cardHalfHeight;
	/**
	 * Screen pixels per texture pixel. For 81.6 px cards this is 81.6 / 85 = 0.96, and sprite
	 * scales, font size and many layout offsets are multiplied by it.
	 */
	private float 		cardScale;
	/**
	 * createCards maps card index i to suitOrder[i / 13], and to rankOrder, pointsOrder and
	 * valueOrder at i % 13. For example, i = 20 gives suit 2, rank 14, 10 points and value 8.
	 */
	private final int	suitOrder[]		=	{4, 2, 1, 3};
	private final int	rankOrder[]		=	{7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
	private final int	pointsOrder[]	=	{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
	private final int	valueOrder[]	=	{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	
	/**
	 *  Player's Meld and hand positioning	
	 */
	private HandReleaseMultipleExpand humanPlayerHand;
	// Melded cards arrays for Player and Op.
	// other entities
	// Player melds on table
    // playersMelds
	private MeldsOnTable playerMelds;	
	// Rival's melds on table
	private MeldsOnTable rivalMelds;	
	//game state for multiplayer
	private GameState gameState;
	//player's team
	//client info
	private Team playerTeam;
	private Team rivalTeam;
	
    // SERVER
	private Map<String, Integer> playerPosFromId;
	/**
	 * Links the local team's meld sprites to the server's meld ids, in both directions. Outgoing
	 * meld commands name the target meld by id. The rivals need only id-to-sprite, since cmdMeld
	 * looks their melds up by the id the server sends.
	 */
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	// MP MELDS
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	
	/**
	 * The original players profiles info. 
	 */
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	
    // GamePlayerProfiles
	/**
	 * The players profiles considering game positioning.
	 */
	private SparseArray<GamePlayerProfile> playersProfiles;
	
	private OptionsMenuView optionsMenu;
	
	// screen orientation
    //Orientation
	/**
	 * Game orientation
	 */
	private int screenOrientation							= ORIENTATION_AUTO;
	/**
	 * screenOrientation holds a code from 1 to 4 produced by onChangeOrientation. The layout
	 * setters compare it with landscapeOrientation1 (2) and landscapeOrientation2 (3); any other
	 * value is laid out as portrait.
	 */
	private int landscapeOrientation1						= ORIENTATION_LEFT;
	private int landscapeOrientation2						= ORIENTATION_RIGHT;
	/**
	 * Minimum milliseconds between two layout changes driven by the sensor, so a device held near
	 * a boundary angle does not flip the table back and forth.
	 */
	private static final int ORIENTATION_DELAY 				= 500;
	/**
	 * False while cards are dealt or animating. onChangeOrientation ignores sensor events then,
	 * and the menu and resume paths skip their relayout until it is true again.
	 */
	private boolean canChangeOrientation					= false;
	private boolean isStockTouchEnabled;
	/**
	 * Preference types: 1 auto, 2 portrait, 3 landscape. They share numbers with the
	 * ORIENTATION_UP..LEFT codes below but are compared only with prefOrientationType.
	 */
	private static final int ORIENTATION_AUTO 				= 1;
	private static final int ORIENTATION_LANDSCAPE 			= 3;
	private static final int ORIENTATION_PORTRAIT 			= 2;
	private static final int ORIENTATION_UP 	= 1;
	private static final int ORIENTATION_RIGHT 	= 3;
	private static final int ORIENTATION_DOWN 	= 4;
	private static final int ORIENTATION_LEFT 	= 2;
	
	/** 1 = auto, 2 = portrait, 3 = landscape **/
	private int prefOrientationType							= ORIENTATION_AUTO;
	private OrientationEventListener orientationListener;
	/**
	 * Time in milliseconds of the last accepted orientation change. onChangeOrientation drops
	 * sensor events that come less than ORIENTATION_DELAY after it.
	 */
	private long orientationDelay;
	
	/**
	 * Set when the options menu opens. The next onResumeGame clears it and relays the screen once,
	 * if cards are not moving.
	 */
	private boolean returningFromOptions					=	false;
	
	/*SCREEN ENTITIES*/
	private Rectangle stockTouchArea;
	/**
	 * Records that a press started on the stock. Move and release events are then handled only for
	 * that press, and a cancel clears it.
	 */
	private boolean isStockTouchedDown						= false;
	private Rectangle waitingServerScreen;
	private Text waitingServerText;
	/**
	 * One-shot, one-second timer registered in onLoadComplete. Its expiry calls initGame, which
	 * starts the game.
	 */
	public TimerHandler newRoundTimer;
	
	private TimerHandler waitingServerTimer;
	
	private static final float MP_QUIT_GAME_TIMEOUT			= 15.0f;
	/**
	 * Seconds the waiting screen may stay up before startWaitingServerTimeout's timer disconnects
	 * from the server.
	 */
	private static final float MP_WAITING_SERVER_TIMEOUT	= 15.0f;
	/**
	 * Seconds between arming the waiting-screen delay and showing the dim "please wait" overlay,
	 * so quick server answers never show it.
	 */
	private static final float MP_WAITING_SERVER_SHOW_DELAY = 1.3f;
	
	private TimerHandler mpWaitingServerTimeoutTimer;
	
    //Random
	private Random random = new Random();
	
	/**
	 * Last toast shown. showToast cancels it before making a new one, so hints replace each other
	 * instead of queueing.
	 */
	private Toast toast 									= null;
	
	/**
	 * Multiplies cardHeight in the portrait stock and meld-area math. At 1, the strip left at the
	 * bottom for the human hand is exactly one card high.
	 */
	private float adScaleDownPlayerMeldAreaFactor			= 1;
	private int roundNum									= 0;
	// game
	private boolean mustBuy									= false;
	/**
	 * Seat that starts each round. newGame sets it to the human seat 0, and newRound and dealCards
	 * start from it.
	 */
	public int firstPlayer									= -1;

	/**
	 * Filled for slots 0 to 3 in onLoadComplete, so it must already have at least four slots by
	 * then. Slot 0 is always the human hand.
	 */
	//players
	// hand
	private IPlayerHand[] players							= new IPlayerHand[MAX_PLAYERS];
	/**
	 * Seat whose turn it is, 0 to 3. In two-player games it alternates between 0 and 2, because
	 * turnInc is 2 there.
	 */
	private int turn;
	/**
	 * Step nextTurn adds to turn: 1 for four players and 2 for two, multiplied by prefDirection so
	 * a negative direction walks the seats backwards.
	 */
	private int turnInc;
	/**
	 * Set when a side goes out or when the stock and both pots run out. endTurn then ends the
	 * round instead of passing the turn.
	 */
	private boolean isLastTurn;
	// Timer that paces the AI moves
	private TimerHandler AITimer;
	/**
	 * Set once the bot has discarded. The next handleAIPlayer call then schedules endTurn after
	 * 250 ms instead of asking AIManager for another action.
	 */
	private boolean hasAIFinished;
	
	/**
	 * Separate meld sprites for each side's red threes, created on first use. calculatePoints
	 * counts their cards, and undoLast drops the player's sprite when it takes back the first red
	 * three.
	 */
	private MeldSprite playerRedThrees 						= null;
	private MeldSprite rivalRedThrees						= null;
	
	/**
	 * Counts the human's discards of a black three during the round. checkAchievements adds the
	 * count to the lock achievement at the end.
	 */
	private int numberLocksBlackThree 						= 0;
	// needed to check against discard abuse
	//used by undo
	private Card cardBought 								= null;
	/**
	 * Whether the finger is over the stock right now during a press. The stock top card is
	 * highlighted exactly while this is true.
	 */
	private boolean isStockSelected;
	/**
	 * Which side went out this round, set by handleEndCards and worth 100 points in
	 * calculatePoints. undoLast clears the player's flag again.
	 */
	private boolean playerWentOut;
	private boolean rivalWentOut;
	/**
	 * A value of zero or more means the player took a pot; calculatePoints treats a negative value
	 * as no pot.
	 */
	//player whose pot was taken
	private int playerGotPot								= -1;
	//rivals whose pot was taken
	private int rivalGotPot									= -1;
	/**
	 * True until the first endTurn of a round. On the first turn with prefDiscardFirstAuto off,
	 * discarding the card just taken puts it back and asks the player to buy again.
	 */
	private boolean isFirstTurn								= true;
	//top card on the discard pile chosen by the player
	private Card discardPileTop								= null;
	
	/**
	 * Meld points each side must reach before discarding, set per round from the game totals and
	 * the two minimum preferences. 0 means there is no minimum.
	 */
	private int minPointsToMeldPlayer;
	private int minPointsToMeldRival;
	/**
	 * Cleared before a planned switch to another server host, so the disconnect that follows does
	 * not raise the lost-connection dialog.
	 */
	private boolean mustShowDisconnectionAlert = true;
	
	/**
	 * False while cards are being dealt. It gates AITimer's bot steps and the start of queued
	 * server command processing.
	 */
	private boolean hasGameStarted							= false;
	// end round dialog
    /**
     * End Round Related Fields
     */
    // View
	private EndRoundView endRoundView;
	
	/**
	 * Points on the table for each side. updateMeldedPoints or mpUpdateMeldedPoints recompute them
	 * and show them in the meld frame texts, and onTouchDiscardPile checks the player's value
	 * against the minimum.
	 */
	private int playerMeldedPoints							= 0;
	private int rivalMeldedPoints							= 0;
	// Legend to show Game Melds Points
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	/**
	 * Round totals in play order. saveGame stores them, loadGame sums them to rebuild the game
	 * totals, and endRound appends one entry per round.
	 */
	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;
	
	private Dialog dialog;
	
	/**
	 * Set when a bot melds the discard pile's top card. The next handleAIPlayer call then moves
	 * the rest of the pile into the bot's hand as a separate step.
	 */
	private boolean remainingCards							= false;
	
	/**
	 * Direction flags flipped on every arrow tick, so each arrow alternates between moving down
	 * and moving back up.
	 */
	private boolean arrowMove1 								= true;
	private boolean arrowMove2 								= true;
	
	private boolean isArrowTimeHandlerRegistered 			= false;  // flag to avoid registering multiple times.
	
	/**
	 * Button that expands the human hand. After meld changes it is kept above cards with
	 * CardSpriteManager.setTop, under the arrows.
	 */
	private Sprite sptBtnExpandCards;
	// on the GPU.
	private BitmapTextureAtlas btnExpandCardsTextureAtlas;
	private TextureRegion btnExpandCardsTextureRegion;
	
	private TextureRegion mMenuBackgroundTextureRegion;
	private Sprite sptMenuBackground;
	
	/**
	 * Copied into the save. endRound skips recording stats when the last saved state already had
	 * it set.
	 */
	private boolean doSaveStats								= false;
	
	/**
	 * Set after a bot buys a card. The next handleAIPlayer call first melds one red three from the
	 * bot's hand, if it holds one.
	 */
	public boolean mustMeldRedThree							= false;
	
	/**
	 * The save object written by saveGame. initGame replaces it with the stored save or a fresh
	 * one, and createSPBot also replaces it whenever it reads the stored difficulty.
	 */
	private SavedGame savedGameState						= new SavedGame();
	
    // round points
	private int pointsPlayerRound							= 0;
	/**
	 * Round and game totals for both sides. calculatePoints fills them locally, and cmdFinishMatch
	 * copies the round values from the server's score.
	 */
	private int pointsRivalRound							= 0;
	private int pointsPlayerGame							= 0;
	private int pointsRivalGame								= 0;
	
	/**
	 * Parts of the round score shown on the end panel, one field per line for each side.
	 * calculatePoints recomputes them in single player and cmdFinishMatch in multiplayer.
	 */
	private int pointsPlayerGoingOut						= 0;
	private int pointsPlayerCleanRuns						= 0;
	private int pointsPlayerDirtyRuns						= 0;
	private int pointsPlayerRunsAK							= 0;
	private int pointsPlayerRunsAA							= 0;
	private int pointsPlayerCardsMelded						= 0;
	private int pointsPlayerCardsHands						= 0;
	private int pointsPlayerPot								= 0;
	private int pointsPlayerRedThree						= 0;
	private int pointsRivalGoingOut							= 0;
	private int pointsRivalCleanRuns						= 0;
	private int pointsRivalDirtyRuns						= 0;
	private int pointsRivalRunsAK							= 0;
	private int pointsRivalRunsAA							= 0;
	private int pointsRivalCardsMelded						= 0;
	private int pointsRivalCardsHands						= 0;
	private int pointsRivalPot								= 0;
	private int pointsRivalRedThree							= 0;
	
	// preferences
	private boolean prefShowHints							= true;
	/** Whether the meld frames and the discard legend are visible **/
	//options
	private boolean prefShowMeldArea						= true;
	/** Whether the meld points texts are visible **/
	private boolean prefShowMeldPoints						= true;
	/** Number of players that will play the match of Tranca **/
	// rules
	private int prefNumPlayers								= 4;
	/**
	 * Turn direction multiplier used in turnInc. updateRules sets it to 1.
	 */
	private int prefDirection								= 0;
	/**
	 * Target score of the game. updateRules sets -1, and since newRound applies minimum meld
	 * points only when it is positive, that turns the minimums off.
	 */
	private int prefTotalPoints								= 0;
	private boolean prefAllowJoker							= true;
	private boolean prefAllowGroup							= true;
	/**
	 * With an open pile, a touch takes the whole pile. With a closed pile, the top card must first
	 * be selected and melded, which then brings the rest into the hand.
	 */
	private boolean prefOpenDiscard							= true;
	/**
	 * Chooses what happens when the single card just taken from the pile is discarded again on the
	 * first turn: refused with a hint, or put back so the player buys again.
	 */
	private boolean prefDiscardFirstAuto					= true;
	private boolean pref2AWorth500							= true;
	private boolean prefAAWorth1000							= true;
	private boolean prefAllowAA								= true;
    // preference Activity
	private boolean prefAllowHalfCleanRuns					= true;
	private int prefAceUsage								= 0;
	private int prefGoOutCond								= GO_OUT_NONE;
	private int prefMinPointsToMeldLowScore					= 0;
	private int prefMinPointsToMeldHighScore				= 0;
	
	/**
	 * Created only when smart ads are on. In portrait its measured height pushes the partner hand,
	 * the pots, the rival melds and the buttons down.
	 */
	private LinearLayout adContainerLayout;
	
	private RelativeLayout relativeLayout;
	private RelativeLayout.LayoutParams layersViewLayoutParams;
	private AppEngineHelper appEngineHelper;
	private MatchProfilesData matchProfiles;
	/**
	 * Seat that last took a pot or flipped one into the stock. incrementPotAchievements requires
	 * it to be the human seat 0.
	 */
	private int potTurn 		= -1;
	//GAME VARS
	private Scene mScene;
    private Camera mCamera;
    private Font mFont;
    public Typeface font;
    // on the GPU.
    private BitmapTextureAtlas mFontTexture;
    /**
     * Parent entity for cards and for the entities registered with CardSpriteManager. It is
     * attached after the table background, so it draws over it.
     */
    private IEntity mLayer;
	
    /* Multiplayer objects */
    private boolean mpHasGameStarted						= false;
	// multiplayer
    // Server's turn
    private Turn mpTurn;
    // player id as string key
	//MULTIPLAYER
    private Map<String, IPlayerHand> mpPlayers;
    //two decks of card backs
	// MP CARDS
    private Deck[] mpDecksFake								= new Deck[2];
    /**
     * True while queued commands are being processed one per mpCommandTimer tick.
     * onCommandReceivedOnQueue starts processing only while it is false.
     */
    private boolean mpIsProcessing 							= false;
    /**
     * Time of the last discard, draw or pickup command. cmdTurn subtracts the seconds since then
     * from the next discard turn's countdown.
     */
    private long mpTimeOutCurrentTime 						= 0;
    /**
     * Turn limit timer. When it runs out, the waiting screen is armed as if a command had been
     * sent.
     */
    private TimerHandler mpPlayerTimeoutLimitTimer;
    private TimerHandler mpCommandTimer;
    
	/**
	 * Starts true and stays true only while every rematch vote received is yes. A single no hides
	 * the play-again button.
	 */
	private boolean mpAllPlayersAvailable;
	//MP
	private Deck mpDeck;
	/**
	 * Three start messages that may arrive in any order. mpCheckAndStartTheGame starts the match
	 * only once all three are true.
	 */
	private boolean mpHasGameStateReceived					= false;
    private boolean mpHasMatchProfileReceived 				= false;
    private boolean mpHasPlayerCardsReceived 				= false;
    
    
    private boolean isWaitingServerVisible 					= false;
    private boolean mpHasGameFinished						= false;
    private ChatView mpChatView;
    /**
     * Set when the player leaves by choice, so a connectLobby command arriving afterwards does not
     * open the lobby over the home screen.
     */
    private boolean ignoreLobbyCommand 						= false;
    /**
     * Makes the quit command go out at most once, even if both the back button and the end panel
     * trigger leaving.
     */
    private boolean isMpQuitPlayerCommandSent				= false;
    /**
     * Window during which table touches are ignored. It opens when a turn command is taken from
     * the queue (end = Long.MAX_VALUE) and closes when cmdTurn applies that command.
     */
    private long 	turnGuardTimeStart						= 0;
    private long 	turnGuardTimeEnd						= 0;
    private LoadingSpinView loadingSpinView;
    
	/**
	 * Touches are allowed outside the guard window. With start 1000 and end Long.MAX_VALUE, every
	 * later time is blocked. After cmdTurn sets end to 1200, a time of 1300 passes again. Both
	 * fields start at 0, so every time passes before the first turn command.
	 */
	private boolean isMpTouchAllowed() {
		long curTime = System.currentTimeMillis();
		return (curTime < turnGuardTimeStart) || (curTime > turnGuardTimeEnd);
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		preferencesManager = new PreferencesManager(this);
		// Static labels on MeldsOnTable, set here before onLoadComplete builds either meld area.
		MeldsOnTable.cleanLegend = getString(R.string.clean);
		MeldsOnTable.dirtyLegend = getString(R.string.dirty);
		
		// Hide the status bar and navigation bar from screen
		ImmersiveUtil.hideSystemUI(getWindow());	
		
		// Passed to the match start and match end calls of SmartAdsHelper, whose callbacks restart
		// the activity or enable the end panel's buttons.
		appEngineHelper = new AppEngineHelper(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after dialogs and other windows close, so the system bars are hidden again
		// each time the window regains it.
		if (hasFocus) {
			// Hide the status bar and navigation bar from screen
			ImmersiveUtil.hideSystemUI(getWindow());	
		}		
	}


	@Override
	public void onSetContentView() {
		// Reset for each new content view, so this instance starts with its buttons usable and the
		// end panel still allowed to open.
		this.ALREADY_REWARDED_END_GAME = false;
		// Views are stacked in the order they are added: render surface, optional ad strip, chat,
		// end panel, options menu, loading spinner. Later views draw over earlier ones.
		this.relativeLayout = new RelativeLayout(this);

		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		
		// Whether the banner may show depends on whether chat is open, so it is recomputed after
		// each show or hide animation of the chat view.
		mpChatView = new ChatView(this);
		mpChatView.refreshDrawableState();
		mpChatView.setShowHideAnimationCallback(new Runnable() {
			@Override
			public void run() {
				showBannerIfPossible();
			}
		});
		
		loadingSpinView = new LoadingSpinView(this);
		loadingSpinView.refreshDrawableState();
		
		endRoundView = new EndRoundView(this);
		endRoundView.refreshDrawableState();
		
		this.setupMenuOptions();
		optionsMenu.refreshDrawableState();
		
        // The render surface is made here, not by the base class, so it can sit inside the
        // relative layout under the overlay views.
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(mEngine);

        // The surface keeps the engine's own size and is centered. The overlay layers use
        // layersViewLayoutParams, which fill the whole parent instead.
        final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.layersViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
        this.layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.layersViewLayoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
        this.layersViewLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;

		this.relativeLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);

		if (StoresConfigs.instance().isToUseSmartAds()) {
			adContainerLayout = new LinearLayout(this);
			adContainerLayout.setBackgroundResource(android.R.color.black);
			adContainerLayout.setId(R.id.ad_container);
			adContainerLayout.setOrientation(LinearLayout.VERTICAL);

			// VIP players get a strip of zero height; others get the banner height.
			// setPortraitConstants and setScreenButtonsPortrait later read the strip's measured
			// height.
			if (GalrelioPlayerManager.INSTANCE.isVip(this) || BillingManager.isPlayerVip(this)) {
				adContainerLayout.setBottom(0);
			} else {
				adContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, SmartAdsHelper.getBannerHeightInPixels(this)));
			}

			this.relativeLayout.addView(adContainerLayout);
		}

		this.relativeLayout.addView(mpChatView, this.layersViewLayoutParams);
		this.relativeLayout.addView(endRoundView, this.layersViewLayoutParams);
		this.relativeLayout.addView(optionsMenu, this.layersViewLayoutParams);
		this.relativeLayout.addView(loadingSpinView, this.layersViewLayoutParams);

		this.setContentView(relativeLayout, frameLayoutLayoutParams);
		
		// The overlays are created hidden once the content view is set, and shown only on demand.
		mpChatView.setVisibility(View.GONE);
		endRoundView.setVisibility(View.GONE);
		optionsMenu.setVisibility(View.GONE);
		loadingSpinView.setVisibility(View.GONE);

		// Play Games popups are attached to this layout only on a Play Store build with a
		// connected Play Games session.
		if (StoresConfigs.instance().isPlaystoreBuild() &&
				GooglePlayGames.instance().isConnected()) {
			GooglePlayGames.instance().setGravityForPopups(true);
			GooglePlayGames.instance().setViewForPopups(relativeLayout);
		}
	}

	/**
	 * Builds the options menu. Its callbacks apply settings while the game runs (table background,
	 * animation speed, card back, orientation), open the surrender dialog, and recompute the
	 * banner when the menu shows or hides.
	 */
	private void setupMenuOptions() {
		this.optionsMenu = new OptionsMenuView(this, new IOptionsMenuClickHandler() {

			@Override
			public void onChangeTable(int table) {
				//change scene background; a black background if the selected table is none of the known ones
				if(PreferenceInterface.getBkg(getApplicationContext()) == 1){
					mScene.setBackground(bkgTexture1);				
				}else if(PreferenceInterface.getBkg(getApplicationContext()) == 2){
					mScene.setBackground(bkgTexture2);				
				}else if(PreferenceInterface.getBkg(getApplicationContext()) == 3){
					mScene.setBackground(bkgTexture3);				
				}else if(PreferenceInterface.getBkg(getApplicationContext()) == 4){
					mScene.setBackground(bkgTexture4);
				}else{

					mScene.setBackground(new ColorBackground(0, 0, 0));
				}
			}

			// Speed preference "slow" maps to SLOW, "normal" to NORMAL, and anything else to FAST.
			// The pacing timer is then retimed for the mode: AITimer exists only in single player
			// and mpCommandTimer only in multiplayer. If cardMove were 0.4 s, a bot would step
			// every 0.54 s and commands would apply every 0.52 s.
			@Override
			public void onChangeSpeed(String speed) {
				// Change animation speed
				if(PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")){

					// "slow" maps to SLOW and "normal" to NORMAL. Any other value, including an
					// unknown string, maps to FAST.
					AnimationSpeed.setDuration(AnimationSpeed.SLOW);
				} else if(PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")){

					AnimationSpeed.setDuration(AnimationSpeed.NORMAL);
				} else{

					AnimationSpeed.setDuration(AnimationSpeed.FAST);
				}

				//updates the timers to the new speed set
				if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE)
					AITimer.setTimerSeconds(AnimationSpeed.cardMove * 1.35f);
				else
					mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);

			}

			@Override
			public void onChangeDeck(int deck) {

				// Each choice moves both back regions to another pair of 85-wide cells in atlas 2.
				// Choice 1 uses x 0 and 85 at y 122, choice 3 uses x 340 and 425, and any other
				// value uses x 0 and 85 at y 244.
				if(deck == 1){
					cardBackTexture.setTexturePosition(0, 122);
					cardBackTexture2.setTexturePosition(85, 122);
				} else if(deck == 2){
					cardBackTexture.setTexturePosition(170, 122);
					cardBackTexture2.setTexturePosition(255, 122);
				} else if(deck == 3){
					cardBackTexture.setTexturePosition(340, 122);
					cardBackTexture2.setTexturePosition(425, 122);
				} else{
					cardBackTexture.setTexturePosition(0, 244);
					cardBackTexture2.setTexturePosition(85, 244);
				}

			}

			@Override
			public void onChangeOrientation(int orientation) {
				Display display = getWindowManager().getDefaultDisplay();
				int mRotation = display.getRotation();
				int portraitOrientation = 2;

				// portraitOrientation is 1 when the display is at rotation 0 or 180 and 2
				// otherwise, the same values onChangeOrientation uses for upright portrait.
				if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
					portraitOrientation = 1;
				}

				if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
					prefOrientationType = ORIENTATION_AUTO;
				} else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
					prefOrientationType = ORIENTATION_PORTRAIT;
					//am i holding the device portrait upside or not portrait upside
					screenOrientation = portraitOrientation;
				} else {
					prefOrientationType = ORIENTATION_LANDSCAPE;
					screenOrientation = landscapeOrientation1;
				}

				// While cards are moving the relayout is skipped. The preference fields are
				// already updated, so the next relayout from the sensor, resume or a dealt turn
				// uses them.
				if (canChangeOrientation)
					mEngine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							updateOrientationConstants();
							showBannerIfPossible();
							updateScreenEntities();
						}
					});
			}

			@Override
			public void onSurrender() {
				Tranca.this.showSurrender();
			}
		});

		// Showing or hiding the options menu changes whether the banner may show, so both events
		// recompute it.
		this.optionsMenu.setCallbackAds(new OptionsMenuView.CallbackAds() {
			@Override
			public void onOptionsShow() {
				Tranca.this.showBannerIfPossible();
			}

			@Override
			public void onOptionsHide() {
				Tranca.this.showBannerIfPossible();
			}
		});
	}

	@Override 
	protected void onDestroy() 
	{ 
		super.onDestroy(); 
		// cleanUp runs after the base class destroy and reads fields that onLoadResources and
		// onLoadComplete set.
		cleanUp();
	} 


	/**
	 * Releases engine objects and drops references in a fixed order. It returns early when mScene
	 * is null, so a second call, or a call before onLoadScene, only clears the camera.
	 */
	private void cleanUp() {
		//remove all the camera, scene, textures, sprites, touch areas and anything else from the project, also remove from memory

		mCamera = null;

		if (mScene == null) return;
		mScene.clearChildScene();
		mScene.clearTouchAreas();
		mScene.clearEntityModifiers();
		mScene.clearUpdateHandlers();
		mScene = null;

		// Texture atlas sources are cleared before each reference is dropped.
		mFontTexture.clearTextureAtlasSources();
		mFontTexture = null;
		mLayer.clearUpdateHandlers();
		mLayer.clearEntityModifiers();
		mLayer = null;
		
		// The sensor listener is turned off so no orientation events reach this destroyed
		// activity.
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		
		if (dialog != null){
			dialog = null;
		}

		// Each card atlas is cleared individually; entries may be null if onLoadResources stopped
		// early.
		if (cardTexture != null) {
			for (BitmapTextureAtlas card : cardTexture) {
				if (card != null) {
					card.clearTextureAtlasSources();
				}
			}

			cardTexture = null;
		}

		// The four background atlases and their modifiers are cleared one by one.
		bkgTexture1.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture1.clearBackgroundModifiers();
		bkgTexture1 = null;
		bkgTexture2.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture2.clearBackgroundModifiers();
		bkgTexture2 = null;
		bkgTexture3.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture3.clearBackgroundModifiers();
		bkgTexture3 = null;
		bkgTexture4.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture4.clearBackgroundModifiers();
		bkgTexture4 = null;
		cardBackTexture = null;
		cardBackTexture2 = null;


		keyTexture.clearTextureAtlasSources();
		keyTexture = null;

		arrowTextureAtlas.clearTextureAtlasSources();
		arrowTextureAtlas = null;
		arrowTextureRegion = null;
		
		sptArrowStock.clearEntityModifiers();
		sptArrowStock.clearUpdateHandlers();
		sptArrowStock = null;
		
		sptArrowDiscardPile.clearUpdateHandlers();
		sptArrowDiscardPile.clearEntityModifiers();
		sptArrowDiscardPile = null;

		btnExpandCardsTextureAtlas.clearTextureAtlasSources();
		btnExpandCardsTextureAtlas = null;
		btnExpandCardsTextureRegion = null;
		
		sptBtnExpandCards.clearEntityModifiers();
		sptBtnExpandCards.clearUpdateHandlers();
		sptBtnExpandCards = null;

		mMenuBackgroundTextureRegion = null;
		sptMenuBackground.clearEntityModifiers();
		sptMenuBackground.clearUpdateHandlers();
		sptMenuBackground = null;

		buttonsTextureAtlas.clearTextureAtlasSources();
		buttonsTextureAtlas = null;

		screenButtonsPositionManager = null;

		if (chatButton != null) {
			chatButton.clearEntityModifiers();
			chatButton.clearUpdateHandlers();
			chatButton = null;
		}

		if (orderCardsButton != null) {
			orderCardsButton.clearEntityModifiers();
			orderCardsButton.clearUpdateHandlers();
			orderCardsButton = null;
		}

		if (undoButton != null) {
			undoButton.clearEntityModifiers();
			undoButton.clearUpdateHandlers();
			undoButton = null;
		}

		newRoundTimer = null;
		mEngine.unregisterUpdateHandler(AITimer);
		AITimer = null;

		stockTouchArea.clearEntityModifiers();
		stockTouchArea.clearUpdateHandlers();
		stockTouchArea = null;

		deckNumCards.clearEntityModifiers();
		deckNumCards.clearUpdateHandlers();
		deckNumCards = null;

		playerMeldPointsText.clearEntityModifiers();
		playerMeldPointsText.clearUpdateHandlers();
		playerMeldPointsText = null;

		rivalMeldPointsText.clearEntityModifiers();
		rivalMeldPointsText.clearUpdateHandlers();
		rivalMeldPointsText = null;

		discardLegend.clearEntityModifiers();
		discardLegend.clearUpdateHandlers();
		discardLegend = null;

		keyDown.clearEntityModifiers();
		keyDown.clearUpdateHandlers();
		keyDown = null;

		keyNone.clearEntityModifiers();
		keyNone.clearUpdateHandlers();
		keyNone = null;

		blackScreen.clearEntityModifiers();
		blackScreen.clearUpdateHandlers();
		blackScreen = null;
		
		playersProfiles.clear();
		playersProfiles = null;
		originalPlayersProfiles.clear();
		originalPlayersProfiles = null;
		
		// The animation callback lists are emptied and the handler dropped, so no pending
		// animation callback runs against the fields nulled here.
		cardsAnimation.callBackList.clear();
		cardsAnimation.callBackHandler = null;
		cardsAnimation.callBackListBkp.clear();
		cardsAnimation.newCallBack.clear();
		this.cardsAnimation = null; 

		players = null;
		
		discardPile = null;
		playerMelds = null;
		rivalMelds = null;
		humanPlayerHand = null;
		savedActions = null;
		// The engine reference is dropped last, after the update handlers it holds have been
		// unregistered above.
		mEngine = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this activity for server commands each time it comes to the front.
		ServerManager.INSTANCE.setCommandCallBack(this);

		// The menu's sound button is refreshed on every resume.
		optionsMenu.updateSoundButton();
		ImmersiveUtil.hideSystemUI(this.getWindow());
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded to the Facebook manager and, in Play Store builds, to Play
		// Games (whose sign-in resolution may start here), and then MainMenu's new-window flag is
		// reset.
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);

		if (StoresConfigs.instance().isPlaystoreBuild())
			GooglePlayGames.instance().onActivityResult(requestCode, resultCode, data);

		MainMenu.setRequestedNewWindow(false);
	}

	@Override
	public org.anddev.andengine.engine.Engine onLoadEngine() 
	{
		// Volume keys control the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Sensor angles go to onChangeOrientation, which acts on them only in auto mode and only
		// while cards are not moving.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				onChangeOrientation(orientation);
			}
		};

		// The listener is enabled only when the device can report orientation; otherwise the table
		// stays in its initial layout.
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();

		Display display = getWindowManager().getDefaultDisplay();
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		int mRotation = display.getRotation();

		// for portrait devices
		if (CAMERA_WIDTH > CAMERA_HEIGHT) {
			// The camera is always portrait-shaped. An 800x480 display gives width 480 and height
			// 800, and landscape tables are drawn by rotating sprites, not the camera.
			int temp = CAMERA_WIDTH;
			CAMERA_WIDTH = CAMERA_HEIGHT;
			CAMERA_HEIGHT = temp;
		}

		// Camera size in pixels equals the display, so layout values are in screen pixels.
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		//gets card scale
		float desiredCardWidth = CAMERA_WIDTH * CARD_REL_DIM; //desired card width on screen
		float xdpi = getResources().getDisplayMetrics().xdpi;
		// When xdpi is below 120, densityDpi is used in its place to compute the maximum card
		// width.
		float screenDpi = xdpi < 120 ? getResources().getDisplayMetrics().densityDpi : xdpi;
		// The constant is 1.5 / 2.54 inches, so dpi times it is 1.5 cm in pixels. At 320 dpi this
		// is 189 px.
		float maxCardWidth = (float) (screenDpi * 0.5905511811023622); //maximum card width supported (1.5 cm)

		 
		float realCardWidth = 0;

		//cards have a maximum width of 1.5 cm unless the tablet scale is removed
		if(PreferenceInterface.getRemoveScaleTablet(getApplicationContext())
				|| desiredCardWidth <= maxCardWidth) {

			// Example: 480 wide at 320 dpi wants 81.6 px and allows 189 px, so 81.6 is kept. A
			// 1600-wide tablet at 160 dpi wants 272 px but is capped at 94.5 px, unless the
			// remove-tablet-scale preference is on.
			realCardWidth =desiredCardWidth;
		} else {

			realCardWidth = maxCardWidth;
		}

		//gets card scale
		cardScale = realCardWidth / CARD_TEXTURE_WIDTH;
		cardWidth = CARD_TEXTURE_WIDTH*cardScale;
		cardHalfWidth = cardWidth /2;
		cardHeight = CARD_TEXTURE_HEIGHT*cardScale;
		cardHalfHeight = cardHeight /2;

		//get the orientations at runtime
		int portraitOrientation = 2;
		if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {

			portraitOrientation = 1;
		}


		// Fixed orientations also set screenOrientation here, because no sensor event will set it
		// for them.
		if(PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")){//auto
			this.prefOrientationType = ORIENTATION_AUTO;
                        }else if(PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")){//portrait 
			this.prefOrientationType = ORIENTATION_PORTRAIT;
			this.screenOrientation = portraitOrientation;
                        }else{//landscape
			this.prefOrientationType = ORIENTATION_LANDSCAPE;
			this.screenOrientation = this.landscapeOrientation1;
		}

		// The engine is locked to portrait and fills the screen.
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT,new FillResolutionPolicy(), mCamera);
		// Touch events are delivered on the update thread, so touch handlers, timers and
		// animations all run on one thread.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);

		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {

		// Textures
		
		for (int i=0; i<3; i++)
			cardTexture[i] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Three card atlases, each loaded from its own image at the origin. createCards later cuts
		// the 85x122 cells out of them.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
		
		TextureManager textureManager = mEngine.getTextureManager();
		ITexture[] textures = new ITexture[] { cardTexture[0], cardTexture[1], cardTexture[2] };
		textureManager.loadTextures(textures);

		// The table gradient is cut as a 480x800 region at offset 2,2, then stretched to the
		// camera size in onLoadComplete.
		final BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlas, this, "gfx/Gradiante_Mesa.png", 0, 0);

		this.mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(textureAtlas, 2, 2, 480, 800, false);
		this.getEngine().getTextureManager().loadTexture(textureAtlas);


		this.thinkingTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Eight animation frames in a single row of the 512x64 atlas.
		this.thinkingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.thinkingTexture, this, "gfx/thinking.png", 0, 0, 8, 1);
		this.mEngine.getTextureManager().loadTexture(this.thinkingTexture);
		
		// Text: "Key Actions" image with the text translated into each language
		String languageCode = this.getString(R.string.language_code);
		this.keyTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The key image is picked by the language_code string resource, and the pot icon is placed
		// at x 290 in the same atlas.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/key_actions_" + languageCode + ".png", 0,0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/pot_card_icon.png", 290,0);
		this.mEngine.getTextureManager().loadTexture(this.keyTexture);
		
	

		// Background			
		bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_blue_felt.png"));
		bkgTexture2 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_red_felt.png"));
		bkgTexture3 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.png"));
		bkgTexture4 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_gray_felt.png"));
		
		// Fonts
		this.mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Font size follows card size: 28 * 0.96 gives a 26 px font.
		this.mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int)(28 * cardScale), true, Color.WHITE);		
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);
		
		
		// Font
	    Typeface font;
	    font = Typeface.createFromAsset( getAssets(), "fonts/KOMIKAX_0.ttf" );
	    this.font = font;	// Evitar warnings de 'local nao usado' :)
	    
    	this.arrowTextureAtlas = new BitmapTextureAtlas(64, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.arrowTextureAtlas, this, "gfx/seta_amarela.png", 0, 0);
    	this.mEngine.getTextureManager().loadTexture(this.arrowTextureAtlas);
    	// The arrow region is 42x25, cut at 1,1 of its atlas.
    	this.arrowTextureRegion = TextureRegionFactory.extractFromTexture(this.arrowTextureAtlas, 1, 1, 42, 25, false);

    	this.btnExpandCardsTextureAtlas = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.btnExpandCardsTextureAtlas, this, "gfx/btn_expand_cards.png", 0, 0);
    	this.mEngine.getTextureManager().loadTexture(this.btnExpandCardsTextureAtlas);
    	this.btnExpandCardsTextureRegion = TextureRegionFactory.extractFromTexture(this.btnExpandCardsTextureAtlas, 1, 1, 84, 47, false);



    	// Button strip made of 56x56 cells at x 0, 56, 112, 168, 224 and 280, read by
    	// configureScreenButtons and the chat unread state.
    	this.buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);
    	this.mEngine.getTextureManager().loadTexture(this.buttonsTextureAtlas);

    	
	}

	@Override
	public Scene onLoadScene() {
		mScene = new Scene();

		// With binding on, moves and the release that follow a press go to the area pressed, even
		// outside it. The stock handler relies on this to see a release outside and drop its
		// highlight. Areas are tested front to back.
		mScene.setTouchAreaBindingEnabled(true);
		mScene.setOnAreaTouchTraversalFrontToBack();
		
		return mScene;
	}

	// Cards pixel size variables.
														
	@Override
	public void onLoadComplete() {
		
		// Builds the whole table once the engine has loaded: background, card layer, decks, both
		// meld areas, discard pile, arrows, stock touch area, hands, buttons and timers, then lays
		// everything out. Order matters: CardSpriteManager.init comes before createCards, the meld
		// areas exist before updateRules runs, and the layout runs last.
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

		// Cards and managed entities go on this layer, attached after the background sprite so it
		// draws over it.
		mLayer = new Entity();

		mScene.attachChild(mLayer);

		// 108 fits two copies of 52 cards plus four jokers; each pot takes 11 cards.
		deck = new Deck(108);
		deckOriginal = new Deck(108);
		potTop	= new Deck(11);
		potBottom = new Deck(11);
		
		// Sets dealing duration to FAST
		AnimationSpeed.setDealingDuration(AnimationSpeed.FAST);
		
		// Sets minimum number of cards for a meld to be highlighted
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		
		// Sets the rules of meld
		MeldsOnTable.RULES = 3;
		
		// Sets the type of sorting for the meld
		MeldsOnTable.SORT_TYPE = 9;
		
		// Adds rank 7 to the wild ranks
		MeldsOnTable.WILD_RANKS.add(7);
		
		// MeldsOnTable settings are static and shared by both meld areas, so they are all set
		// before either area is built.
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

		// Touches on the empty meld area and on a single meld go to the single-player or the
		// multiplayer handler. Exceptions from the multiplayer handlers are printed and swallowed.
		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
			@Override
			public void onSelect() {
				if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE){
					onTouchMeldsTable();
				}
				else{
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
				if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE){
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

		// Frames stay hidden until a round starts; dealCards, startTurn and onResumeGame then show
		// them according to the preference.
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
		// The rival area gets null touch callbacks, because the player never acts on rival melds.
		// Only onMeldCompressed is set below, to keep the arrows on top.
		rivalMelds.setOnTouchCallBack(null, null);
		
		// Register the created meld area in the scene
		mScene.registerTouchArea(rivalMelds.touchArea);
		
		// Creates the rival meld frame
		rivalMelds.createFrame(0.99f);

		rivalMelds.showFrame(false);
		
		// The rival area's compress callback keeps the expand button and the arrows above the
		// rival cards after they are packed.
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
		cardBackTexture = TextureRegionFactory.extractFromTexture(cardTexture[2], 0, 122, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		// Both back regions start on the first design; onResumeGame and onChangeDeck move them to
		// the chosen one.
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(cardTexture[2], 255, 122, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		
		// Initializes the card sprite manager, passing the layer and the card properties
		CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
		// Each back pool holds 48 sprites: one pool uses the first back region, the other the
		// second.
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
				// A discard pile touch goes to the single-player or multiplayer handler. Both
				// decide between buying and discarding from mustBuy or the server turn state.
				if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE)
					onTouchDiscardPile();
				else
					mpTouchDiscard();
			}
			@Override
			public void onMeldCompressed() {
			}
		});
		// Expanded type spreads the cards side by side. updateRules switches the pile type to
		// piled, and loadGame picks the type from the saved prefOpenDiscard.
		discardPile.setType(MeldSprite.TYPE_EXPANDED);
		discardPile.setDirection(MeldSprite.DIR_HORIZONTAL);
		
		// Sets the order of cards in the discard pile meld
		discardPile.meld.sortBy(0);

		// Attaches the touch area of the discard pile to the scene
		discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		discardPile.setMaxWidth(DISCARD_W);
		mScene.attachChild(discardPile.touchArea);
		// The frame is inserted at index 0, so it draws under every other scene child.
		mScene.attachChild(discardPile.frame, 0);
		discardPile.showFrame(false);

		// Registers the discard pile touch area on the scene
		mScene.registerTouchArea(discardPile.touchArea);
		
		// Scaled and rotated about its top-left corner, so the ARROW_* fields give that corner's
		// position directly.
		sptArrowStock = new Sprite(0, 0, arrowTextureRegion);
		sptArrowStock.setScaleCenter(0, 0);
		sptArrowStock.setRotationCenter(0, 0);

		sptArrowStock.setScale(cardScale);
		sptArrowStock.setVisible(false);
		// Registered with CardSpriteManager, so setTop can keep it above cards that are added
		// later.
		CardSpriteManager.addEntity(sptArrowStock);
		sptArrowStock.setPosition(ARROW_STOCK_X, ARROW_STOCK_Y);
		sptArrowStock.setRotation(ARROW_STOCK_R);
		
		sptArrowDiscardPile = new Sprite(0, 0, arrowTextureRegion);
		sptArrowDiscardPile.setScaleCenter(0, 0);
		sptArrowDiscardPile.setRotationCenter(0, 0);

		sptArrowDiscardPile.setScale(cardScale);
		sptArrowDiscardPile.setVisible(false);
		CardSpriteManager.addEntity(sptArrowDiscardPile);
		sptArrowDiscardPile.setPosition(ARROW_DISCARD_X, ARROW_DISCARD_Y);


		// TimerHandler responsible for animating the arrows indicating the possible player action in the game (take from deck or draw card from discard pile).
		arrowTimerHandler = new TimerHandler(0.5f, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {

						// Move the arrow pointing at the stock pile.
						if (arrowMove1) {
							// Each tick starts a 0.5 s move opposite to the previous one, matching
							// the 0.5 s period, so the arrows move without pause. The two arrows
							// start in opposite directions, so one goes down while the other goes
							// up.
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
				// While the stock is disabled, touches are ignored but still consumed, since the
				// method returns true either way.
				if (isStockTouchEnabled) {
					try {
					switch (pSceneTouchEvent.getAction()) {
						case TouchEvent.ACTION_DOWN:
							// Give visual feedback to the player that the stock is being touched;
							if(cardsAnimation.stock.numCards > 0)
								CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
							// A press starts both flags. The top card is tinted only when the
							// stock has cards, so an empty stock gives no feedback but can still
							// be released on.
							isStockTouchedDown = true;
							isStockSelected = true;
							
							break;
						case TouchEvent.ACTION_MOVE:
							if(!isStockTouchedDown)
								break;
							// Local coordinates tell whether the finger is still over the stock.
							// Leaving removes the tint and returning restores it, so a release
							// outside never draws.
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
							// Only a release over the stock acts. A selected discard pile top card
							// is deselected first, so a stock draw and a closed-pile pickup are
							// never both in progress.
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

								if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE)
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
		// The shuffled copy becomes deckOriginal, and newGame and newRound copy cards from it.
		deckOriginal.riffle();
	
		// Instantiates the AIManager (Artificial Intelligence for rival player)
		AIManager.init(discardPile.meld, deck, prefNumPlayers, new IAIProcessFinished() {
			// AIManager's finished callback calls handleAIPlayer, so a bot acts as soon as its
			// decision is ready instead of waiting for AITimer.
			public void onProcessFinished() {
				handleAIPlayer();		
			}
		});
		
		
		// The legend is drawn at 70% opacity with alpha blending, stays hidden until a round
		// starts, and turns about its top-left corner.
		discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
		discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		discardLegend.setAlpha(0.7f);
		discardLegend.setVisible(false);
		discardLegend.setRotationCenter(0,0);
		CardSpriteManager.addEntity(discardLegend);
		
		deckNumCards = new ChangeableText(0, 0, mFont, "00", 3);
		deckNumCards.setVisible(false);
		deckNumCards.setRotationCenter(0, 0);
		CardSpriteManager.addEntity(deckNumCards);
		
		// updates the positions of the number of cards in the stock pile and the text "Discard Pile" 
		updateDiscardLegendPosition();
		updateStockNumCardsPosition();
		
		// text in the players' melds used to show the player the melds points
		playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 20);
		// The meld point texts are created hidden at the camera corner with room for 20
		// characters; addFrameText later attaches them to the meld frames.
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
			// The timer is registered once below and not reset anywhere in this class, so initGame
			// runs once per activity; play again restarts the activity.
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				initGame();
			}
		});
		mEngine.registerUpdateHandler(newRoundTimer);
		
		// The thinking sprite scales with the cards, animates at 120 ms per frame, and starts
		// hidden.
		thinkingSprite = new AnimatedSprite(0, 0, this.thinkingTextureRegion);
		thinkingSprite.setScale(cardScale);
		thinkingSprite.animate(120L);
		thinkingSprite.setVisible(false);
		thinkingSprite.setIgnoreUpdate(true);
		mScene.attachChild(thinkingSprite);

		// Room for 100 undoable actions within one turn.
		savedActions = new AIActionList(100);

		savedDiscard = new Deck();
		
		// Per-round totals start empty; loadGame refills them from a save.
		pointsPlayerPerRound = new ArrayList<Integer>();
		pointsRivalPerRound = new ArrayList<Integer>();
			
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER){
			// Commands are first polled every 0.1 s; mpCheckAndStartTheGame later slows this to
			// 1.3 card moves. Marking the callback as triggered keeps the timer idle until a
			// processed command calls reset, so it fires only while commands are flowing.
			mpCommandTimer = new TimerHandler(0.1f, new ITimerCallback() {			
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					mpProcessServerCommandOnQueue();						
				}
			});
			mpCommandTimer.setTimerCallbackTriggered(true);
			mEngine.registerUpdateHandler(mpCommandTimer);
		}
		else{
			// Non-repeating, so it fires once after registration and then only after a reset.
			// Every bot action resets it to schedule the next step one and a third card moves
			// later. Before hasGameStarted is set, ticks are ignored.
			AITimer = new TimerHandler(AnimationSpeed.cardMove*1.35f, new ITimerCallback() {			
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					if(hasGameStarted){
						Log.i("BOT_ACTION", "[handleAIPlayer] onLoadComplete - AITimer - onTimePassed");
						handleAIPlayer();
					}
				}
			});
			mEngine.registerUpdateHandler(AITimer);
		}
		
		// keyDown is the 75x64 cell at x 210 of the key atlas and keyNone the 210x66 cell at its
		// origin; both are scaled like cards.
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
		// The expand button consumes every touch on it and expands the human hand whenever
		// touched.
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
		// Current profiles follow disconnects and reconnects; the original profiles keep the first
		// ones for the end panel, sharing and achievements.
		originalPlayersProfiles = new SparseArray<GamePlayerProfile>();

		
		// configure players
		for (int i = 0; i < MAX_PLAYERS; i++) {
			Sprite iconSprite = new Sprite(0, 0, iconRegion);
			
			// Seat 0 is the human hand with a touch area; seats 1 to 3 are AI hands in both modes.
			// In multiplayer, mpCheckAndStartTheGame replaces the bot profiles made here with
			// server profiles.
			if(i == 0){
				// The pot icon is scaled to a seventh of the card height: with 117.1 px cards and
				// a 19 px icon, the scale is 16.7 / 19 ≈ 0.88.
				iconSprite.setScale((cardHeight / 7) / iconSprite.getWidth());
				humanPlayerHand = new HandReleaseMultipleExpand(true, 0, DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight, mEngine, keyDown, keyNone, sptBtnExpandCards);
				players[i] = humanPlayerHand;
				mScene.registerTouchArea(players[i].getTouchShape());
				final GamePlayerProfile profile = createHumanPlayerProfile();
				profile.setAvatar(AvatarManager.INSTANCE.getPlayerAvatar(this));
				playersProfiles.put(i, profile);
				originalPlayersProfiles.put(i, profile);
				humanPlayerHand.setMarginBottonScaleFactor(0.55f);
			}else{
				// AI hands show their backs in a strip a seventh of a card high. The width
				// argument is 65% of the camera width plus two background borders.
				players[i] = new AIHand(
					DIST_PLAYER_ALIGN[i], 
					cardHeight / 7,
					CAMERA_WIDTH*0.65f + AIHand.BACKGROUND_BORDER * 2, CAMERA_WIDTH, CAMERA_HEIGHT, 
					cardWidth, 
					cardHeight);
				// Two separate calls make two distinct bot profiles, each with its own random
				// avatar, so a bot's original and current avatars can differ.
				playersProfiles.put(i, createSPBot(i));				
				originalPlayersProfiles.put(i, createSPBot(i));				
			}
			players[i].setIcon(iconSprite);
			// Each hand's own timeout timer is set up once here, before any round.
			players[i].setupTimeOut();
		}
		
		// Expanding the human hand dims the table, hides buttons and frames, and blocks stock,
		// pile and meld touches. Compressing restores all of them.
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
		
		// These read the scene, hands and discard pile built above; updateRules also changes
		// discardPile's type and the meld rules of both areas.
		configureScreenButtons();
		setupBlackScreen();
		updateRules();
		configurePreferenceMenu();
		
		// The waiting screen and turn limit exist only in multiplayer. Arming the waiting delay
		// here makes the overlay appear if no server data has been processed within 1.3 s.
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER){	
			setupWaitingServerScreen();
			setupPlayerTimeoutLimit();
			waitingServerTimer.reset();
		}
		
		// Both frames are inserted one index below the last scene child, so the child that was
		// last stays on top.
		mScene.attachChild(playerMelds.frame, mScene.getChildCount()-1);
		mScene.attachChild(rivalMelds.frame, mScene.getChildCount()-1);
		
		playerMelds.addFrameText(playerMeldPointsText, 1);
		rivalMelds.addFrameText(rivalMeldPointsText, 1);
		
		// The expand button is attached last and gets its own touch area.
		mScene.attachChild(sptBtnExpandCards);
		mScene.registerTouchArea(sptBtnExpandCards);
		
		this.screenButtonsPositionManager.updateButtons();

		// The final layout runs on the update thread: it computes positions for the current
		// orientation and moves everything built above into place.
		mEngine.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				updateOrientationConstants();
				showBannerIfPossible();
				updateScreenEntities();				
			}
		});
	}

	/**
	 * Shows or hides the meld points, the screen buttons and the meld frames
	 */
	private void setComponentsVisibility(boolean visible) {
		playerMeldPointsText.setVisible(visible);
		rivalMeldPointsText.setVisible(visible);
			
		// Hidden buttons are also disabled and parked at -999, -999. Showing them puts the group
		// back where updateScreenButtonsPosition last placed it.
		for (ButtonSprite btn : screenButtonsPositionManager.buttons) {
			btn.setVisible(visible);
			btn.enable(visible);
		}
		if (visible) {
			screenButtonsPositionManager.setX(screenButtonsPositionManager.getOriginalPosX());
			screenButtonsPositionManager.setY(screenButtonsPositionManager.getOriginalPosY());
		} else {
			getOutOfMySightButtons();
		}
		screenButtonsPositionManager.updateButtonPositions();
		
		playerMelds.showFrame(visible);
		rivalMelds.showFrame(visible);
		discardPile.showFrame(visible);
	}
	
	
	/**
	 * Builds 104 numbered cards, two copies of each of 52, plus four jokers, and registers each
	 * card with its own sprite. Worked cell: i = 30 uses atlas 30 / 24 = 1, x = (30 % 6) * 85 = 0,
	 * and y = 5 * 122 - 488 = 122.
	 */
	private void createCards() {
		// Create all 52 cards, two copies of each, with their sprites
		for (int i = 0; i < 52; i++) {
			// Select region of the texture
			final int auxIndex = i / 24;
			final int textureIndex = auxIndex;
			final int x = (i % 6) * 85;
			// Subtracting auxIndex * 488, four rows of 122, starts y again at 0 in each atlas: i =
			// 48 gives 8 * 122 - 976 = 0 in atlas 2.
			final int y = (i / 6) * (122) - auxIndex * 488;
			final int suitInt = i / 13;
			final int rankInt = i % 13;

			TextureRegion textureRegion = TextureRegionFactory.extractFromTexture(
							cardTexture[textureIndex], 
							x, y, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false
						);
			
			// The last constructor argument is the copy number, 0 or 1. It tells the two identical
			// cards apart, and multiplayer matches it against the server's deck id.
			Card card0 = new Card(suitOrder[suitInt], rankOrder[rankInt],
					pointsOrder[rankInt], valueOrder[rankInt], 0);
			final String cardString = card0.toString();
			// Both copies share one texture region but have separate sprites, and each sprite's
			// toString returns its card's name.
			final Sprite cardSprite0 = new Sprite(0, 0, textureRegion) {

				@Override
				protected void onInitDraw(GL10 gl) {
					super.onInitDraw(gl);
					GLHelper.enableDither(gl);
				}
				@Override
				public String toString() {
					return cardString;
				}
			};
			
			Card card1 = new Card(suitOrder[suitInt], rankOrder[rankInt],
					pointsOrder[rankInt], valueOrder[rankInt], 1);
			final String cardString1 = card1.toString();
			final Sprite cardSprite1 = new Sprite(0, 0, textureRegion) {
				
				@Override
				protected void onInitDraw(GL10 gl) {
					super.onInitDraw(gl);
					GLHelper.enableDither(gl);
				}
				@Override
				public String toString() {
					return cardString1;
				}
			};
			// Cards go in by index, so deck stays in creation order until onLoadComplete shuffles
			// the copy held in deckOriginal.
			deck.addTop(card0);
			deck.addTop(card1);
			CardSpriteManager.add(card0, cardSprite0); 
			CardSpriteManager.add(card1, cardSprite1);
		}
		
		// Jokers
		jokers = new Deck(4);
		
		//Z1
		TextureRegion textureRegionCuringas = TextureRegionFactory.extractFromTexture(
				cardTexture[2],
				340, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false
				);	
		
		// Jokers are suits 5 and 6 with rank -1 and 0 points. newGame and loadGame move cards of
		// rank -1 out of deckOriginal when jokers are off.
		Card card0 = new Card(5, -1, 0, valueOrder[0], 0);
		final String cardString0 = "Z1(0)";
		final Sprite cardSprite0 = new Sprite(0, 0, textureRegionCuringas) {

			@Override
			protected void onInitDraw(GL10 gl) {
				super.onInitDraw(gl);
				GLHelper.enableDither(gl);
			}
			@Override
			public String toString() {
				return cardString0;
			}
		};
		
		Card card1 = new Card(5, -1, 0, valueOrder[0], 1);
		final String cardString1 = "Z1(1)";
		final Sprite cardSprite1 = new Sprite(0, 0, textureRegionCuringas) {
			
			@Override
			protected void onInitDraw(GL10 gl) {
				super.onInitDraw(gl);
				GLHelper.enableDither(gl);
			}
			@Override
			public String toString() {
				return cardString1;
			}
		};
		jokers.addTop(card0);
		jokers.addTop(card1);
		CardSpriteManager.add(card0, cardSprite0); 
		CardSpriteManager.add(card1, cardSprite1);
		
		//Z2
		TextureRegion textureRegionZ2 = TextureRegionFactory.extractFromTexture(
				cardTexture[2],
				425, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false
				);
		
		Card card2 = new Card(6, -1, 0, valueOrder[0], 0);
		final String cardString2 = "Z2(0)";
		final Sprite cardSprite2 = new Sprite(0, 0, textureRegionZ2) {
			
			@Override
			protected void onInitDraw(GL10 gl) {
				super.onInitDraw(gl);
				GLHelper.enableDither(gl);
			}
			@Override
			public String toString() {
				return cardString2;
			}
		};
		
		Card card3 = new Card(6, -1, 0, valueOrder[0], 1);
		final String cardString3 = "Z2(1)";
		final Sprite cardSprite3 = new Sprite(0, 0, textureRegionZ2) {
			
			@Override
			protected void onInitDraw(GL10 gl) {
				super.onInitDraw(gl);
				GLHelper.enableDither(gl);
			}
			@Override
			public String toString() {
				return cardString3;
			}
		};
		jokers.addTop(card2);
		jokers.addTop(card3);
		CardSpriteManager.add(card2, cardSprite2); 
		CardSpriteManager.add(card3, cardSprite3);
					
	}

	
	/**
	 * The menu opens only until the end panel has shown; returningFromOptions makes the next
	 * onResumeGame relayout the screen.
	 */
	private void menuClickEvent() {
		if(!ALREADY_REWARDED_END_GAME){
			returningFromOptions = true;
			// The menu is an Android view, so showing it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					optionsMenu.setShowHideAnimationCallback(new Runnable(){
						@Override
						public void run() {
							Tranca.this.showBannerIfPossible();
						}
					});
					optionsMenu.show();
					GameSoundsManager.INSTANCE.playMenu();
				}
			});
		}
	}
	
	
	/**
	 * Instanciate generic Buttons and set them to their initial positions
	 */
	private void configureScreenButtons() {
		screenButtonsPositionManager = new ButtonPositionManager(mScene, cardScale);
		updateScreenButtonsPosition();
		
		// Botao de Menu
		TextureRegion rgnButton = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 224, 0, 56, 56, false);
		// Button cells are 56x56 in the button atlas: menu at x 224, chat at 168, undo at 112, and
		// order at 0, or 56 when toggled.
		ButtonSprite menuButton = new ButtonSprite(rgnButton, new IButtonCallBack() {
			@Override
			public void onClick() {
				menuClickEvent();				
			}
		});
		screenButtonsPositionManager.addButton(menuButton);
		//end - Botao de Menu
		
		// Chat button
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER){
			TextureRegion rgnChatButton = TextureRegionFactory.extractFromTexture(
					buttonsTextureAtlas, 
					168, 0, 56, 56, false);
			chatButton = new ButtonSprite(rgnChatButton, 
					new IButtonCallBack() {
						@Override
						public void onClick() {
							if(!ALREADY_REWARDED_END_GAME){
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										mpChatView.openChat();
										// Opening chat puts the chat icon back to its plain cell;
										// cmdPlayersMessage switches it to x 280 to flag an unread
										// message.
										chatButton.getTextureRegion().setTexturePosition(168, 0);
									}
								});
							}
						}					
					});
			
			screenButtonsPositionManager.addButton(chatButton);
			
		} else {
			// Undo Button
			rgnButton = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 112, 0, 56, 56, false);
			undoButton = new ButtonSprite(rgnButton, new IButtonCallBack() {
				@Override
				public void onClick() {
					if(!ALREADY_REWARDED_END_GAME){
						undoLast();
						GameSoundsManager.INSTANCE.playMenu();
					}
				}				
			});
			// Undo starts disabled; checkEnableUndoButton enables it while the turn has recorded
			// actions.
			undoButton.enable(false);
			screenButtonsPositionManager.addButton(undoButton);
		}
		//end - Undo Button
		
		//Order Cards
		rgnButton = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 0, 0, 56, 56, false);
		orderCardsButton = new ButtonSprite(rgnButton, new IButtonCallBack() {
			@Override
			public void onClick() {
				if(!ALREADY_REWARDED_END_GAME){
					// Toggles the hand between sort types 1 and 9, switches the icon to match,
					// then animates the cards to their new order.
					if (humanPlayerHand.sortType == 1){
						humanPlayerHand.sortBy(9);
						orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
					} else {
						humanPlayerHand.sortBy(1);
						orderCardsButton.getTextureRegion().setTexturePosition(56, 0);
					}
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand.cards, true, null);
					GameSoundsManager.INSTANCE.playMenu();
				}
			}				
		});
		screenButtonsPositionManager.addButton(orderCardsButton);
		//end - Order Cards Button
	}
	
	/**
	 * The undo button is null in multiplayer, so the check does nothing there.
	 */
	private void checkEnableUndoButton() {
		if (undoButton != null) {
			undoButton.enable(savedActions.numActions > 0);
		}
	}
	
	/**
	 * Reapplies display preferences on resume: speed, meld frames and points, card back,
	 * background and orientation. newGame also calls it at the start of each game. A pending
	 * relayout from the menu is carried out here when cards are not moving.
	 */
	@Override
	public void onResumeGame() {
		
		// Any speed value other than "slow" or "normal" gives the fastest duration, FAST.
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")) {
			AnimationSpeed.setDuration(AnimationSpeed.SLOW);
		} else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")) {
			AnimationSpeed.setDuration(AnimationSpeed.NORMAL);
		} else {
			AnimationSpeed.setDuration(AnimationSpeed.FAST);
		}
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE){
			AITimer.setTimerSeconds(AnimationSpeed.cardMove * 1.35f);
		}
		
		// Hints are set on here whatever their earlier value.
		prefShowHints = true;
		MeldsOnTable.DIRECTION = 1;
		prefShowMeldArea = PreferenceInterface.getShowMeldArea(getApplicationContext());
		prefShowMeldPoints = PreferenceInterface.getShowMeldedPoints(getApplicationContext());

		// Before the first deal, frames and texts stay hidden; dealCards and startTurn show them
		// later.
		if (hasGameStarted) {
			playerMelds.showFrame(prefShowMeldArea);
			rivalMelds.showFrame(prefShowMeldArea);
			discardPile.showFrame(prefShowMeldArea);
			
			playerMeldPointsText.setVisible(prefShowMeldPoints);
			rivalMeldPointsText.setVisible(prefShowMeldPoints);
			
			discardLegend.setVisible(prefShowMeldArea);
		}
		
		// Card backs texture;
		if (PreferenceInterface.getDeck(getApplicationContext()) == 1) {
			cardBackTexture.setTexturePosition(0, 122);
			cardBackTexture2.setTexturePosition(85, 122);
		} else if (PreferenceInterface.getDeck(getApplicationContext()) == 2) {
			cardBackTexture.setTexturePosition(170, 122);
			cardBackTexture2.setTexturePosition(255, 122);
		} else if (PreferenceInterface.getDeck(getApplicationContext()) == 3) {
			cardBackTexture.setTexturePosition(340, 122);
			cardBackTexture2.setTexturePosition(425, 122);
		} else {
			cardBackTexture.setTexturePosition(0, 244);
			cardBackTexture2.setTexturePosition(85, 244);
		}
		
		// Background texture
		if (PreferenceInterface.getBkg(getApplicationContext()) == 1) {
			mScene.setBackground(bkgTexture1);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 2) {
			mScene.setBackground(bkgTexture2);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 3) {			
			mScene.setBackground(bkgTexture3);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 4) {			
			mScene.setBackground(bkgTexture4);
		} else {
			mScene.setBackground(new ColorBackground(0, 0, 0));
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		// 1 when the display is at rotation 0 or 180, otherwise 2
		int neutralOrientation;
			if ((display.getRotation() == Surface.ROTATION_0 ||
			     display.getRotation() == Surface.ROTATION_180)  ) {
				neutralOrientation = 1;
			} else {
				neutralOrientation = 2;
			}

		if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
			prefOrientationType = ORIENTATION_AUTO;
		} else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
			prefOrientationType = ORIENTATION_PORTRAIT;
			screenOrientation = neutralOrientation;
		} else {
			prefOrientationType = ORIENTATION_LANDSCAPE;
			screenOrientation = landscapeOrientation1;
		}

		// Only a resume that follows the options menu relayouts, and only when orientation changes
		// are allowed at that moment.
		if (returningFromOptions) {
			returningFromOptions = false;
			
			if (canChangeOrientation) {
				mEngine.runOnUpdateThread(new Runnable(){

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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// Back closes the topmost overlay first (menu, chat, end panel, then an expanded hand) and
		// only then offers to surrender. Every key except the volume keys is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(optionsMenu.isShown()){
				optionsMenu.hide();
				return true;
			} else if (this.mpChatView.isShown()){
				mpChatView.hide();
				return true;
			} else if (this.endRoundView.isShown()){
				onClickEndGameBack();
				return true;
            } else if(humanPlayerHand != null && humanPlayerHand.isExpanded){
                humanPlayerHand.compress();
                humanPlayerHand.update();
                cardsAnimation.animate(humanPlayerHand, true, null);
                return true;
            } else {
				showSurrender();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			optionsMenu.show();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP 
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			return super.onKeyDown(keyCode, event);
		} 
		return true;
	}
	
	/**
	 * Single player offers to leave, with the game kept in its save. In multiplayer, leaving sends
	 * the quit command, drops the connection and clears the interrupted game. Both then return
	 * home and report the quit.
	 */
	private void showSurrender(){
		GameSoundsManager.INSTANCE.playWarning();
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE){
			HashMap <Object, Object> values = new HashMap <Object, Object>();
			values.put(DialogMaker.Values.TITLE, R.string.leave_game);			
			values.put(DialogMaker.Values.TEXT_INFO, R.string.your_game_will_be_saved);			
			values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.button_cancel);
			values.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_grey);
			values.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
				}
			});
			values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.leave);
			values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_DRAWABLE, R.drawable.btn_generic_green);
			values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					cancelPlayerTimeoutLimit();
					
					// Quit event parameters: mode, matches played so far and table size.
					HashMap <String, String> flurryParams = new HashMap <String, String>();
					flurryParams.put("game_mode", "singleplayer");
			        flurryParams.put("match_count", String.valueOf(preferencesManager.getSinglePlayerMatchCount()));
			        flurryParams.put("table_type", prefNumPlayers + " players");
					
					goToHomeScreen();
					SmartAdsHelper.executeMatchQuit(flurryParams);
				}
			});
			values.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					showBannerIfPossible();
				}
			});
			values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showBannerIfPossible();
				}
			});
			DialogMaker.showComplexInfoDialogWithIcon(this, values);
		} else {
			HashMap <Object, Object> values = new HashMap <Object, Object>();
			values.put(DialogMaker.Values.TITLE, R.string.abandon_game);			
			values.put(DialogMaker.Values.TEXT_INFO, R.string.in_abandoning_game);
			values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.leave);
			values.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_red);
			values.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					// Set first, so a connectLobby command answering the quit does not open the
					// lobby over the home screen.
					ignoreLobbyCommand = true;
					mpExitGameAndGoBackToLobby();
					PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
					// Both callbacks are cleared before disconnecting, so this planned disconnect
					// reaches no handler of this activity.
					ServerManager.INSTANCE.setCommandCallBack(null);
					ServerManager.INSTANCE.setConnectionCallBack(null);
					ServerManager.INSTANCE.disconnect();
					cancelPlayerTimeoutLimit();
					
					HashMap <String, String> flurryParams = new HashMap <String, String>();
					flurryParams.put("game_mode", "multiplayer");
			        flurryParams.put("match_count", String.valueOf(preferencesManager.getMultiplayerMatchCount()));
			        flurryParams.put("table_type", prefNumPlayers + " players");
					
					goToHomeScreen();
					SmartAdsHelper.executeMatchQuit(flurryParams);
				}
			});
			values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.button_cancel);
			values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_DRAWABLE, R.drawable.btn_generic_grey);
			values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
				}
			});
			values.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					showBannerIfPossible();
				}
			});
			values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showBannerIfPossible();
				}
			});
			DialogMaker.showComplexInfoDialogWithIcon(this, values);
		}
	}
	
	private void goToHomeScreen() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main menu forward and closes the activities
		// above it.
		Intent i = new Intent(getApplicationContext(), MainMenu.class);
		
		finish();
		startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * Called once by newRoundTimer. Single player resumes the stored save when SaveGameManager has
	 * one and otherwise starts a new game; multiplayer builds an empty table and waits for server
	 * data.
	 */
	public void initGame() {
		enableTouchDiscardPile(true);
		enableTouchMelds(true);
		enableTouchStock(true);
		
		// Both flags start false for every game, saved or new.
		remainingCards = false;		
		doSaveStats = false;
		
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE){
			savedGameState = (SavedGame) SaveGameManager.getSavedGame(getApplicationContext());
			if (savedGameState != null) {
				loadGame();
			} else {
				savedGameState = new SavedGame();
				newGame();
			}
		} else {
			mpInitGame();
		}
	}

	private boolean prefAllowJokerUnused;

	/**
	 * Resets turn order and game totals, moves jokers in or out according to prefAllowJoker, and
	 * starts round one with the human seat first.
	 */
	public void newGame() {
		onResumeGame();
		
		// Jokers move between the jokers deck and deckOriginal, so they sit in deckOriginal only
		// when allowed. Running this twice with the same setting changes nothing, because the
		// source deck is empty the second time.
		if (prefAllowJoker){
			if (jokers.numCards != 0){
				jokers.startLoop();
				while (jokers.next()) 
					deckOriginal.addBottom(jokers.card);
				jokers.reset();
			}
		}
		else{
			deckOriginal.startLoop();
			while (deckOriginal.next()){
				if (deckOriginal.card.rank == -1){//remove jokers
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
				
		}
		deck.copyFrom(deckOriginal);
		
		isLastTurn = false;
		
		roundNum = 0;
		// Two players sit at seats 0 and 2, so turns step by 2.
		if(prefNumPlayers == 2) {
			turnInc = 1 * 2;
		} else {
			turnInc = 1;
		}
		turnInc *= prefDirection;
		this.firstPlayer = 0;	//PLAYER
		
		this.turn = firstPlayer;
		
		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();
		
		newRound();
	}
	
	/**
	 * Starts a round from a shuffled copy of deckOriginal. It clears pot, going-out and melded
	 * points, sets each side's minimum meld points, resets hands, melds and the discard pile, then
	 * deals.
	 */
	public void newRound() {
		deck.copyFrom(deckOriginal);
		deck.shuffle();		
		turn = firstPlayer;
		
		isLastTurn = false;
		
		playerGotPot = -1;
		rivalGotPot = -1;
		playerWentOut = false;
		rivalWentOut = false;
		
		roundNum ++;

		deckNumCards.setVisible(false);
		deckNumCards.setText("" + deck.numCards);

		isFirstTurn = true;

		pointsPlayerRound = 0;
		pointsRivalRound = 0;
		
		playerMeldedPoints = 0;
		rivalMeldedPoints = 0;
		
		doSaveStats = false;

		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;
		// Minimums apply only with a positive target. With a target of 3000, a side under 1500
		// uses the low-score minimum and one at 1500 or more the high-score minimum; a minimum of
		// 0 in the preference leaves none.
		if (prefTotalPoints > 0){
			if(pointsPlayerGame < prefTotalPoints * 0.5) {
				if(prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
				}
			} else {
				if(prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
				}
			}
			
			if(pointsRivalGame < prefTotalPoints * 0.5) {
				if(prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
				}
			} else {
				if(prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
				}
			}
		}
		
		for(int i = 0; i < MAX_PLAYERS; i++) {
			players[i].reset();
		}
		
		// Every card's animation target is set back to 0, so no card keeps a target from the
		// previous round.
		for(int i = 0; i < deckOriginal.numCards; i++) {
			deckOriginal.get(i).toX = 0;
			deckOriginal.get(i).toY = 0;
			deckOriginal.get(i).toRot = 0;
		}
		
		// Sprites and meld highlights are cleared before the areas reset and cards are dealt.
		CardSpriteManager.clean();
		MeldHighlightManager.reset();
		
		playerMelds.reset();
		rivalMelds.reset();		
		discardPile.reset();
		
		dealCards();

	}
	
	public void startTurn() 
	{
		// Begins the turn of seat turn. It clears undo history, gives that seat a fresh 30 s
		// timer, snapshots the discard pile, then shows the buy arrows to the human or starts
		// AIManager for a bot seat.
		players[turn].highlightBackground(false);
		savedActions.reset();
		
		checkEnableUndoButton();
		
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		deckNumCards.setVisible(true);

		for(int i = 0; i < MAX_PLAYERS; i++) {
			players[i].cancelTimeOut();
		}	
		players[turn].resetTimeOut(30f);
		
		// Snapshot that undoLast compares the hand against, to find which hand cards came from the
		// pile.
		savedDiscard = discardPile.meld.cards.clone();
		
		mustBuy = true;
		remainingCards = false;
		
		if(turn == 0) {
			
			enableTouchStock(true);
			enableTouchDiscardPile(true);

			humanPlayerHand.setExpandEnabled(true);
		
			if (mustBuy) {
				CardSpriteManager.setTop(sptArrowStock);
				CardSpriteManager.setTop(sptArrowDiscardPile);
				
				// A black three on top closes the pile for this buy: any selected top card is
				// cleared and only the stock arrow shows.
				if (isDiscardPileTopABlackThree()) {
					
					discardPileTop = null;
					
					GameSoundsManager.INSTANCE.vibrate();
					showOnlyStockArrow();
				}
				else {
					
					GameSoundsManager.INSTANCE.vibrate();
					showStockAndDiscardArrows();
				}

				GameSoundsManager.INSTANCE.playTurnStart();
			} 
			else
				hideStockAndDiscardArrows();
		} 
		else {
			
			hasAIFinished = false;

			humanPlayerHand.setExpandEnabled(false);
			
			// The AI plays for the player's side at seat 2 and for the rivals otherwise. In
			// four-player games it receives its own side's melds first, that side's minimum and
			// pot state, its partner's card count, the next seat's count, and whether both pots
			// remain.
			if (prefNumPlayers == 4){
				if (turn == 2){ //partner turn
					int nextTurn = nextTurn(turn);
					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, 
									players[0].getNumCards(), players[nextTurn].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
				else{ //rival turn
					int buyTheFirstCard = nextTurn(turn);
					int partnerNumCards = nextTurn(buyTheFirstCard);
					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0,
									players[partnerNumCards].getNumCards(), players[buyTheFirstCard].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
			}
			else{
				// In two-player games the bot has no partner, so 0 goes in the partner count slot
				// and the human's count in the next seat's.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
			}
		}
		
		// From here the table may follow the sensor again.
		canChangeOrientation = true;
	}
	
	public void endTurn() {
		// Ends the current turn: compresses the human hand, then either ends the round when
		// isLastTurn is set, or scores the melds, moves to the next seat, saves and starts that
		// seat's turn. saveGame follows nextTurn, so a reload resumes with the next seat.
		isFirstTurn = false;
		
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
    	
		discardPile.showFrame(false);

		enableTouchDiscardPile(true);
		
		if (isLastTurn) {
			saveGame();

			endRound();
		}
		else {
			
			updateMeldedPoints();
			
			players[turn].highlightBackground(false);
			nextTurn();
			mustBuy = true;
			saveGame();
			
			startTurn();
		}
	}

	public void endRound() {
		
		// Scores the round, records stats unless the last saved state already had them recorded,
		// clears the save and undo data, appends the round totals and shows the end panel.
		calculatePoints();
				
		if (!savedGameState.doSaveStats) Stats.endHand(getApplicationContext(), pointsPlayerRound > pointsRivalRound, prefNumPlayers, AIManager.type, playerWentOut, rivalWentOut, pointsPlayerRound);
				
		isLastTurn = true;
		
		doSaveStats = true;

		// The save is cleared, so a restart after this round begins a new game.
		SaveGameManager.clearSavedGame(getApplicationContext());
		
		savedActions.reset();
		savedDiscard.reset();

		deckNumCards.setVisible(false);
		
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);

		showEndGameScreen();
	}
	
	// Go-out condition: GO_OUT_NONE allows going out at any time, GO_OUT_DIRTY needs a meld of
	// 7 or more cards, any other value needs a clean meld of 7 or more cards.
	public boolean canUseAllCards(boolean isPlayer, boolean blockGoOut)
	{
		// While the side has not taken a pot and a pot remains, emptying the hand is always
		// allowed, since handleEndCards then hands that seat a pot instead of ending the round.
		// blockGoOut turns a qualifying meld into false. Example with GO_OUT_DIRTY: a side that
		// took its pot and holds a 7-card dirty meld gets true; with only 6-card melds it gets
		// false.
		MeldsOnTable holder;
		switch (prefGoOutCond) 
		{
		case GO_OUT_NONE:
			return true;
		case GO_OUT_DIRTY: 
			
			if (isPlayer)
			{
				if (playerGotPot < 0 && (potTop.numCards > 0 || potBottom.numCards > 0))
					return true;
				holder = playerMelds;
			}
			else
			{
				if (rivalGotPot < 0 && (potTop.numCards > 0 || potBottom.numCards > 0))
					return true;
				holder = rivalMelds;
			}
			for(int i = 0, size = holder.melds.size(); i < size; i++){
				if (holder.melds.get(i).meld.cards.numCards >= 7){
					return !blockGoOut;			
				}
			}
			return false;
		default: 
			
			if (isPlayer)
			{
				if (playerGotPot < 0 && (potTop.numCards > 0 || potBottom.numCards > 0))
					return true;
				holder = playerMelds;
			}
			else
			{
				if (rivalGotPot < 0 && (potTop.numCards > 0 || potBottom.numCards > 0))
					return true;
				holder = rivalMelds;
			}
			for(int i = 0, size = holder.melds.size(); i < size; i++){
				if (holder.melds.get(i).meld.cards.numCards >= 7 && holder.melds.get(i).meld.isClean){
					return !blockGoOut;			
				}
			}
			return false;
		}
	}


	private void incrementPotAchievements() {
		if (StoresConfigs.instance().isPlaystoreBuild()) {
			// Counts toward two Play Games achievements only on Play Store builds, when both sides
			// have taken a pot and the human seat took or flipped the last one.
			if (playerGotPot >= 0 && rivalGotPot >= 0 && potTurn == 0) {
				if (StoresConfigs.instance().isPlaystoreBuild()) {
					GooglePlayGames.instance().incrementAchievement(this,
							R.string.achievement_caador_de_morto);
					GooglePlayGames.instance().incrementAchievement(this,
							R.string.achievement_colecionador_de_ossos);
				}
			}
		}
	}

	public void handleEndCards(boolean isAI, boolean hasAIFinished) 
	{	
		// The hand goes out when the side already took a pot or no pot is left;
		// otherwise the player of this turn takes the next pot.
		boolean handOut = false;
		
		// Called when a hand runs out of cards. The hand's side goes out if it already took a pot
		// or if none remain. Otherwise the seat takes potTop, or potBottom when potTop is empty,
		// and keeps playing. Bot callers resume handleAIPlayer when the pot animation ends.
		playerWentOut = false;
		rivalWentOut = false;
		
		// Four players count seats 0 and 2 as the player's side; two players treat seat 0 against
		// any other seat.
		if (prefNumPlayers == 4){
			if (turn == 0 || turn == 2){
				if (playerGotPot >= 0)
				{
					handOut = true;
					playerWentOut = true;
				}
				else
				{
					if (potBottom.numCards == 0 && potTop.numCards == 0)
					{
						handOut = true;
						playerWentOut = true;
					}
				}
			}
			else{
				if (rivalGotPot >= 0)
				{
					handOut = true;
					rivalWentOut = true;
				}
				else
				{
					if (potBottom.numCards == 0 && potTop.numCards == 0)
					{
						handOut = true;
						rivalWentOut = true;
					}
				}
			}
		}
		else{
			if (turn == 0)
			{
				if (playerGotPot >= 0)
				{
					handOut = true;
					playerWentOut = true;
				}
				else
				{
					if (potBottom.numCards == 0 && potTop.numCards == 0)
					{
						handOut = true;
						playerWentOut = true;
					}
				}
			}
			else {
				if (rivalGotPot >= 0)
				{
					handOut = true;
					rivalWentOut = true;
				}
				else
				{
					if (potBottom.numCards == 0 && potTop.numCards == 0)
					{
						handOut = true;
						rivalWentOut = true;
					}
				}
			}
		}
		
		// Pot cards are first placed at the pot's spot, so the animation into the hand starts from
		// there.
		if (!handOut)
		{
			if (potTop.numCards > 0){	
				
				potTop.startLoop();
				while (potTop.next()) {
					CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
					CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
				
				}
				// The pot icon marks the seat that took the pot for the rest of the round.
				players[turn].showIcon(true);
				players[turn].add(potTop);
				potTop.reset();
				potTurn = turn;
				players[turn].update();
			
				// When the animation ends, a bot caller restores hasAIFinished from the argument
				// and takes its next step. A hand emptied by discarding passes true, so that bot
				// then ends its turn.
				cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						
						potTopBackCard = null;
						
						if (isAI) {
							canChangeOrientation = true;
							Tranca.this.hasAIFinished = hasAIFinished;
							Log.i("BOT_ACTION", "[handleAIPlayer] handleEndCards - cardsAnimation - onAnimationEnd #1");
							handleAIPlayer();
						}
						incrementPotAchievements();
					}
				});

				// The side's pot marker stores the seat number, so any value of 0 or more means
				// that side took a pot.
				if (prefNumPlayers == 4) {
						if (turn == 0 || turn == 2){
							playerGotPot = turn;
						}
						else
							rivalGotPot = turn;
				} else {
						if (turn == 0)
							playerGotPot = turn;
						else
							rivalGotPot = turn;
				}
				
				// Taking a pot clears undo history, so melds made before it can no longer be taken
				// back.
				savedActions.reset();
				checkEnableUndoButton();
				
				// Saved right away, so a reload keeps the pot in the hand.
				saveGame();
				
				GameSoundsManager.INSTANCE.playPot();
				
			}
			else if (potBottom.numCards > 0) {
				
				potBottom.startLoop();
				while (potBottom.next()) {
					CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
					CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
				}
				players[turn].showIcon(true);
				players[turn].add(potBottom);
				potBottom.reset();
				players[turn].update();
			
				cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						
						potBottomBackCard = null;
						
						if (isAI) {								
							canChangeOrientation = true;
							Tranca.this.hasAIFinished = hasAIFinished;
							Log.i("BOT_ACTION", "[handleAIPlayer] handleEndCards - cardsAnimation - onAnimationEnd #2");
							handleAIPlayer();
						}
				}});

				if (prefNumPlayers == 4) {
						if (turn == 0 || turn == 2){
							playerGotPot = turn;
						}
						else
							rivalGotPot = turn;
				} else {
						if (turn == 0)
							playerGotPot = turn;
						else
							rivalGotPot = turn;
				}
								
				savedActions.reset();
				checkEnableUndoButton();
				
				saveGame();
				
				GameSoundsManager.INSTANCE.playPot();
			}
			else {
				isLastTurn = true;
				
				if (isAI) {
					this.hasAIFinished = true;
					AITimer.reset();
				}
			}
		}
		else
		{
			// Going out ends the round after this turn. A bot caller is marked finished and its
			// timer reset, so its next step calls endTurn.
			isLastTurn = true;
			
			if (isAI) {
				this.hasAIFinished = true;
				AITimer.reset();
			}
		}

	}

	/**
	 * Scores both sides for the round: 100 for going out, -100 for a side without a pot when the
	 * other took one, each melded card's points, 100 per dirty and 200 per clean meld of seven or
	 * more, ±100 per red three, minus the points of cards left in hand. Example: out, 10 melded
	 * cards, one clean 7-card meld, partner holding 3 cards: 100 + 100 + 200 - 30 = 370. A
	 * negative total counts as 0.
	 */
	public void calculatePoints() {
		if (playerWentOut)
			pointsPlayerGoingOut = 100;
		else
			pointsPlayerGoingOut = 0;

		if (rivalWentOut)
			pointsRivalGoingOut = 100;
		else
			pointsRivalGoingOut = 0;

		if (playerGotPot >= 0)
			pointsPlayerPot = 0;
		else if (rivalGotPot >= 0)
			pointsPlayerPot = -100;

		if (rivalGotPot >= 0)
			pointsRivalPot = 0;
		else if (playerGotPot >= 0)
			pointsRivalPot = -100;

		// Meld counters are zeroed for each call, so scoring the same round twice does not add up.
		pointsPlayerCleanRuns = pointsPlayerDirtyRuns = pointsPlayerRunsAK = pointsPlayerRunsAA = pointsPlayerCardsMelded = pointsPlayerRedThree = 0;
		int numPlayerMelds = playerMelds.melds.size();
		boolean hasLargePlayerMelds = false;
		for (int i = 0; i < numPlayerMelds; i++) {
			final Deck meld = playerMelds.melds.get(i).meld.cards;
			meld.startLoop();
			while (meld.next())
				pointsPlayerCardsMelded += meld.card.points;
			// Clean melds of 14 and 13 cards score 200 in their own fields. With half-clean runs
			// allowed, a half-clean meld of seven or more earns nothing here.
			if (playerMelds.melds.get(i).meld.numCards >= 7) {
				if (!playerMelds.melds.get(i).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (!playerMelds.melds.get(i).meld.isHalfClean)
							pointsPlayerDirtyRuns += 100;
					} else {
						pointsPlayerDirtyRuns += 100;
					}
				} else {
					if (playerMelds.melds.get(i).meld.numCards == 14)
						pointsPlayerRunsAA += 200;
					else if (playerMelds.melds.get(i).meld.numCards == 13)
						pointsPlayerRunsAK += 200;
					else
						pointsPlayerCleanRuns += 200;
				}
				// the meld was at least seven cards long
				hasLargePlayerMelds = true;
			}
		}
		// Red threes count positive only if the side has a meld of seven or more: two red threes
		// give +200 with one, -200 without.
		if (playerRedThrees != null) {
			if (hasLargePlayerMelds)
				pointsPlayerRedThree += 100 * playerRedThrees.meld.numCards;
			else
				pointsPlayerRedThree += -100 * playerRedThrees.meld.numCards;
		}

		pointsRivalCleanRuns = pointsRivalDirtyRuns = pointsRivalRunsAK = pointsRivalRunsAA = pointsRivalCardsMelded = pointsRivalRedThree = 0;
		int rivalMeldsSize = rivalMelds.melds.size();
		boolean hasLargeRivalMelds = false;
		for (int i = 0; i < rivalMeldsSize; i++) {
			final Deck meld = rivalMelds.melds.get(i).meld.cards;
			meld.startLoop();
			while (meld.next())
				pointsRivalCardsMelded += meld.card.points;
			if (rivalMelds.melds.get(i).meld.numCards >= 7) {
				if (!rivalMelds.melds.get(i).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (!rivalMelds.melds.get(i).meld.isHalfClean)
							pointsRivalDirtyRuns += 100;
					} else {
						pointsRivalDirtyRuns += 100;
					}
				} else {
					if (rivalMelds.melds.get(i).meld.numCards == 14)
						pointsRivalRunsAA += 200;
					else if (rivalMelds.melds.get(i).meld.numCards == 13)
						pointsRivalRunsAK += 200;
					else
						pointsRivalCleanRuns += 200;
				}
				hasLargeRivalMelds = true;
			}
		}
		if (rivalRedThrees != null) {
			if (hasLargeRivalMelds)
				pointsRivalRedThree += 100 * rivalRedThrees.meld.numCards;
			else
				pointsRivalRedThree += -100 * rivalRedThrees.meld.numCards;
		}

		pointsPlayerCardsHands = pointsRivalCardsHands = 0;
		// Hand penalties: in four-player games seats 0 and 2 count for the player and 1 and 3 for
		// the rivals; in two-player games seat 2 is the rival.
		if (prefNumPlayers == 4) {
			// tranca 4 players
			for (int i = 0; i < prefNumPlayers; i++) {
				final Deck cards = players[i].getCards();
				if (i == 0 || i == 2) {
					// includes real player
					cards.startLoop();
					while (cards.next())
						pointsPlayerCardsHands -= cards.card.points;
				} else {
					cards.startLoop();
					while (cards.next())
						pointsRivalCardsHands -= cards.card.points;
				}
			}
		} else {
			// tranca 2 players
			Deck cards = players[0].getCards();
			cards.startLoop();
			while (cards.next())
				pointsPlayerCardsHands -= cards.card.points;
			cards = players[2].getCards();
			cards.startLoop();
			while (cards.next())
				pointsRivalCardsHands -= cards.card.points;
		}

		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanRuns;
		pointsPlayerRound += pointsPlayerDirtyRuns;
		pointsPlayerRound += pointsPlayerPot;
		pointsPlayerRound += pointsPlayerRunsAA;
		pointsPlayerRound += pointsPlayerRunsAK;
		pointsPlayerRound += pointsPlayerRedThree;
		// A round total below zero is raised to 0 before being added to the game total, so a round
		// never lowers it.
		if (pointsPlayerRound < 0)
			pointsPlayerRound = 0;
		pointsPlayerGame += pointsPlayerRound;

		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanRuns;
		pointsRivalRound += pointsRivalDirtyRuns;
		pointsRivalRound += pointsRivalPot;
		pointsRivalRound += pointsRivalRunsAA;
		pointsRivalRound += pointsRivalRunsAK;
		pointsRivalRound += pointsRivalRedThree;
		if (pointsRivalRound < 0)
			pointsRivalRound = 0;
		pointsRivalGame += pointsRivalRound;
	}

	/**
	 * Takes back the human's last recorded meld action. Its cards leave the meld, or the created
	 * meld is removed, and return to the hand. If the action used the discard pile, the pile's
	 * cards go back and a new buy is required.
	 */
	public void undoLast() {
		if (savedActions == null) {
			showToast(getResources().getString(R.string.hint_cant_undo));
			Crashlytics.logException(new Exception("Tranca > undoLast > savedActions"));
			return;
		} else {
			// The count is checked against the array length, so actions[numActions - 1] stays in
			// range.
			if (savedActions.numActions > 0 && savedActions.numActions <= savedActions.actions.length) {
				final AIAction action = savedActions.actions[savedActions.numActions - 1];
				// dest is set for cards added to an existing meld; a new meld has no dest and its
				// sprite is removed whole.
				if (action.dest != null) {
					action.dest.meld.remove(action.cards);
					final Deck onlyCards = new Deck();
					MeldSprite p = null;
					for (int j = 0; j < playerMelds.melds.size(); j++) {
						if (playerMelds.melds.get(j).meld == action.dest.meld) {
							p = playerMelds.melds.get(j);
							break;
						}
					}
					if (p != null)
						playerMelds.addToMeld(p, onlyCards);
				} else {
					playerMelds.removeMeld(action.createdMeld);
				}
				// Returned cards are scaled back to hand size.
				players[0].add(action.cards);
				CardSpriteManager.setScale(action.cards, 1f);
				// cards used from discard abuse?
				if (action.hasDiscardUsed == 1) {
					// Hand cards that were in the pile at turn start came from the pile. They go
					// back to it, the pile and stock are touchable again, and the turn returns to
					// the buying step.
					final Deck tempCardHand = players[0].getCards();
					savedDiscard.startLoop();
					while (savedDiscard.next()) {
						if (tempCardHand.indexOf(savedDiscard.card) >= 0) {
							players[0].remove(savedDiscard.card);
							discardPile.add(savedDiscard.card);
						}
					}
					mustBuy = true;
					enableTouchDiscardPile(true);
					enableTouchStock(true);
					discardPile.update();
					cardsAnimation.animate(discardPile, true, true, null);
				}
				// Undoing the first red three drops the red three sprite reference as well.
				if (action.hasOnlyOneRedThree) {
					playerRedThrees = null;
				}
				// Any going-out set by the undone action is cancelled.
				isLastTurn = false;
				playerWentOut = false;
				players[0].deselectAll();
				savedActions.remove(action);
				checkEnableUndoButton();
			} else {
				showToast(getResources().getString(R.string.hint_cant_undo));
				return;
			}
		}
		updateMeldedPoints();
		playerMelds.update();
		cardsAnimation.animate(playerMelds, true, null);
		players[0].update();
		cardsAnimation.animate(players[0], true, null);
	}

	/**
	 * Human draw from the stock: moves the top card to the hand and then shows only the discard
	 * arrow. When the stock runs out, potTop or else potBottom becomes the new stock; with no pot
	 * left, the round ends after this turn.
	 */
	public void onTouchStock() {
		if (turn == 0) {
			if (mustBuy && deck.numCards > 0) {
				// Stock sprites are refreshed before the top card leaves, so the pile beneath is
				// drawn correctly.
				cardsAnimation.updateStockSprites();
				if (discardPileTop != null) {
					CardSpriteManager.get(discardPileTop).setColor(1f, 1f, 1f);
					discardPileTop = null;
				}
				players[0].add(deck.removeTop());
				players[0].update();
				cardsAnimation.animate(players[0], true, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						canChangeOrientation = true;
					}
				});
				mustBuy = false;
				// card bought, showing only the discard pile arrow
				showOnlyDiscardArrow();
				enableTouchMelds(true);
				// The stock count is zero-padded: 7 shows as 07.
				if (deck.numCards < 10)
				deckNumCards.setText("0" + deck.numCards);
				else
					deckNumCards.setText("" + deck.numCards);
				GameSoundsManager.INSTANCE.playCard();
				if (deck.numCards == 0) {
					// flip the pot if there is any
					if (potTop.numCards > 0) {
						// Both pot branches return before saveGame; a later save point stores the
						// joined stock.
						deck.join(potTop);
						potTop.reset();
						cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R,
								new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										// Once the back card reaches the stock it moves to the
										// bottom of the drawing order, under the stock cards.
										CardSpriteManager.setBottomLowLevel(potTopBackCard);
										if (Tranca.this.deck.numCards < 10)
											deckNumCards.setText("0" + deck.numCards);
										else
											deckNumCards.setText("" + deck.numCards);
										potTopBackCard = null;
									}
								});
						// A pot flipped by the human counts as the human taking it, for the
						// achievement.
						potTurn = turn;
						incrementPotAchievements();
						return;
					} else if (potBottom.numCards > 0) {
						deck.join(potBottom);
						potBottom.reset();
						cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R,
								new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										CardSpriteManager.setBottomLowLevel(potBottomBackCard);
										if (deck.numCards < 10)
											deckNumCards.setText("0" + deck.numCards);
										else
											deckNumCards.setText("" + deck.numCards);
										potBottomBackCard = null;
									}
								});
						return;
					} else {
						isLastTurn = true;
					}
				}

				saveGame();
			} else {
				// Touching an empty stock after buying shows nothing; otherwise the player is told
				// a card was already bought.
				if (deck.numCards > 0) {
					showToast(getString(R.string.text_view_already_card_bought));
				}
			}
		} else {
			showToast(getString(R.string.text_view_wait_for_your_turn));
		}
	}// onTouchStock

	/**
	 * Handles both phases of a turn. While mustBuy is set, an open pile is taken whole and a
	 * closed pile toggles selection of its top card for a meld. Otherwise the touch discards
	 * exactly one selected card, subject to the minimum meld, going-out and bought-card rules, and
	 * ends the turn after the animation.
	 */
	public void onTouchDiscardPile() {
		if (turn == 0) {
			try {
				if (mustBuy) {
					// An empty pile can be neither taken nor selected.
					if (discardPile.meld.numCards == 0) {
						return;
					}
					if (prefOpenDiscard) {
						cardBought = null;
						// a single discarded card can't be picked when it matches the player's only card
						if (discardPile.meld.numCards == 1) {
							if (players[0].getNumCards() == 1
									&& players[0].get(0).isSame(discardPile.meld.get(0))) {
								showToast(getResources().getString(
										R.string.hint_cant_pick_discard_single));
								return;
							}
							// The single card taken is remembered, so it cannot be discarded
							// straight back.
							cardBought = discardPile.meld.get(0);
						}
						discardPile.showFrame(true);
						// brings all cards from the discard pile
						// and adds to the player's hand
						players[0].add(discardPile.meld.removeAll());
						players[0].update();
						discardPile.update();
						cardsAnimation.animate(players[0], true, null);
						cardsAnimation.animate(discardPile, false, false, null);
						GameSoundsManager.INSTANCE.playCard();
						// the card has been bought
						mustBuy = false;
						// card bought from the discard pile, showing only the discard pile arrow
						showOnlyDiscardArrow();
					} else {
						// closed pile, flipping the card
						if (discardPileTop != null) {
							// first, flipping the card on the image
							CardSpriteManager.get(discardPileTop).setColor(1f, 1f, 1f);
							discardPileTop = null;
							// second, changing the arrow indicating to buy a card
							CardSpriteManager.setTop(sptArrowStock);
						} else {
							discardPileTop = discardPile.meld.cards.last();
							// A black three on top keeps a closed pile shut, and the stock arrow
							// alone shows.
							if (isDiscardPileTopABlackThree()) {
								// resetting so the user can make a normal buy
								discardPileTop = null;
								showOnlyStockArrow();
								showToast(getResources().getString(R.string.closed_discard_pile));
								return;
							}
							CardSpriteManager.get(discardPileTop).setColor(0.83f, 0.75f, 0.43f);
						}
					}// else: closed pile
				}// buy a card
				else {
					// discarding one or more cards
					if (minPointsToMeldPlayer > 0) {
						// cannot discard yet
						if (savedActions.numActions > 0) {
							// is not the first time the player melds
							if (playerMeldedPoints < minPointsToMeldPlayer) {
								// The minimum blocks discarding only after the player has melded
								// something this turn without reaching it.
								return;
							}
						}
					}
					if (players[0].getSelectedCards().numCards == 1) {
						// Discarding the last card means going out, so the go-out condition is
						// checked first.
						if (players[0].getNumCards() == 1) {
							// the last card in the hand
							if (!canUseAllCards(true, false)) {
								showDialogCantGoOut();
								return;
							}
						}
						// The card just taken from a one-card pile cannot be discarded again. The
						// one exception is the first turn with prefDiscardFirstAuto off: there the
						// card goes back to the pile and the player must buy again.
						if (players[0].getSelectedCards().getTop().isSame(cardBought)) {
							// player bought a card and the card has been discarded
							if (isFirstTurn) {
								if (prefDiscardFirstAuto) {
									if (savedActions.numActions == 0) {
										showToast(getResources().getString(
												R.string.hint_cant_discard));
									} else {
										showDialogCantDiscard();
									}
								} else {
									// re-enabling the buy card button
									mustBuy = true;
									// Showing the [Stock] arrow on top
									CardSpriteManager.setTop(sptArrowStock);
									// Hiding the arrows since the player discarded from his hand
									hideStockAndDiscardArrows();
									showToast(getResources().getString(R.string.hint_buy_again));
									// Forcing the discard of the bought card
									if (discardPile.meld.add(players[0].getSelectedCards())) {
										players[0].removeSelectedCards();
										players[0].update();
										discardPile.update();
										cardsAnimation.animate(players[0], false, null);
										canChangeOrientation = false;
										cardsAnimation.animate(discardPile, true, false,
												new IAnimationCallBack() {
													@Override
													public void onAnimationEnd() {
														canChangeOrientation = true;
													}
												});
									}
								}
							} else {
								// action not allowed, let user know it wasn't done by mistake
								if (savedActions.numActions == 0) {
									showToast(getResources().getString(R.string.hint_cant_discard));
								} else {
									showDialogCantDiscard();
								}
							}
							return;
						}
						if (discardPile.meld.add(players[0].getSelectedCards())) {
							// counts the discards that lock the pile
							if (discardPile.meld.cards.last().rank == 8
									&& (discardPile.meld.cards.last().suit == 1 || discardPile.meld.cards.last().suit == 3)) {
								// A black three discarded by the human counts toward the lock
								// achievement.
								numberLocksBlackThree++;
							}

							// Pile touches stay blocked until endTurn runs at the end of the
							// animation and enables them again, so a second discard cannot slip
							// in.
							enableTouchDiscardPile(false);
							players[0].removeSelectedCards();
							players[0].update();
							discardPile.update();
							cardsAnimation.animate(players[0], false, null);
							canChangeOrientation = false;
							cardsAnimation.animate(discardPile, true, false,
									new IAnimationCallBack() {
										@Override
										public void onAnimationEnd() {
											canChangeOrientation = true;
											// real player ends turn
											endTurn();
										}
									});
							// An empty hand after discarding goes to handleEndCards before the
							// turn ends.
							if (players[0].getNumCards() == 0) {
								// real player went out
								handleEndCards(false, false);
							}
							cardBought = null;
							players[0].deselectAll();
							// hiding the arrows after the discard of a single card
							hideStockAndDiscardArrows();
							// A discard closes the turn's undo history.
							savedActions.reset();
							checkEnableUndoButton();
							GameSoundsManager.INSTANCE.playCard();
						}
					} else {
						if (players[0].getSelectedCards().numCards == 0) {
							showToast(getResources().getString(
									R.string.hint_discard_one_you_have_zero));
						} else {
							showToast(getResources().getString(
									R.string.hint_discard_one_you_have_more));
						}
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast(getString(R.string.text_view_wait_for_your_turn));
		}
	}// onTouchDiscard

	private void showDialogCantGoOut() {
		String messageStr;
		// GO_OUT_CLEAN shows the clean-run hint; any other value shows the dirty-run hint.
		if (prefGoOutCond == GO_OUT_CLEAN) {
			// GO_OUT_CLEAN shows the clean-run hint, and every other condition shows the dirty-run
			// hint.
			messageStr = getResources().getString(R.string.hint_clean_run);
		} else {
			messageStr = getResources().getString(R.string.hint_dirty_run);
		}
		GameSoundsManager.INSTANCE.playWarning();
		final HashMap<Object, Object> parameters = new HashMap<>();
		parameters.put(DialogMaker.Values.TITLE, R.string.dialog_cant_go_out);
		parameters.put(DialogMaker.Values.TEXT_INFO, messageStr);
		// Both buttons of this dialog take back the last action.
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				undoLast();
			}
		});
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_undo_last);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				undoLast();
			}
		});
		parameters.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				showBannerIfPossible();
			}
		});
		parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				showBannerIfPossible();
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(this, parameters);
	}

	private void showDialogConnectionLost() {
		// Raised once: the turn's time limit and the waiting screen, which would raise it again and
		// dismiss this one (leaving the player no choice), stop here.
		cancelPlayerTimeoutLimit();
		hideWaitingServerScreen();
		GameSoundsManager.INSTANCE.playWarning();
		GameSoundsManager.INSTANCE.playWarning();
		final HashMap<Object, Object> parameters = new HashMap<>();
		parameters.put(DialogMaker.Values.TITLE, R.string.lost_connection);
		parameters.put(DialogMaker.Values.TEXT_INFO, R.string.try_again_lost_connection);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.ok);
		// Dismissing closes the table and reopens the connection screen with CLEAR_TOP.
		parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showBannerIfPossible();
				GameSoundsManager.INSTANCE.playAction();
				cancelPlayerTimeoutLimit();
				// returns to the [GameServerConnection] object
				finish(); // finishes tranca and goes to the connection
				startActivity(new Intent(getApplicationContext(), GameServerConnection.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		parameters.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				showBannerIfPossible();
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(this, parameters);
	}

    /**
     * Offers undo or continue; continue only closes the dialog.
     */
    private void showDialogCantDiscard()
    {
        GameSoundsManager.INSTANCE.playWarning();
        final HashMap<Object, Object> map = new HashMap<>();

        map.put(DialogMaker.Values.TITLE, R.string.dialog_cant_discard);
        map.put(DialogMaker.Values.TEXT_INFO, R.string.hint_cant_discard_undo);
        map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
        map.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
            public void onClick(final View v) {
                undoLast();
            }
        });
        map.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_continue);
        map.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showBannerIfPossible();
            }
        });
        map.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showBannerIfPossible();
            }
        });
        DialogMaker.showComplexInfoDialogWithIcon(this, map);
    }

    public boolean isDiscardPileTopABlackThree() {
            // Rank 8 is the three and suits 1 and 3 the black suits, as in the other three checks
            // here. An empty pile gives false.
            if (discardPile.meld.cards.last() != null && discardPile.meld.cards.last().rank == 8) {
                return discardPile.meld.cards.last().suit == 1 || discardPile.meld.cards.last().suit == 3;
            } else {
                return false;
            }
    }

    public boolean isRedThree(){
        // Checks the selected pile top card, not the pile: a rank 8 in suit 2 or 4 is a red three.
        if( (discardPileTop != null) && (discardPileTop.rank == 8) && ( (discardPileTop.suit == 2) || (discardPileTop.suit == 4))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Human touch on the empty meld area creates a new meld from the selected cards, plus the
     * closed pile's top card when it is selected. A selection with a three may only be a single
     * red three, which goes to the red three meld. A meld leaving at most one card is refused
     * while the side may not go out, and melding the pile's top card takes the rest of the pile.
     */
    public void onTouchMeldsTable() {
        if (turn == 0) {
            // Melding needs a buy first, unless the closed pile's top card is selected, since
            // melding it is the buy.
            if (mustBuy&& discardPileTop == null) {
                showToast(getResources().getString(R.string.hint_must_buy));
            } else {
                try {
                    Deck selectedCards = new Deck();
                    if (discardPileTop != null) {
                        selectedCards.addBottom(discardPileTop);
                    }
                    selectedCards.join(players[0].getSelectedCards());
                    boolean isAThree = false;
                    selectedCards.startLoop();
                    // The first three found decides: a black three is refused at once, and any
                    // other card alongside a red three is refused below.
                    while (selectedCards.next()) {
                        if (selectedCards.card.rank == 8) {
                            isAThree = true;
                            if (selectedCards.card.suit == 1 || selectedCards.card.suit == 3) {
                                showToast(getResources().getString(R.string.cant_use_black_three));
                                return;
                            }
                            break;
                        }
                    }
                    if (isAThree) {
                        selectedCards.startLoop();
                        while (selectedCards.next()) {
                            if (!(selectedCards.card.rank == 8 && (selectedCards.card.suit == 2 || selectedCards.card.suit == 4))) {
                                showToast(getResources().getString(R.string.cant_use_red_three_on_this_meld));
                                return;
                            }
                        }
                        if (selectedCards.numCards > 1) {
                            showToast(getString(R.string.text_view_one_red_per_time));
                            return;
                        }
                        if (playerRedThrees == null) {
                            meldRedThree(selectedCards, true);
                        } else {
                            meldRedThree(selectedCards, playerRedThrees, true);
                        }
                    } else {
                        if (selectedCards.numCards >= 3) {
                            if (playerMelds.canCreateMeld(selectedCards)) {
                                // If the meld would leave one card and that card is the one just
                                // taken from the pile, the meld is refused, since that card could
                                // not be discarded.
                                if(players[0].getNumCards()-selectedCards.numCards == 1 && cardBought != null){
                                    Deck cards = players[0].getCards();
                                    Card lastCard=null;
                                    cards.startLoop();
                                    while (cards.next()){
                                        int posCard = selectedCards.indexOf(cards.card);
                                        if(posCard < 0){
                                            lastCard = cards.card;
                                        }
                                    }
                                    if(cardBought.isSame(lastCard)){
                                        showToast(getString(R.string.text_view_impossible_to_meld));
                                        return;
                                    }
                                }

                                MeldSprite newMeld = playerMelds.createNewMeld(selectedCards);
                                // Cards left after the meld, plus the pile's cards when its top
                                // card is used; at most 1 means going out would follow.
                                int num = players[0].getNumCards() - selectedCards.numCards;
                                if (discardPileTop != null) {
                                    num+=discardPile.meld.cards.numCards;
                                }
                                if (num <= 1 && !canUseAllCards(true, false)) {
                                    if(prefGoOutCond == GO_OUT_DIRTY){
                                        showToast(getString(R.string.text_view_dirty_canasta_needed));
                                    }else
                                    if(prefGoOutCond == GO_OUT_CLEAN){
                                        showToast(getString(R.string.text_view_clean_canasta_needed));
                                    }
                                    // Refused: the new meld is removed again, the pile top card is
                                    // scaled back, and the hand is redrawn with its selection
                                    // kept.
                                    playerMelds.removeMeld(newMeld);
                                    if (discardPileTop != null) {
                                        CardSpriteManager.setScale(discardPileTop, 1.0f);
                                    }
                                    humanPlayerHand.update();
                                    cardsAnimation.animate(humanPlayerHand, false, null);
                                } else {
                                    checkNewMeldSound(newMeld.meld);
                                    AIAction action = new AIAction(selectedCards, newMeld.meld);
                                    action.hasOnlyOneRedThree = false;
                                    // Melding the closed pile's top card takes the rest of the
                                    // pile into the hand. Such an action is not recorded for undo;
                                    // plain melds are.
                                    if (discardPileTop != null) {
                                        discardPile.meld.remove(discardPileTop);
                                        discardPile.showFrame(true);
                                        players[0].add(discardPile.meld.removeAll());
                                        discardPile.update();
                                        CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                                        mustBuy = false;
                                        discardPileTop = null;
                                        action.hasDiscardUsed = 1;
                                        showOnlyDiscardArrow();
                                    } else {
                                        action.createdMeld = newMeld;
                                        savedActions.add(action);
                                        checkEnableUndoButton();
                                    }
                                    updateMeldedPoints();
                                    players[0].removeSelectedCards();
                                    players[0].update();
                                    cardsAnimation.animate(players[0], true, null);
                                    playerMelds.update();
                                    // An emptied hand takes a pot or goes out. When it goes out,
                                    // endTurn runs once the meld animation ends.
                                    if (players[0].getNumCards() == 0) {
                                        handleEndCards(false, false);
                                    } else {
                                        playerWentOut = false;
                                    }
                                    if (playerWentOut) {
                                        canChangeOrientation = false;
                                        cardsAnimation.animate(
                                                playerMelds,
                                                true,
                                                new IAnimationCallBack() {
                                                    @Override
                                                    public void onAnimationEnd() {
                                                        canChangeOrientation =true;
                                                        endTurn();
                                                    }
                                                });
                                    } else {
                                        cardsAnimation.animate(playerMelds, true, null);
                                    }
                                    GameSoundsManager.INSTANCE.playCard();
                                }
                            } else {
                                if (selectedCards.numCards != 0) {
                                    showToast(getResources()
                                            .getString(
                                                    R.string.hint_invalid_game));
                                }
                            }
                        } else if (selectedCards.numCards != 0) {
                            showToast(getResources().getString(
                                    R.string.hint_invalid_game));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Places red threes on the acting side's red three meld, creating it on first use. For the
     * human in multiplayer it also sends the meld. Undo is recorded for seat 0, and the cards
     * leave the hand of seat turn. Four-player bot calls pass isHuman true for seat 2, so the
     * partner's threes go to the player's side.
     */
    private void meldRedThree(final Deck selectedCards, boolean isHuman) {
        MeldData mData = new MeldData();
        boolean newMeld = false;
        MeldSprite redThreeMeld = null;

        if (isHuman) {
            if (playerRedThrees == null) {
                newMeld = true;
                playerRedThrees = playerMelds.createNewRedThreeMeld(selectedCards, 0);
            } else {
                playerMelds.addToMeld(playerRedThrees, selectedCards);
            }
            redThreeMeld = playerRedThrees;
            /* MULTIPLAYER */
            if (TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER) {
                // In multiplayer the command carries the local hand's selected cards and meld id
                // -1, meaning a new meld.
                mData.setPlayerId(PlayerProfile.INSTANCE.getId());
                mData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
                mData.setMeldIdFromClient(-1);
                List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<>();

                Deck playerSelectedCards = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards();
                playerSelectedCards.startLoop();
                while (playerSelectedCards.next()) {
                    cards.add(GameTranslator.createCardFromGame(playerSelectedCards.card));
                }

                mData.setCardsFromClient(cards);
                ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(mData));
            }
            /* END */
        } else {
            if (rivalRedThrees == null) {
                rivalRedThrees = rivalMelds.createNewRedThreeMeld(selectedCards, 0);
            } else {
                rivalMelds.addToMeld(rivalRedThrees, selectedCards);
            }
            redThreeMeld = rivalRedThrees;
        }

        if (redThreeMeld != null) {
            AIAction action = new AIAction(selectedCards, redThreeMeld.meld);
            if (isHuman) {
                if (playerRedThrees.meld.cards.numCards == 1) {
                    action.hasOnlyOneRedThree = true;
                } else {
                    action.hasOnlyOneRedThree = false;
                }
            }
            // A selected closed-pile top card was the red three; the rest of the pile goes to the
            // hand of seat turn.
            if (discardPileTop != null) {
                discardPile.meld.remove(discardPileTop);
                discardPile.showFrame(true);
                showOnlyDiscardArrow();
                players[turn].add(discardPile.meld.removeAll());
                discardPile.update();
                CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                mustBuy = false;
                discardPileTop = null;
                action.hasDiscardUsed = 1;
            }
            if (turn == 0) {
                if (newMeld) {
                    action.createdMeld = redThreeMeld;
                }
                savedActions.add(action);
                checkEnableUndoButton();
            }
            updateMeldedPoints();
            // The human's cards leave through the selection; a bot's cards are removed by the deck
            // passed in.
            if (turn == 0) {
                players[turn].removeSelectedCards();
            } else {
                players[turn].remove(selectedCards);
            }
            players[turn].update();
            cardsAnimation.animate(players[turn], true, null);

            rivalMelds.update();
            playerMelds.update();

            if (players[turn].getNumCards() == 0) {
                handleEndCards(false, false);
            } else {
                playerWentOut = false;
            }
            if (playerWentOut) {
                // Going out is checked against the player's side whatever isHuman is; refusal
                // opens the can't-go-out dialog.
                if (canUseAllCards(true, false)) {
                    canChangeOrientation = false;
                    if (isHuman) {
                        cardsAnimation.animate(playerMelds, true,
                                new IAnimationCallBack() {

                                    @Override
                                    public void onAnimationEnd() {
                                        canChangeOrientation =true;
                                        endTurn();
                                    }
                                });
                    } else {
                        cardsAnimation
                                .animate(rivalMelds, true,
                                        new IAnimationCallBack() {

                                            @Override
                                            public void onAnimationEnd() {
                                                canChangeOrientation =true;
                                                endTurn();
                                            }
                                        });
                    }
                } else {
                    showDialogCantGoOut();
                }
            } else {
                cardsAnimation.animate(playerMelds, true, null);
                cardsAnimation.animate(rivalMelds, true, null);
            }
        }

    }

    private void checkNewMeldSound(Meld meld){
        // Plays a sound only for clean melds: 14 cards, 13 cards, or any other length of seven or
        // more.
        if(meld.isClean) {
             if(meld.numCards == 14){
                GameSoundsManager.INSTANCE.playCanasta1000();
            }else
             if(meld.numCards == 13){
                GameSoundsManager.INSTANCE.playCanasta500();
            }else
             if(meld.numCards >= 7){
                GameSoundsManager.INSTANCE.playCanastaClean();
            }
        }
    }

    /**
     * Human touch on an existing meld adds the selected cards, and the closed pile's top card when
     * it is selected. Red threes may only go on the player's red three meld. An addition that
     * would leave at most one card is undone while the side may not go out yet.
     */
    public void onTouchMeld(final MeldSprite meldSprite) {
        if (turn == 0) {
            if (mustBuy&& discardPileTop == null) {
                if(humanPlayerHand.getSelectedCards().numCards > 0){
                    showToast(getString(R.string.hint_must_buy));
                }
            } else {
                try {
                    Deck selectedCards = new Deck();

                    if (discardPileTop != null) {
                        selectedCards.addBottom(discardPileTop);
                    }
                    selectedCards.join(players[0].getSelectedCards());
                    boolean isAThree = false;
                    selectedCards.startLoop();
                    while (selectedCards.next()) {
                        if (selectedCards.card.rank == 8) {
                            isAThree = true;
                            if (selectedCards.card.suit == 1 || selectedCards.card.suit == 3) {
                                showToast(getResources().getString(R.string.cant_use_black_three));
                                return;
                            }

                            break;

                        }

                    }
                    if (isAThree) {
                        selectedCards.startLoop();
                        while (selectedCards.next()) {
                            if (!(selectedCards.card.rank == 8 && (selectedCards.card.suit == 2 || selectedCards.card.suit == 4))) {
                                showToast(getResources().getString(R.string.hint_invalid_game));
                                return;
                            }
                        }
                        if (playerRedThrees != null && meldSprite == playerRedThrees) {
                            meldRedThree(selectedCards, meldSprite, true);
                        } else {
                            showToast(getResources().getString(R.string.hint_invalid_game));
                        }
                        return;
                    } else {
                        if (meldSprite.meld.canBeAdded(selectedCards)) {
                            if(players[0].getNumCards()-selectedCards.numCards == 1 && cardBought != null){
                                Deck cards = players[0].getCards();
                                Card lastCard=null;
                                cards.startLoop();
                                while (cards.next()){
                                    int posCard = selectedCards.indexOf(cards.card);
                                    if(posCard < 0){
                                        lastCard = cards.card;
                                    }
                                }
                                if(cardBought.isSame(lastCard)){
                                    showToast(getString(R.string.text_view_impossible_to_meld));
                                    return;
                                }
                            }

                            // Size and cleanliness before the add decide which sound plays.
                            int prevNumCards=meldSprite.meld.numCards;
                            boolean prevIsClean=meldSprite.meld.isClean;
                            this.playerMelds.addToMeld(meldSprite, selectedCards);
                            checkAddCardsToMeldSound(prevNumCards,prevIsClean,meldSprite.meld);
                            int num = players[0].getNumCards() - selectedCards.numCards;
                            if (discardPileTop != null) {
                                num+=discardPile.meld.cards.numCards;
                            }
                            if (num <= 1 && !canUseAllCards(true, false)) {
                                if(prefGoOutCond == GO_OUT_DIRTY){
                                    showToast(getString(R.string.text_view_dirty_canasta_needed));
                                }else
                                if(prefGoOutCond == GO_OUT_CLEAN){
                                    showToast(getString(R.string.text_view_clean_canasta_needed));
                                }
                                // Refused: the cards come out of the meld again and the pile top
                                // card is scaled back.
                                meldSprite.meld.remove(selectedCards);
                                if (discardPileTop != null) {
                                    CardSpriteManager.setScale(discardPileTop, 1.0f);
                                }
                                humanPlayerHand.update();
                                cardsAnimation.animate(humanPlayerHand, false, null);
                                return;
                            } else {
                                AIAction action = new AIAction(selectedCards, meldSprite, meldSprite.meld);
                                if (discardPileTop != null) {
                                    discardPile.meld.remove(discardPileTop);
                                    discardPile.showFrame(true);
                                    players[0].add(discardPile.meld.removeAll());
                                    discardPile.update();
                                    CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                                    mustBuy = false;
                                    discardPileTop = null;
                                    action.hasDiscardUsed = 1;
                                    showOnlyDiscardArrow();
                                } else {
                                    // Only additions that include hand cards are recorded for
                                    // undo.
                                    if (players[0].getSelectedCards().cards.size() > 0) {
                                        savedActions.add(action);
                                        checkEnableUndoButton();
                                    }
                                }
                                updateMeldedPoints();
                                players[0].removeSelectedCards();
                                players[0].update();
                                cardsAnimation.animate(players[0], true, null);
                                playerMelds.update();
                                if (players[0].getNumCards() == 0) {
                                    handleEndCards(false, false);
                                } else {
                                    playerWentOut = false;
                                }
                                if (playerWentOut) {

                                    canChangeOrientation = false;
                                    cardsAnimation.animate(
                                            playerMelds,
                                            true,
                                            new IAnimationCallBack() {

                                                @Override
                                                public void onAnimationEnd() {
                                                    canChangeOrientation =true;
                                                    endTurn();
                                                }
                                            });
                                } else {
                                    cardsAnimation.animate(playerMelds, true, null);
                                }
                                GameSoundsManager.INSTANCE.playCard();

                            }
                        } else if (selectedCards.numCards != 0) {
                            showToast(getResources().getString(
                                    R.string.hint_invalid_game));
                        }
                    }
                    // The arrows are raised above the meld's cards after every meld touch that
                    // gets this far.
                    setArrowsAtTop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Outside the player's turn, the wait hint shows only when cards are selected.
            if(this.humanPlayerHand.getSelectedCards().numCards > 0){
                showToast(getString(R.string.text_view_wait_for_your_turn));
            }
        }

    }

    /**
     * Adds red threes to an existing red three sprite, otherwise acting like the two-argument
     * version. An action recorded here has no created meld, so undoing it never removes the
     * sprite.
     */
    private void meldRedThree(Deck selectedCards, MeldSprite threeSprite,
                              boolean isHuman) {
        MeldData mData = new MeldData();
        MeldSprite redThreeMeld = null;
        if (isHuman) {
            playerMelds.addToMeld(threeSprite, selectedCards);
            redThreeMeld = playerRedThrees;
            /* MULTIPLAYER */

            if (TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER) {
                mData.setPlayerId(PlayerProfile.INSTANCE.getId());
                mData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
                mData.setMeldIdFromClient(-1);
                List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<>();

                Deck playerSelectedCards = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards();
                playerSelectedCards.startLoop();
                while (playerSelectedCards.next()) {
                    cards.add(GameTranslator.createCardFromGame(playerSelectedCards.card));
                }

                mData.setCardsFromClient(cards);
                ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(mData));
            }
            /* END */
        } else {
            if (rivalRedThrees == null) {
                rivalRedThrees = rivalMelds.createNewRedThreeMeld(selectedCards, 0);
            } else {
                rivalMelds.addToMeld(rivalRedThrees, selectedCards);
            }
            redThreeMeld = rivalRedThrees;
        }
        if (redThreeMeld != null) {
            AIAction action = new AIAction(selectedCards, threeSprite, redThreeMeld.meld);
            if (playerRedThrees.meld.cards.numCards == 1) {
                action.hasOnlyOneRedThree = true;
            } else {
                action.hasOnlyOneRedThree = false;
            }
            if (discardPileTop != null) {
                discardPile.meld.remove(discardPileTop);
                discardPile.showFrame(true);
                showOnlyDiscardArrow();
                players[turn].add(discardPile.meld.removeAll());
                discardPile.update();
                CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                mustBuy = false;
                discardPileTop = null;
                action.hasDiscardUsed = 1;
            }
            if (turn == 0) {
                savedActions.add(action);
                checkEnableUndoButton();
            }
            updateMeldedPoints();
            if (turn == 0) {
                players[turn].removeSelectedCards();
            } else {
                players[turn].remove(selectedCards);
            }
            players[turn].update();
            cardsAnimation.animate(players[turn], true, null);

            rivalMelds.update();
            playerMelds.update();

            if (players[turn].getNumCards() == 0) {
                handleEndCards(false, false);
            } else {
                playerWentOut = false;
            }
            if (playerWentOut) {
                if (canUseAllCards(true, false)) {
                    canChangeOrientation = false;
                    if (isHuman) {
                        cardsAnimation.animate(playerMelds, true,
                                new IAnimationCallBack() {

                                    @Override
                                    public void onAnimationEnd() {
                                        canChangeOrientation =true;
                                        endTurn();
                                    }
                                });
                    } else {
                        cardsAnimation
                                .animate(rivalMelds, true,
                                        new IAnimationCallBack() {

                                            @Override
                                            public void onAnimationEnd() {
                                                canChangeOrientation = true;
                                                endTurn();
                                            }
                                        });
                    }
                } else {
                    showDialogCantGoOut();
                }
            } else {
                cardsAnimation.animate(playerMelds, true, null);
                cardsAnimation.animate(rivalMelds, true, null);
            }
        }
    }

    private void checkAddCardsToMeldSound(int prevNumCards, boolean prevIsClean, Meld meldSpriteMeld) {
        // Every condition met calls checkNewMeldSound. A clean meld going from 6 to 7 cards sounds
        // once; going from 5 to 13 clean cards sounds twice, once for crossing 7 and once for
        // reaching 13.
        if(prevNumCards < 7 && meldSpriteMeld.numCards >= 7){
            checkNewMeldSound(meldSpriteMeld);
        }
        if(prevNumCards < 14 && meldSpriteMeld.numCards == 14){
            checkNewMeldSound(meldSpriteMeld);
        }
        if(prevNumCards < 13 && meldSpriteMeld.numCards == 13){
            checkNewMeldSound(meldSpriteMeld);
        } else if (!prevIsClean && meldSpriteMeld.isClean) {
            checkNewMeldSound(meldSpriteMeld);
        }
    }

    public void enableTouchStock(boolean enabled) {
        isStockTouchEnabled = enabled;
    }

    public void enableTouchDiscardPile(boolean enabled) {
        discardPile.setTouchEnabled(enabled);
    }

    /**
     * Player and rival areas are switched together, though the rival area has no touch callbacks.
     */
    public void enableTouchMelds(boolean enabled) {
        playerMelds.setTouchEnabled(enabled);
        rivalMelds.setTouchEnabled(enabled);
    }

    //***********************************************************************
    //		GAME STATE
    //***********************************************************************

    //***********************************************************************
    //		AI
    //***********************************************************************

    public void handleAIPlayer() {
        // Performs one bot step per call: finish a pile pickup, meld a red three after buying, end
        // the turn once finished, or carry out AIManager's next decision. Each action resets
        // AITimer, so the next call comes one and a third card moves later.
        updateMeldedPoints();

        // Second half of ACTION_BUY_DISCARD_MELD_TOP_CARD. The previous call took only the discard
        // pile's top card, and this call moves the rest of the pile into the hand. It returns right
        // away, so each timer tick performs exactly one bot step.
        if (remainingCards) {
            players[turn].add(discardPile.meld.removeAll());
            remainingCards = false;
            players[turn].update();
            discardPile.update();
            discardPile.showFrame(true);
            cardsAnimation.animate(players[turn], true, null);
            AITimer.reset();
            Log.i("BOT_ACTION", "# The bot got the discard pile.");
            return;
        }

        // Se deve jogar a manilha, não faz mais nada. Joga ela e depois continua jogando
        if (mustMeldRedThree) {
            mustMeldRedThree = false;
            // At most one red three is taken from the bot's hand in this step.
            Deck deck = getRedThreeFromAIHand();
            if (deck.numCards > 0) {
                if (prefNumPlayers == 4) {
                    if (turn == 2) {
                        meldRedThree(deck, true);
                    } else {
                        meldRedThree(deck, false);
                    }
                } else {
                    meldRedThree(deck, false);
                }
                AITimer.reset();
                Log.i("BOT_ACTION", "# The bot put a red three card on table.");
                return;
            }
        }

        if (hasAIFinished) {
            // O metodo abaixo encerra o turno depois de 0.25 segundos
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endTurn();
                        }
                    });
                }
            }, 250);
        } else {
            // ACTION_WAIT does nothing here; AIManager's onProcessFinished calls handleAIPlayer
            // once the decision is ready.
            int nextAction = AIManager.getNextAction();

            switch (nextAction) {
                case AIManager.ACTION_WAIT:
                    if (AIManager.hasProcessed) {
                        Log.i("BOT_ACTION", "# The bot has just decided to wait.");
                    } else {
                        Log.i("BOT_ACTION", "Wait! I'm thinking...");
                    }
                    break;
                case AIManager.ACTION_DISCARD:
                    Log.i("BOT_ACTION", "# The bot has decided to discard a card.");
                    AIDiscard();
                    break;
                case AIManager.ACTION_CREATE_MELD:
                    Log.i("BOT_ACTION", "# The bot has decided to create a new meld on table.");
                    AICreateNewMeld();
                    break;
                case AIManager.ACTION_ADD_TO_MELD:
                    Log.i("BOT_ACTION", "# The bot has decided to add card(s) to an existing meld.");
                    AIAddCardToMeld();
                    break;
                case AIManager.ACTION_USED_ALL:
                    Log.i("BOT_ACTION", "# The bot has used all his cards.");
                    handleEndCards(true, false);
                    break;
                case AIManager.ACTION_BUY_DISCARD:
                    Log.i("BOT_ACTION", "# The bot has decided to buy from discard pile.");
                    AIBuyFromDiscardPile();
                    // After any buy, the next step first looks for a red three in the hand.
                    mustMeldRedThree = true;
                    break;
                case AIManager.ACTION_BUY_STOCK:
                    Log.i("BOT_ACTION", "# The bot has decided to buy from stock.");
                    AIBuyFromStock();
                    mustMeldRedThree = true;
                    break;
                case AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD:
                    Log.i("BOT_ACTION", "# The bot has decided to meld the discard pile top card and buy remaining cards from the pile.");

                    // Tira a carta do topo do lixo pra jogar na mesa
                    // e marca pra pegar o resto do lixo
                    discardPile.meld.remove(discardPile.meld.cards.last());
                    // The pile's top card is melded now; the next step moves the rest of the pile
                    // into the hand.
                    remainingCards = true;
                    discardPile.update();

                    // Se nao ha jogo escolhido, cria um novo senao adiciona ao jogo escolhido
                    if (AIManager.meld == null) {
                        AICreateNewMeld();
                    } else {
                        AIAddCardToMeld();
                    }

                    // Taking the top card counts as the bot's buy.
                    mustBuy = false;
                    break;
                default:
                    Log.i("BOT_ACTION", "# What? The bot has decided to do nothing!");
            }
        }
    }

    /**
     * Returns a deck holding the first red three of the bot's hand, or an empty deck.
     */
    private Deck getRedThreeFromAIHand() {
        Deck deck = new Deck();
        players[turn].getCards().startLoop();
        while (players[turn].getCards().next()) {
            if (players[turn].getCards().card.rank == 8 &&
                    (players[turn].getCards().card.suit == 2 || players[turn].getCards().card.suit == 4)) {
                deck.addBottom(players[turn].getCards().card);
                break;
            }
        }
        return deck;
    }

    public void AIBuyFromStock() {
        // Runs on the update thread and mirrors onTouchStock for the bot seat, including turning a
        // pot into stock when the stock empties, then resets AITimer for the next step.
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
                cardsAnimation.updateStockSprites();
                players[turn].add(deck.removeTop());
                players[turn].update();
                cardsAnimation.animate(players[turn], true, null);
                AITimer.reset();

                if (deck.numCards < 10) {
                    deckNumCards.setText("0" + deck.numCards);
                } else {
                    deckNumCards.setText("" + deck.numCards);
                }

                if (deck.numCards == 0) {
                    if (potTop.numCards > 0) {
                        // A pot flipped by a bot counts toward the pot achievement only if the
                        // bot's seat is 0, so in practice never here.
                        potTurn = turn;
                        incrementPotAchievements();
                        deck.join(potTop);
                        potTop.reset();
                        cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
                            @Override
                            public void onAnimationEnd() {
                                CardSpriteManager.setBottomLowLevel(potTopBackCard);
                                if (deck.numCards < 10) {
                                    deckNumCards.setText("0" + deck.numCards);
                                } else {
                                    deckNumCards.setText("" + deck.numCards);
                                }
                                potTopBackCard = null;
                            }
                        });
                    } else if (potBottom.numCards > 0) {
                        deck.join(potBottom);
                        potBottom.reset();
                        cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
                            @Override
                            public void onAnimationEnd() {
                                CardSpriteManager.setBottomLowLevel(potBottomBackCard);
                                if (deck.numCards < 10) {
                                    deckNumCards.setText("0" + deck.numCards);
                                } else {
                                    deckNumCards.setText("" + deck.numCards);
                                }
                                potBottomBackCard = null;
                            }
                        });
                    } else {
                        isLastTurn = true;
                    }
                }
            }
        });
    }

    public void AIBuyFromDiscardPile() {
        // The bot takes the whole pile on the update thread, and its next step comes one and a
        // third card moves later.
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
                discardPile.onUnselected();
                discardPile.showFrame(true);
                players[turn].add(discardPile.meld.removeAll());
                players[turn].update();
                discardPile.update();
                mustBuy = false;
                cardsAnimation.animate(discardPile, true, false, null);
                cardsAnimation.animate(players[turn], true, null);
                AITimer.reset();
            }
        });
    }

    public void AICreateNewMeld() {
        // Creates a meld from AIManager.deck on the bot's side: the player's melds for seat 2 in
        // four-player games, the rival melds otherwise. A null deck or a refused meld only resets
        // the timer, so the bot moves on to its next step.
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                if (AIManager.deck == null) {
                    AITimer.reset();
                    return;
                }
                MeldsOnTable meldsOnTable;
                if (prefNumPlayers == 4) {
                    if (turn == 2) {
                        meldsOnTable = playerMelds;
                    } else {
                        meldsOnTable = rivalMelds;
                    }
                } else {
                    meldsOnTable = rivalMelds;
                }
                MeldSprite meldSprite = meldsOnTable.createNewMeld(AIManager.deck);

                if (meldSprite != null) {
                    GameSoundsManager.INSTANCE.playCard();
                    checkNewMeldSound(meldSprite.meld);
                    players[turn].remove(AIManager.deck);
                    players[turn].update();
                    cardsAnimation.animate(players[turn], true, null);
                    AITimer.reset();

                    meldsOnTable.update();
                    cardsAnimation.animate(meldsOnTable, true, null);
                } else {
                    AITimer.reset();
                }
            }
        });
    }

    public void AIAddCardToMeld() {
        // Adds AIManager.deck to AIManager.meld on the bot's side; a refused add only resets the
        // timer.
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                MeldsOnTable meldsOnTable;
                if (prefNumPlayers == 4) {
                    if (turn == 2) {
                        meldsOnTable = playerMelds;
                    } else {
                        meldsOnTable = rivalMelds;
                    }
                } else {
                    meldsOnTable = rivalMelds;
                }

                int prevNumCards = AIManager.meld.meld.numCards;
                boolean isClean = AIManager.meld.meld.isClean;

                boolean cardAdded = meldsOnTable.addToMeld(AIManager.meld, AIManager.deck);
                if (cardAdded) {
                    GameSoundsManager.INSTANCE.playCard();

                    checkAddCardsToMeldSound(prevNumCards, isClean, AIManager.meld.meld);

                    players[turn].remove(AIManager.deck);
                    players[turn].update();
                    cardsAnimation.animate(players[turn], true, null);
                    AITimer.reset();

                    meldsOnTable.update();
                    cardsAnimation.animate(meldsOnTable, true, null);
                } else {
                    AITimer.reset();
                }
            }
        });
    }

    public void AIDiscard() {
        // The bot discards AIManager.card. An emptied hand goes to handleEndCards with
        // hasAIFinished true; otherwise the bot is marked finished, so its next step ends the
        // turn.
        mEngine.runOnUpdateThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          GameSoundsManager.INSTANCE.playCard();
                                          players[turn].remove(AIManager.card);
                                          players[turn].update();

                                          discardPile.meld.add(AIManager.card);
                                          discardPile.update();

                                          // Quando o bot acaba com as cartas
                                          if (players[turn].getNumCards() == 0) {
                                              handleEndCards(true, true);
                                          } else {
                                              cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
                                                  @Override
                                                  public void onAnimationEnd() {
                                                      canChangeOrientation = true;
                                                  }
                                              });

                                              hasAIFinished = true;
                                              AITimer.reset();
                                          }

                                          cardsAnimation.animate(discardPile, true, false, null);
                                      }
                                  }
        );
    }

    //***********************************************************************
    //		RENDERING
    //***********************************************************************

    public void dealCards() {
        // Deals from the shuffled deck: one discard, two 11-card pots, and 11 cards per seat in
        // play. After one card-move delay it animates every pile into place and starts the first
        // turn. Without jokers, 104 - 1 - 22 - 44 leaves 37 stock cards in four-player games and
        // 104 - 1 - 22 - 22 = 59 in two-player ones.
        int i;
        discardPile.reset();
        discardPile.add(deck.removeTop());
        potTop.join(deck.removeTopDeck(11));
        potBottom.join(deck.removeTopDeck(11));

        // The first card of each pot is its visible back card; it moves onto the stock when the
        // pot is flipped.
        potTopBackCard = potTop.first();
        potBottomBackCard = potBottom.first();

        if (prefNumPlayers == 4) {
            for (i = 0; i < MAX_PLAYERS; i++) {
                players[i].reset();
                players[i].add(deck.removeTopDeck(11));
            }
        } else {
            players[0].reset();
            players[0].add(deck.removeTopDeck(11));
            players[2].reset();
            players[2].add(deck.removeTopDeck(11));
        }

        playerMelds.reset();
        rivalMelds.reset();

        for (i = 0; i < MAX_PLAYERS; i++) {
            players[i].showBackground(true);
        }
        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);
        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);
        // False while cards fly out, which keeps AITimer steps from running before the first turn.
        hasGameStarted = false;

        updateMeldedPoints();

        deckNumCards.setText("" + deck.numCards);
        CardSpriteManager.resetLowLevel();

        // Orientation changes are held off until startTurn allows them again.
        canChangeOrientation = false;

        // The timer unregisters itself, so the deal animation runs once.
        final TimerHandler handler = new TimerHandler(AnimationSpeed.CARD_MOVE[0], new ITimerCallback() {
            public void onTimePassed(final TimerHandler handler) {
                try {
                    CardSpriteManager.hideAll();

                    if (potBottomBackCard != null) {
                        cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
                    }

                    if (potTopBackCard != null) {
                        cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
                        CardSpriteManager.setTop(potTopBackCard);
                    }

                    // Hands animate from seat 3 down to seat 0, so the human hand starts last.
                    for (int i = 3; i >= 0; i--) {
                        players[i].update();
                        cardsAnimation.animate(players[i], true, null);
                    }

                    discardPile.startX = DISCARD_X;
                    discardPile.startY = DISCARD_Y;
                    discardPile.rotation = DISCARD_R;
                    discardPile.update();
                    cardsAnimation.animate(discardPile, false, true, null);

                    cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);

                    mScene.unregisterUpdateHandler(handler);
                    hasGameStarted = true;

                    deckNumCards.setText("" + deck.numCards);
                    deckNumCards.setVisible(true);
                    CardSpriteManager.setTop(deckNumCards);

                    for (int i = 0; i < MAX_PLAYERS; i++) {
                        players[i].showBackground(true);
                    }
                    // startTurn runs before saveGame, so the save holds the round's first turn.
                    startTurn();
                    saveGame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mScene.registerUpdateHandler(handler);
    }

    //***********************************************************************
    //		SAVE MANAGEMENT
    //***********************************************************************

    private void saveGame() {
        // Copies the whole single-player state into savedGameState and writes it: piles, hands,
        // melds, turn and pot state, every rule preference, and the per-round totals.
        savedGameState.discardPile = discardPile.meld.cards.save();
        savedGameState.firstPlayer = firstPlayer;
        savedGameState.roundNum = roundNum;
        savedGameState.mustBuy = mustBuy;
        savedGameState.stock = deck.save();
        savedGameState.potTop = potTop.save();
        savedGameState.potBottom = potBottom.save();
        savedGameState.turn = turn;
        savedGameState.aiType = AIManager.type;
        savedGameState.playerGotPot = playerGotPot;
        savedGameState.rivalGotPot = rivalGotPot;
        savedGameState.hasRoundFinished = isLastTurn;
        savedGameState.playerWentOut = playerWentOut;
        savedGameState.rivalWentOut = rivalWentOut;
        savedGameState.prefNumPlayers = prefNumPlayers;
        savedGameState.prefDirection = prefDirection;
        savedGameState.prefTotalPoints = prefTotalPoints;
        savedGameState.prefAllowJoker = prefAllowJoker;
        savedGameState.prefAllowGroup = prefAllowGroup;
        savedGameState.prefOpenDiscard = prefOpenDiscard;
        savedGameState.prefDiscardFirstAuto = prefDiscardFirstAuto;
        savedGameState.pref2AWorth500 = pref2AWorth500;
        savedGameState.prefAAWorth1000 = prefAAWorth1000;
        savedGameState.prefAllowAA = prefAllowAA;
        savedGameState.prefAceUsage = prefAceUsage;
        savedGameState.prefAllowHalfCleanRuns = prefAllowHalfCleanRuns;
        savedGameState.prefGoOutCond = prefGoOutCond;
        savedGameState.prefMinPointsToMeldLowScore = prefMinPointsToMeldLowScore;
        savedGameState.prefMinPointsToMeldHighScore = prefMinPointsToMeldHighScore;
        savedGameState.doSaveStats = doSaveStats;

        // Round totals are stored as int arrays; game totals are not stored, because loadGame sums
        // them again.
        savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
        for (int i = 0; i < pointsPlayerPerRound.size(); i++) {
            savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
        }
        savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
        for (int i = 0; i < pointsRivalPerRound.size(); i++) {
            savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
        }

        savedGameState.playersCards = new String[MAX_PLAYERS];
        for (int i = 0; i < MAX_PLAYERS; i++) {
            savedGameState.playersCards[i] = players[i].save();
        }

        savedGameState.playerMelds = playerMelds.save();
        savedGameState.rivalMelds = rivalMelds.save();
        // Red three melds are stored only once they exist. A null entry tells loadGame there are
        // none.
        if (playerRedThrees != null) {
            savedGameState.playerRedThrees = playerRedThrees.save();
        }
        if (rivalRedThrees != null) {
            savedGameState.rivalRedThrees = rivalRedThrees.save();
        }

        SaveGameManager.saveGame(getApplicationContext(), savedGameState);
    }

	//------------------------------------
	// AUTO-SAVE SYSTEM
	//------------------------------------

	private void loadGame()
    {
        // Restores a saved single-player round. Rules and counters come first; then the discard
        // pile, pots, hands and melds are loaded with deck as the card source, and the stock last.
        // Once the cards have moved into place, a one-shot timer calls startTurnLoaded.
        CardSpriteManager.hideAll();
        
        turn = savedGameState.turn;
        roundNum = savedGameState.roundNum;
        mustBuy = savedGameState.mustBuy;
        firstPlayer = savedGameState.firstPlayer;
        playerGotPot = savedGameState.playerGotPot;
        rivalGotPot = savedGameState.rivalGotPot;
        playerWentOut = savedGameState.playerWentOut;
        rivalWentOut = savedGameState.rivalWentOut;
        doSaveStats = savedGameState.doSaveStats;
        prefNumPlayers = savedGameState.prefNumPlayers;
        prefDirection = savedGameState.prefDirection;
        prefTotalPoints = savedGameState.prefTotalPoints;
        prefAllowJoker = savedGameState.prefAllowJoker;
        prefAllowGroup = savedGameState.prefAllowGroup;
        prefOpenDiscard = savedGameState.prefOpenDiscard;
        prefDiscardFirstAuto = savedGameState.prefDiscardFirstAuto;
        pref2AWorth500 = savedGameState.pref2AWorth500;
        prefAAWorth1000 = savedGameState.prefAAWorth1000;
        prefAllowAA = savedGameState.prefAllowAA;
        prefAceUsage = savedGameState.prefAceUsage;
        prefAllowHalfCleanRuns = savedGameState.prefAllowHalfCleanRuns;
        prefGoOutCond = savedGameState.prefGoOutCond;
        prefMinPointsToMeldLowScore = savedGameState.prefMinPointsToMeldLowScore;
        prefMinPointsToMeldHighScore = savedGameState.prefMinPointsToMeldHighScore;

        //Set allow jokers preference before load
        if(prefAllowJoker)
        {
            // Jokers move into or out of deckOriginal according to the saved setting, the same way
            // newGame handles them.
            if(jokers.numCards != 0)
            {
                jokers.startLoop();
                while(jokers.next())
                    deckOriginal.addBottom(jokers.card);
                jokers.reset();
            }
        }
        else
        {
            //If allow jokers is false, removes jokers
            deckOriginal.startLoop();
            while(deckOriginal.next())
                if(deckOriginal.card.rank == -1)
                {
                    jokers.addBottom(deckOriginal.remove(deckOriginal.card));
                }
        }
        deck.copyFrom(deckOriginal);
        
        //Set meld rules
        MeldsOnTable.RULES = 1;
        // RULES ends as 1 + 2 = 3.
        MeldsOnTable.RULES += 2;

        playerMelds.updateRules();
        rivalMelds.updateRules();
        
        if(prefOpenDiscard)
            discardPile.setType(MeldSprite.TYPE_EXPANDED);
        else
            discardPile.setType(MeldSprite.TYPE_PILED);

        // Scoring and AI switches come from the saved preferences, not the current ones.
        Points.doAKWorth500 = pref2AWorth500;
        Points.doAAWorth1000 = prefAAWorth1000;
        Points.isAAAlowed = prefAllowAA;
        Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

        AIManager.areGroupsAllowed = prefAllowGroup;
        AIManager.isDiscardOpen = prefOpenDiscard;
        AIManager.setType(savedGameState.aiType);
        AIManager.numPlayers = prefNumPlayers;

        updateOrientationConstants();

        // Game totals are rebuilt from the saved round totals: rounds of 300 and 150 give 450.
        pointsPlayerGame = 0;
        pointsRivalGame = 0;
        // The rival array is read with the player array's length; saveGame writes both arrays for
        // every round.
        for(int i = 0; i < savedGameState.pointsPlayerPerRound.length; i++)
        {
            pointsPlayerPerRound.add(savedGameState.pointsPlayerPerRound[i]);
            pointsRivalPerRound.add(savedGameState.pointsRivalPerRound[i]);

            pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
            pointsRivalGame += savedGameState.pointsRivalPerRound[i];
        }
        
        if(savedGameState.discardPile != null && savedGameState.discardPile.length() > 0)
            discardPile.load(savedGameState.discardPile, deck);
        
        potTop.load(savedGameState.potTop, deck);
        potBottom.load(savedGameState.potBottom, deck);

		// The first card of each loaded pot is again its back card.
		potTopBackCard = potTop.first();
		potBottomBackCard = potBottom.first();
		
        for(int i = 0; i < MAX_PLAYERS; i++)
        	players[i].load(savedGameState.playersCards[i], deck);

        playerMelds.load(savedGameState.playerMelds, deck);
        rivalMelds.load(savedGameState.rivalMelds, deck);
        Deck deckTemp;
        if(savedGameState.playerRedThrees != null)
        {
            deckTemp = new Deck();
            deckTemp.load(savedGameState.playerRedThrees, deck);
            playerRedThrees = playerMelds.createNewRedThreeMeld(deckTemp, 0);
        }

        if(savedGameState.rivalRedThrees != null)
        {
            deckTemp = new Deck();
            deckTemp.load(savedGameState.rivalRedThrees, deck);
            rivalRedThrees = rivalMelds.createNewRedThreeMeld(deckTemp, 0);
        }

        // The stock is loaded after every other pile and meld.
        deck.load(savedGameState.stock, deck);
        // Whether the round had ended is restored later through hasRoundFinished in
        // startTurnLoaded.
        isLastTurn = false;
        if(prefNumPlayers == 2)
            turnInc = 2;
        else
            turnInc = 1;
        turnInc *= prefDirection;
        pointsPlayerRound = 0;
        pointsRivalRound = 0;
        savedActions.reset();
        checkEnableUndoButton();

        savedDiscard = discardPile.meld.cards.clone();
        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);
        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);

        minPointsToMeldPlayer = 0;
        minPointsToMeldRival = 0;
        if(prefTotalPoints > 0)
        {
            if(pointsPlayerGame < 0.5*prefTotalPoints)
            {
            	if(prefMinPointsToMeldLowScore > 0)
            		minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
            }
            else
            {
            	if(prefMinPointsToMeldHighScore > 0)
            		minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
            }

            if(pointsRivalGame < 0.5*prefTotalPoints)
            {
            	if(prefMinPointsToMeldLowScore > 0)
                	minPointsToMeldRival = prefMinPointsToMeldLowScore;
            }
            else
            {
            	if(prefMinPointsToMeldHighScore > 0)
                	minPointsToMeldRival = prefMinPointsToMeldHighScore;
            }
        }
        updateMeldedPoints();
        
        // Pot icons go on the seat stored in each side's pot marker.
        if(playerGotPot >= 0)
            players[playerGotPot].showIcon(true);
        if(rivalGotPot >= 0)
            players[rivalGotPot].showIcon(true);

        // Orientation stays fixed until startTurnLoaded allows changes.
        canChangeOrientation = false;
            
        updateScreenEntities();

        players[turn].highlightBackground(false);
        players[turn].resetTimeOut(30.0F);

        for(int i = 0; i < MAX_PLAYERS; i++)
            players[i].showBackground(true);

        if(deck.numCards < 10)
            deckNumCards.setText("0"+deck.numCards);
        else
            deckNumCards.setText(""+deck.numCards);

        if(potBottomBackCard != null)
            cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
        if(potTopBackCard != null)
            cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
        	
        for(int i = 3; i >= 0; i--)
        {
            players[i].update();
            cardsAnimation.animate(players[i], true, null);
        }
        
        // Waits CARD_MOVE[2] seconds for the cards to settle, then unregisters itself and resumes
        // play.
        TimerHandler loadHandler = new TimerHandler(AnimationSpeed.CARD_MOVE[2], new ITimerCallback()
        {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler)
			{
				Tranca.this.mScene.unregisterUpdateHandler(pTimerHandler);
				startTurnLoaded();
			}
		});
        mScene.registerUpdateHandler(loadHandler);
        
    }

	private void startTurnLoaded()
	{
		// Resumes a loaded round. A round saved as finished goes straight to endRound. The human
		// seat gets its buy or discard arrows, and a bot seat restarts AIManager with the same
		// arguments startTurn would pass.
		deckNumCards.setVisible(true);
        canChangeOrientation = true;

        hasGameStarted = true;

        if(savedGameState.hasRoundFinished)
        {
        	endRound();
        	return;
        }
        else if(turn == 0)
        {
            // In the buying phase both piles are touchable; after buying, the pile and melds are,
            // for discarding and melding.
            if(mustBuy)
            {
                enableTouchStock(true);
                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowStock);
                
        		//Check if must show only arrow from stock
                // A discard top card of rank 8 in suit 1 or 3 shows only the stock arrow.
                if(isDiscardPileTopABlackThree())
                {
                	showOnlyStockArrow();
                }
                else
                {
                	showStockAndDiscardArrows();
                }
            }
            else
            {
                enableTouchDiscardPile(true);
                enableTouchMelds(true);
                showOnlyDiscardArrow();
                CardSpriteManager.setTop(sptArrowDiscardPile);
                sptArrowDiscardPile.setVisible(true);
            }
        }
        else
        {
            hasAIFinished = false;
            if(prefNumPlayers == 4)
            {
                int turnNext1, turnNext2;
                if(turn == 2)
                { //Processa Player
                    turnNext1 = nextTurn(turn);
                    AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds,
                            minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0,
                            players[0].getNumCards(), players[turnNext1].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
                }
                else
                { //Processa Rival
                    turnNext1 = nextTurn(turn);
                    turnNext2 = nextTurn(turnNext1);
                    AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds,
                            minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0,
                            players[turnNext2].getNumCards(), players[turnNext1].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
                }
            }
            else
            {
                AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds,
                        minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0,
                        0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
            }
        }
        
        // A final relayout on the update thread places every element for the current orientation.
        mEngine.runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateOrientationConstants();
		        showBannerIfPossible();
		        updateScreenEntities();
			}
		});
	}
    
    /**
     * The three show methods register the bobbing timer once and set which arrows are visible;
     * hideStockAndDiscardArrows unregisters it.
     */
    private void showStockAndDiscardArrows()
    {
    	if(!isArrowTimeHandlerRegistered)
    	{
    		mScene.registerUpdateHandler(arrowTimerHandler);
    		isArrowTimeHandlerRegistered = true;
    	}
    	sptArrowStock.setVisible(true);
    	sptArrowDiscardPile.setVisible(true);
    }
    
    private void showOnlyDiscardArrow()
    {
    	if(!isArrowTimeHandlerRegistered)
    	{
    		mScene.registerUpdateHandler(arrowTimerHandler);
    		isArrowTimeHandlerRegistered = true;
    	}
    	sptArrowDiscardPile.setVisible(true);
    	sptArrowStock.setVisible(false);
    }
    
    private void showOnlyStockArrow()
    {
    	if(!isArrowTimeHandlerRegistered)
    	{
    		mScene.registerUpdateHandler(arrowTimerHandler);
    		isArrowTimeHandlerRegistered = true;
    	}
    	sptArrowDiscardPile.setVisible(false);
    	sptArrowStock.setVisible(true);
    }
    
    private void hideStockAndDiscardArrows()
    {
    	if(isArrowTimeHandlerRegistered)
    	{
    		mScene.unregisterUpdateHandler(arrowTimerHandler);
    		isArrowTimeHandlerRegistered = false;
    	}
    	sptArrowStock.setVisible(false);
    	sptArrowDiscardPile.setVisible(false);
    }
    
    /**
     * Adds turnInc and wraps into 0..3: 3 with step 1 gives 0, 0 with step -1 gives 3, and 2 with
     * step 2 gives 0.
     */
    private int nextTurn(int turnNow)
    {
        int turnNext = turnNow + turnInc;
        if(turnNext < 0)
            turnNext += 4;
        else
            turnNext %= 4;
        return turnNext;
    }
    
    private void nextTurn()
    {
    	turn = nextTurn(turn);
    }
    
    /**
     * Picks the layout setter from the preference and the current orientation code; every relayout
     * calls it before updateScreenEntities.
     */
    private void updateOrientationConstants()
    {
		// ORIENTATION_AUTO follows the device orientation, ORIENTATION_LANDSCAPE always uses
		// landscape, and any other type uses portrait.
		if(prefOrientationType == ORIENTATION_AUTO)
		{
			if(screenOrientation == landscapeOrientation1) //landscape
				setLandscapeConstants();
			else if(screenOrientation == landscapeOrientation2) //landscape
				setInvertedLandscapeConstants();
			else
				setPortraitConstants();
		}
		else if(prefOrientationType == ORIENTATION_LANDSCAPE)
			setLandscapeConstants();
		else
			setPortraitConstants();
	}

	// ===========================================================
	// Constants
	// ===========================================================

	private void setLandscapeConstants() {

		// Sideways layout inside the portrait camera, with rotated elements. Stock, pots and meld
		// areas line up near the right edge, x close to CAMERA_WIDTH. Seat 2's back strip is
		// offset by a seventh of a card here; portrait adds the ad strip height.
		if(players != null && players[2] != null)
			((AIHand)players[2]).setShowDist((cardHeight/7f));
		
		DIST_PLAYER_X[0] = 0;
		DIST_PLAYER_X[1] = (int)(CAMERA_WIDTH/2-(cardWidth/2));
		DIST_PLAYER_X[2] = (int)(CAMERA_WIDTH+(cardHeight)+5);
		DIST_PLAYER_X[3] = (int)(CAMERA_WIDTH/2-(cardWidth/2));

		DIST_PLAYER_Y[0] = (int)(CAMERA_WIDTH/2+(cardWidth/2));
		DIST_PLAYER_Y[1] = 0;
		DIST_PLAYER_Y[2] = DIST_PLAYER_Y[0];
		DIST_PLAYER_Y[3] = CAMERA_HEIGHT;

		DIST_PLAYER_R[0] = 90;
		DIST_PLAYER_R[1] = 180;
		DIST_PLAYER_R[2] = 90;
		DIST_PLAYER_R[3] = 0;

		DIST_PLAYER_ALIGN[0] = 1;
		DIST_PLAYER_ALIGN[1] = 2;
		DIST_PLAYER_ALIGN[2] = 3;
		DIST_PLAYER_ALIGN[3] = 4;

		SHUFFLE_X = (CAMERA_WIDTH/2)-(cardHalfHeight);
		SHUFFLE_Y = (CAMERA_HEIGHT/2)+cardHalfWidth;
		SHUFFLE_R = -90;

		// Example with a 480x800 camera and 81.6x117.1 cards: STOCK_X = 480 - 27.2 - 17.75 - 5 ≈
		// 430.0 and STOCK_Y = 16.7 + 4.8 + 117.1 = 138.6.
		STOCK_X = CAMERA_WIDTH-(cardWidth/3)-(((cardHeight-cardWidth)/2))-5;
		STOCK_Y = (cardHeight/7f) + (5*cardScale) + cardHeight;
		STOCK_R = 180;

		POT_X[0] = CAMERA_WIDTH-(cardWidth/3);
		POT_Y[0] = 0;
		POT_R[0] = 0;

		// potTop lies turned -90 across the end of potBottom, offset by half the difference
		// between card height and width.
		POT_X[1] = CAMERA_WIDTH-(cardWidth/3)-(((cardHeight-cardWidth)/2));
		POT_Y[1] = cardHeight-(((cardHeight-cardWidth)/2));
		POT_R[1] = -90;

		// The discard pile sits one card width and 5 px before the stock: 430 - 81.6 - 5 = 343.4.
		// DISCARD_W is what remains after a card height and 10 px: 343.4 - 117.1 - 10 = 216.3.
		DISCARD_X = STOCK_X - cardWidth - 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = 180;

		DISCARD_W = DISCARD_X-cardHeight-10;

		float offsetUpDown = 0.5f;
		
		// Arrow offsets use 44 texture px scaled and halved: at scale 0.96 that is 21.1, so each
		// arrow moves 21.1 px between Y and Y_END.
		ARROW_STOCK_X = (STOCK_X-cardHalfWidth+((cardScale*44)*offsetUpDown));
		ARROW_STOCK_Y = (STOCK_Y+(((cardScale*44)*offsetUpDown)*2));
		ARROW_STOCK_Y_END = (ARROW_STOCK_Y-(cardScale*44)*offsetUpDown);
		ARROW_STOCK_R = STOCK_R;
		
		ARROW_DISCARD_X = (DISCARD_X-cardHalfWidth+((cardScale*44)*offsetUpDown));
		ARROW_DISCARD_Y = (DISCARD_Y+(((cardScale*44)*offsetUpDown)*2));
		ARROW_DISCARD_Y_END = (ARROW_DISCARD_Y-(cardScale*44)*offsetUpDown);
		ARROW_DISCARD_R = DISCARD_R;
		
		PLAYER_MELDS_AREA_X = ((CAMERA_WIDTH-(cardHeight/7f))-5);
		PLAYER_MELDS_AREA_Y = (STOCK_Y+5);
		// Player and rival areas split the height below the stock into two equal halves, each 5 px
		// shorter.
		PLAYER_MELDS_AREA_WIDTH = ((CAMERA_HEIGHT-PLAYER_MELDS_AREA_Y)/2)-5;
		PLAYER_MELDS_AREA_HEIGHT = (CAMERA_WIDTH -cardHeight-5)-((cardHeight/7f)+5);
		PLAYER_MELDS_AREA_ROT = 90;
		PLAYER_MELDS_AREA_MARGIN_X = 0;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		PLAYER_MELDS_AREA_MARGIN_END_X = 0;
		PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

		RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
		RIVAL_MELDS_AREA_Y = (PLAYER_MELDS_AREA_Y+PLAYER_MELDS_AREA_WIDTH);
		RIVAL_MELDS_AREA_WIDTH = PLAYER_MELDS_AREA_WIDTH;
		RIVAL_MELDS_AREA_HEIGHT = PLAYER_MELDS_AREA_HEIGHT;
		RIVAL_MELDS_AREA_ROT = 90;
		RIVAL_MELDS_AREA_MARGIN_X = 0;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		RIVAL_MELDS_AREA_MARGIN_END_X = 0;
		RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
	}

	private void setInvertedLandscapeConstants() {

		// The opposite landscape mirrors the normal one through the screen center: x becomes W -
		// x, y becomes H - y, and each angle turns by 180.
		setLandscapeConstants();

		STOCK_X = invertXAxis(STOCK_X);
		STOCK_Y = invertYAxis(STOCK_Y);
		STOCK_R = invertRotation(STOCK_R);

		DISCARD_X = invertXAxis(DISCARD_X);
		DISCARD_Y = invertYAxis(DISCARD_Y);
		DISCARD_R = invertRotation(DISCARD_R);

		DIST_PLAYER_X[0] = (int)invertXAxis(DIST_PLAYER_X[0]);
		DIST_PLAYER_X[1] = (int)invertXAxis(DIST_PLAYER_X[1]);
		DIST_PLAYER_X[2] = (int)invertXAxis(DIST_PLAYER_X[2]);
		DIST_PLAYER_X[3] = (int)invertXAxis(DIST_PLAYER_X[3]);

		DIST_PLAYER_Y[0] = (int)invertYAxis(DIST_PLAYER_Y[0]);
		DIST_PLAYER_Y[1] = (int)invertYAxis(DIST_PLAYER_Y[1]);
		DIST_PLAYER_Y[2] = (int)invertYAxis(DIST_PLAYER_Y[2]);
		DIST_PLAYER_Y[3] = (int)invertYAxis(DIST_PLAYER_Y[3]);

		DIST_PLAYER_R[0] = (int)invertRotation(DIST_PLAYER_R[0]);
		DIST_PLAYER_R[1] = (int)invertRotation(DIST_PLAYER_R[1]);
		DIST_PLAYER_R[2] = (int)invertRotation(DIST_PLAYER_R[2]);
		DIST_PLAYER_R[3] = (int)invertRotation(DIST_PLAYER_R[3]);

		// Alignments are swapped in pairs to match the mirrored seats.
		DIST_PLAYER_ALIGN[0] = 3;
		DIST_PLAYER_ALIGN[1] = 4;
		DIST_PLAYER_ALIGN[2] = 1;
		DIST_PLAYER_ALIGN[3] = 2;

		SHUFFLE_X = invertXAxis(SHUFFLE_X);
		SHUFFLE_Y = invertYAxis(SHUFFLE_Y);
		SHUFFLE_R = invertRotation(SHUFFLE_R);

		POT_X[0] = invertXAxis(POT_X[0]);
		POT_Y[0] = invertYAxis(POT_Y[0]);
		POT_R[0] = invertRotation(POT_R[0]);

		POT_X[1] = invertXAxis(POT_X[1]);
		POT_Y[1] = invertYAxis(POT_Y[1]);
		POT_R[1] = invertRotation(POT_R[1]);
		
		PLAYER_MELDS_AREA_X = invertXAxis(PLAYER_MELDS_AREA_X);
		PLAYER_MELDS_AREA_Y = invertYAxis(PLAYER_MELDS_AREA_Y);
		PLAYER_MELDS_AREA_ROT = invertRotation(PLAYER_MELDS_AREA_ROT);

		// Widths and heights are kept from the normal landscape; only anchors and angles change.
		RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
		RIVAL_MELDS_AREA_Y = invertYAxis(RIVAL_MELDS_AREA_Y);
		RIVAL_MELDS_AREA_ROT = invertRotation(RIVAL_MELDS_AREA_ROT);

		float offsetUpDown = 0.5f;
		// The arrows are rebuilt from the mirrored stock and discard positions, with the signs of
		// their offsets reversed.
		ARROW_STOCK_X = STOCK_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_STOCK_Y = STOCK_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_STOCK_Y_END = ARROW_STOCK_Y+(cardScale*44)*offsetUpDown;
		ARROW_STOCK_R = STOCK_R;
		
		ARROW_DISCARD_X = DISCARD_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_DISCARD_Y = DISCARD_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y+(cardScale*44)*offsetUpDown;
		ARROW_DISCARD_R = DISCARD_R;
		
	}

	private float invertXAxis(float newX) {
		return (CAMERA_WIDTH-newX);
	}

	private float invertYAxis(float newY) {
		return (CAMERA_HEIGHT-newY);
	}

	private void setPortraitConstants() {

		// Upright layout. The human hand runs along the bottom, the partner along the top below
		// the ad strip, and the rivals on the sides. Stock and discard pile sit in one row between
		// the rival melds above and the player melds below.
		int adHeight = 0;
		// The ad strip's measured height pushes the top elements down; it reads 0 before the strip
		// has been laid out.
		if(adContainerLayout != null)
			adHeight = adContainerLayout.getHeight();
		
		if(players != null && players[2] != null)
			((AIHand)players[2]).setShowDist((cardHeight/7f)+adHeight);
		
		// A 7 dp gap in pixels, for example 21 px at density 3.
		int sep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,this.getResources().getDisplayMetrics());
		float possedShow = 0.45f*cardHeight;
		float markPos = 0.25f*cardHeight;

		DIST_PLAYER_X[0] = (int) ((CAMERA_WIDTH/2)-(cardWidth/2));
		DIST_PLAYER_X[1] = 0;
		DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
		DIST_PLAYER_X[3] = CAMERA_WIDTH+5;

		DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
		DIST_PLAYER_Y[1] = (int) ((CAMERA_WIDTH/2)+(cardWidth/2));
		DIST_PLAYER_Y[2] = adHeight;
		DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];

		DIST_PLAYER_R[0] = 0;
		DIST_PLAYER_R[1] = 90;
		DIST_PLAYER_R[2] = 180;
		DIST_PLAYER_R[3] = -90;

		DIST_PLAYER_ALIGN[0] = 4;
		DIST_PLAYER_ALIGN[1] = 1;
		DIST_PLAYER_ALIGN[2] = 2;
		DIST_PLAYER_ALIGN[3] = 3;

		SHUFFLE_X = (CAMERA_WIDTH/2)-cardHalfHeight;
		SHUFFLE_Y = (CAMERA_HEIGHT/2)+cardHalfWidth;
		SHUFFLE_R = -90;

		STOCK_X = (cardHeight/7f)+5;
		// The stock is centered in the height above a one-card strip, then moved down by 45% of a
		// card: with 800 px and 117.1 px cards, (800 - 117.1) / 2 - 58.6 + 5 + 52.7 ≈ 340.6.
		STOCK_Y = (((CAMERA_HEIGHT-(adScaleDownPlayerMeldAreaFactor*cardHeight))/2)-cardHalfHeight)+5;
		STOCK_Y += possedShow;
		STOCK_R = 0;

		// Negative pot x values put the pots mostly off the left edge.
		POT_X[0] = -((cardWidth/6)*5);
		POT_Y[0] = adHeight;
		POT_R[0] = 0;

		POT_X[1] = -((cardWidth/5)*4)-(((cardHeight-cardWidth)));
		POT_Y[1] = cardHeight-(((cardHeight-cardWidth)/2))+adHeight;
		POT_R[1] = -90;

		DISCARD_X = STOCK_X+cardWidth+5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = STOCK_R;
		// The pile may spread across the rest of the row, leaving a right margin equal to the
		// stock's left inset.
		DISCARD_W = CAMERA_WIDTH-DISCARD_X-STOCK_X;

		float offsetUpDown = 0.5f;
		ARROW_STOCK_X = STOCK_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_STOCK_Y = STOCK_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_STOCK_Y_END = ARROW_STOCK_Y+(cardScale*44)*offsetUpDown;
		ARROW_STOCK_R = STOCK_R;
		
		ARROW_DISCARD_X = DISCARD_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_DISCARD_Y = DISCARD_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y+(cardScale*44)*offsetUpDown;
		ARROW_DISCARD_R = DISCARD_R;
		
		PLAYER_MELDS_AREA_X = sep;
		PLAYER_MELDS_AREA_Y = (STOCK_Y+cardHeight+5);
		PLAYER_MELDS_AREA_WIDTH = (CAMERA_WIDTH-(sep*2));
		// The player area reaches down to the hand strip, extended by the same 45% of a card that
		// moved the stock.
		PLAYER_MELDS_AREA_HEIGHT = (CAMERA_HEIGHT-(adScaleDownPlayerMeldAreaFactor*cardHeight))-PLAYER_MELDS_AREA_Y-10+possedShow;
		PLAYER_MELDS_AREA_ROT = 0;
		PLAYER_MELDS_AREA_MARGIN_X = sep;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		PLAYER_MELDS_AREA_MARGIN_END_X = sep;
		PLAYER_MELDS_AREA_MARGIN_END_Y = markPos;
		
		RIVAL_MELDS_AREA_X = sep;
		RIVAL_MELDS_AREA_Y = (cardHeight/7f)+5+adHeight;
		RIVAL_MELDS_AREA_WIDTH = (CAMERA_WIDTH-(sep*2));
		// The rival area fills the height between its top and 5 px above the stock.
		RIVAL_MELDS_AREA_HEIGHT = (STOCK_Y-5)-RIVAL_MELDS_AREA_Y;
		RIVAL_MELDS_AREA_ROT = 0;
		RIVAL_MELDS_AREA_MARGIN_X = sep;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		RIVAL_MELDS_AREA_MARGIN_END_X = sep;
		RIVAL_MELDS_AREA_MARGIN_END_Y = markPos;
	}

	private void updateScreenEntities() {
		
		// Moves every table element to the current layout fields: pot backs, discard pile, stock
		// and its label, both meld areas, arrows, hands, black screen, waiting screen and buttons.
		// Any exception is printed, and the rest of the relayout is skipped.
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
			// The pile's width and touch area follow DISCARD_W for the new layout.
			discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
			
			discardPile.startX = DISCARD_X;
			discardPile.startY = DISCARD_Y;
			discardPile.rotation = DISCARD_R;			
			discardPile.update();
			cardsAnimation.animate(discardPile, true, false, null);
			
			stockTouchArea.setPosition(STOCK_X, STOCK_Y);
			stockTouchArea.setRotation(STOCK_R);			
			// The stock count hides while the stock moves and reappears when the move ends.
			deckNumCards.setVisible(false);
			
			updateDiscardLegendPosition();				
			updateStockNumCardsPosition();
			
			// When the stock is in place the arrows are chosen again from the turn state, because
			// they are hidden below.
			cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {				
				public void onAnimationEnd() {					
					deckNumCards.setVisible(true);
					// single player mode
					if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE) {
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
						// In multiplayer, arrows show only on the local player's turn: both arrows
						// during the draw, unless a black three closes the pile, and the discard
						// arrow afterwards.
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
			// Meld areas receive their size minus the end margins and are laid out afresh with
			// their frames.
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
			
			sptArrowStock.setVisible(false);
			sptArrowDiscardPile.setVisible(false);
			setArrowsAtTop();			
					
			// Each hand takes its new alignment; the human hand is animated only after
			// bringBlackScreenToTop.
			for(int i=0;i<MAX_PLAYERS;i++) {									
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
						
			// The waiting text turns to the new layout when the overlay is showing.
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
		// The label sits inside the stock's bottom-right corner: 41 scaled px from the right and 2
		// above the bottom.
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
		// ORIENTATION_AUTO: dynamic, ORIENTATION_LANDSCAPE: fixed landscape, otherwise portrait
		if(prefOrientationType == ORIENTATION_LANDSCAPE) {			
			setStockNumCardsLandscape();
		}
		else if(prefOrientationType == ORIENTATION_AUTO) {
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
		
		// Angle and position are applied after the setter picks them for the current layout.
		deckNumCards.setRotation(DECK_NUM_R);
		deckNumCards.setPosition(DECK_NUM_X, DECK_NUM_Y);
	}	
	
	private void setDiscardLegendPortrait() {
		// Centered across the screen, and vertically within the discard pile's card height.
		DISCARD_LEGEND_X = (CAMERA_WIDTH - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_Y = DISCARD_Y + (cardHeight - discardLegend.getHeight()) * 0.5f;
		DISCARD_LEGEND_R = 0.0f;			
	}
	
	private void setDiscardLegendLandscape() {
		// Turned 90 and placed at the far end of the pile's strip, centered across a card height.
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
		if(prefOrientationType == ORIENTATION_LANDSCAPE) {			
			setDiscardLegendLandscape();
		}
		else if(prefOrientationType == ORIENTATION_AUTO) {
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
	
	/**
	 * Parks the button group at -999, -999, outside the camera.
	 */
	private void getOutOfMySightButtons() {
		screenButtonsPositionManager.setX(-999);
		screenButtonsPositionManager.setY(-999);
	}
	
	private void updateScreenButtonsPosition() {
		
		// After the end panel opened the buttons stay parked: the position is computed but not
		// applied, and the saved original position is not updated either.
		if(ALREADY_REWARDED_END_GAME) {
			getOutOfMySightButtons();
		}		
		
		if(prefOrientationType == ORIENTATION_LANDSCAPE) {			
			setScreenButtonsLandscape();
		}
		else if(prefOrientationType == ORIENTATION_AUTO) {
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
			screenButtonsPositionManager.setOriginalPosX(screenButtonsPositionManager.getX());
			screenButtonsPositionManager.setOriginalPosY(screenButtonsPositionManager.getY());
		}
	}
	
	private void setScreenButtonsPortrait() {
		int distFromTopBottomButton = 0;
		if(adContainerLayout != null) {
			distFromTopBottomButton = adContainerLayout.getHeight();
		}			
		
		// Portrait buttons sit in the top-right corner, below the ad strip plus a 7 dp gap.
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

		// Sums Points.meldPoints over each side's melds, then writes the points into team or
		// single-player labels depending on the player count.
		try {
			// rival
			rivalMeldedPoints = 0;
			int meldsCount = rivalMelds.melds.size();
			for (int i = 0; i < meldsCount; i++) {
				rivalMeldedPoints += Points.meldPoints(rivalMelds.melds.get(i).meld);
			}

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
		
		// Loads the fixed rule set for both modes. Player count and bot difficulty come from
		// preferences; everything else is hard-coded: no jokers, groups allowed, closed discard
		// pile, a meld of seven to go out, no half-clean runs. The result is pushed to
		// MeldsOnTable and AIManager. cmdGameState calls it too, then overrides the player count.
		if(PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			prefNumPlayers = 2;
		}
		else {
			prefNumPlayers = 4;
		}
		
		prefDirection = 1;
		
		// The default TYPE_HARD is always overwritten below. "easy" gives TYPE_EASY, "normal"
		// TYPE_NORMAL, and any other value gives TYPE_HARD.
		AIManager.setType(AIManager.TYPE_HARD);
		// "easy" gives TYPE_EASY, "normal" TYPE_NORMAL, and any other value TYPE_HARD.
		if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {			
			AIManager.setType(AIManager.TYPE_EASY);
		}
		else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {			
			AIManager.setType(AIManager.TYPE_NORMAL);
		}
		else {
			AIManager.setType(AIManager.TYPE_HARD);
		}
		
		// A target of -1 disables the minimum meld points in newRound.
		prefTotalPoints = -1;
		prefDiscardFirstAuto = true;
		
		prefMinPointsToMeldLowScore = 0;
		prefMinPointsToMeldHighScore = 0;
		
		// rules
		prefAllowJoker = false;		
		prefAllowGroup = true;		
		prefOpenDiscard = false;	
		// The pile type follows the closed-pile rule set just above.
		discardPile.setType(MeldSprite.TYPE_PILED);
		AIManager.isDiscardOpen = false;
		pref2AWorth500 = false;
		
		prefAllowAA = false;
		
		prefAAWorth1000 = false;
		
		prefAllowHalfCleanRuns = false;		
		
		prefGoOutCond = GO_OUT_DIRTY;
		// runs only, plus groups when allowed
		MeldsOnTable.RULES = 1;				
		if(prefAllowGroup)
			MeldsOnTable.RULES += 2;
								
		// Half-clean checking follows the same setting used for scoring.
		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;		
		playerMelds.updateRules();
		rivalMelds.updateRules();					
		AIManager.areGroupsAllowed = prefAllowGroup;			
		AIManager.numPlayers = prefNumPlayers;
	}
		
	private void onChangeOrientation(final int orientation) {	
		
		// Turns a sensor angle into an orientation code and relayouts when it changes, at most
		// once per 500 ms, only in auto mode, and only while cards are not moving.
		if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;
		
		if(!canChangeOrientation)
			return;		

		// only in dynamic orientation mode
		if (prefOrientationType != ORIENTATION_AUTO) {
			return;
		}		
		
		if (System.currentTimeMillis() < orientationDelay + ORIENTATION_DELAY) { // delay in millis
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
		
		// Angles map by range: below 45 or above 315 is portrait, below 135 the first landscape,
		// below 225 upside down, and the rest the second landscape. On a display at rotation 0,
		// 100 degrees gives 3 and 270 gives 2.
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
			// Devices at rotation 0 or 180 map upside down to portrait, so 180 degrees gives 1 and
			// code 4 is never used there.
			if(newScreenOrientation == expectedReversePortrait){
				newScreenOrientation = expectedPortrait; 
			}
		}
		else {
			if(newScreenOrientation == expectedLandscape1){
				newScreenOrientation = expectedLandscape2 ;  
			}
		}
		
		if(newScreenOrientation != screenOrientation) {			
			
			// The time is recorded before the relayout is queued, so events arriving during the
			// relayout are held back.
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

	private void showToast(final String message) {
		// Shows one short hint at a time, one card height plus 5 dp above the bottom edge. Nothing
		// shows while the end panel is visible or hints are off.
		if (prefShowHints && !endRoundView.isShown()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (toast != null) {
						toast.cancel();
					}

					toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);

					// Setting toast position
					int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
							getResources().getDisplayMetrics());
					// The toast is centered horizontally at the bottom, lifted above the human
					// hand.
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, (int) (cardHeight + margin));

					toast.show();
				}
			});
		}
	}

	private void showAvatarToast(String avatarName, String message) {
		// The toast reads the turn label followed by avatarName.
		message = getString(R.string.text_view_turn) + " " + avatarName;
		showToast(message);
	}

	private void showLoadingSpin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingSpinView.show();
				loadingSpinView.bringToFront();
			}
		});
	}

	private void hideLoadingSpin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingSpinView.hide();
			}
		});
	}
	
	public void mpInitGame() {
		// Prepares an empty table for server data: two pools of 52 back cards, one per card copy,
		// and a face-up mpDeck holding every card including jokers, all placed off screen. It then
		// processes any command already queued.
		int deckStackSize = 52;
		mpHasGameStateReceived = false;
		mpHasMatchProfileReceived = false;
		mpHasPlayerCardsReceived = false;
		mpAllPlayersAvailable = true;

		mpDecksFake[0] = new Deck();
		mpDecksFake[1] = new Deck();
		for (int i = 0; i < deckStackSize; i++) {
			// Placeholder back cards have rank 0, which mpGetCardFromPlayerHand uses to recognize
			// them.
			Card card = new Card(0, 0, 0, 0, 0);
			CardSpriteManager.addBackCard(card);
			// place off screen
			CardSpriteManager.get(card).setPosition(-cardWidth, -cardHeight);
			mpDecksFake[0].addBottom(card);

			card = new Card(0, 0, 0, 0, 1);
			CardSpriteManager.addBackCard(card);
			// place off screen
			CardSpriteManager.get(card).setPosition(-cardWidth, -cardHeight);
			mpDecksFake[1].addBottom(card);
		}

		// In multiplayer the jokers are always put into deckOriginal, so mpDeck can supply any
		// card the server names.
		if (jokers.numCards != 0) {
			jokers.startLoop();
			while (jokers.next()) {
				deckOriginal.addBottom(jokers.card);
			}
			jokers.reset();
		}

		mpDeck = new Deck();
		mpDeck.copyFrom(deckOriginal);

		mpDeck.startLoop();
		while (mpDeck.next()) {
			CardSpriteManager.get(mpDeck.card).setPosition(-cardWidth, -cardHeight);
		}

		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				updateOrientationConstants();
				showBannerIfPossible();
			}
		});

		mpPlayers = new HashMap<String, IPlayerHand>();

		// The local stock starts empty; cmdGameState fills it with back cards.
		deck.reset();

		// hasGameStarted lets onCommandReceivedOnQueue begin processing as further commands
		// arrive.
		hasGameStarted = true;
		mpProcessServerCommandOnQueue();
	}

	public void mpPrepareStart() {
		// Runs once all start data is in: hides the spinner, lays out and animates the dealt
		// table, then calls mpStartGame after CARD_MOVE[1] seconds.
		hideLoadingSpin();
		mpHasGameStarted = true;

		// Orientation stays fixed until mpStartGame allows changes.
		canChangeOrientation = false;

		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				updateScreenEntities();
				showBannerIfPossible();
			}
		});

		//Show players' areas
		for (int i = 0; i < MAX_PLAYERS; i++) {
			players[i].showBackground(true);
		}

		if (deck.numCards < 10) {
			deckNumCards.setText("0" + deck.numCards);
		} else {
			deckNumCards.setText("" + deck.numCards);
		}

		if (potBottomBackCard != null) {
			cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
		}
		if (potTopBackCard != null) {
			cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
		}

		for (int i = 3; i >= 0; i--) {
			players[i].update();
			cardsAnimation.animate(players[i], true, null);
		}

		// start the game once the deal animation has finished
		TimerHandler timerHandler = new TimerHandler(AnimationSpeed.CARD_MOVE[1], new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				mScene.unregisterUpdateHandler(pTimerHandler);
				mpStartGame();
			}
		});
		mScene.registerUpdateHandler(timerHandler);
	}

	//called when the initial deal is finished
	//starts the game
	public void mpStartGame() {
		// meld note
		playerMelds.showFrame(prefShowMeldArea);
		// Frames, legend and point texts follow the preferences, and the points come from the
		// server totals stored on the meld sprites.
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);

		// meld points text
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		mpUpdateMeldedPoints();

		//show the icon of the player who took a pot
		if (playerGotPot >= 0)
			players[playerGotPot].showIcon(true);
		if (rivalGotPot >= 0)
			players[rivalGotPot].showIcon(true);

		deckNumCards.setVisible(true);
		CardSpriteManager.setTop(deckNumCards);
		canChangeOrientation = true;

		// On a draw turn the stock is enabled and both arrows bob; on a discard turn only the
		// discard arrow shows, and melds are enabled.
		if (mpTurn.isPlayerTurn(PlayerProfile.INSTANCE.getId())) {
			//your turn
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				enableTouchStock(true);
				CardSpriteManager.setTop(sptArrowStock);
				//blinking arrows
				showStockAndDiscardArrows();
				discardPileTop = discardPile.meld.cards.last();
				enableTouchDiscardPile(true);

				discardPileTop = null;
			} else { //allowed to discard
				enableTouchDiscardPile(true);
				//setting arrow
				CardSpriteManager.setTop(sptArrowDiscardPile);
				sptArrowDiscardPile.setVisible(true);
				//blinks
				showOnlyDiscardArrow();
				enableTouchMelds(true);
			}
		}
	}

	//handles only GUI; it does not calculate meld points
	private void mpUpdateMeldedPoints() {
		//player team
		playerMeldedPoints = 0;

		// Each side's total is the sum of the server meld totals stored on the sprites in its id
		// map.
		for(MeldSprite meld : playerTeamMeldIdToMeld.values())
		{
			 playerMeldedPoints += meld.meld.points;
		}
		
		if (prefNumPlayers == 4) {
			playerMeldPointsText.setText(this.getResources().getString(R.string.dialog_player_team) + " - " + playerMeldedPoints);
		} else {
			playerMeldPointsText.setText(this.getResources().getString(R.string.dialog_player) + " - " + playerMeldedPoints);
		}
		playerMelds.updateFrame();

		//rival team
		rivalMeldedPoints = 0;
		
		for(MeldSprite meld : rivalTeamMeldIdToMeld.values())
		{
			 rivalMeldedPoints += meld.meld.points;
		}		

		if (prefNumPlayers == 4) {
			rivalMeldPointsText.setText(this.getResources().getString(R.string.dialog_rival_team) + " - " + rivalMeldedPoints);
		} else {
			rivalMeldPointsText.setText(this.getResources().getString(R.string.dialog_rival) + " - " + rivalMeldedPoints);
		}
		rivalMelds.updateFrame();
	}

	private void mpTouchStock() {
		// Asks the server to draw for the local player during the draw phase. The hand changes
		// only when the drawStock command comes back.
		if(isMpTouchAllowed() == false)
		{
			return;
		}
		
		if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				CardSpriteManager.setTop(sptArrowDiscardPile);
				//Send DrawStockData
				DrawStockData drawStockData = new DrawStockData();
				drawStockData.setPlayerId(PlayerProfile.INSTANCE.getId());
				ServerManager.INSTANCE.sendCommand("drawStock", jSonConverter.toJson(drawStockData));

				showWaitingServerScreen();
				discardPileTop = null;
			} else {
				showToast(getString(R.string.text_view_already_card_bought));
			}
		} else {
			showToast(getString(R.string.text_view_wait_for_your_turn));
		}
	}

	private void mpTouchDiscard() {
		// During the draw phase a touch toggles selection of the pile's top card for a pickup
		// meld; a black three refuses it. During the discard phase exactly one selected card,
		// other than the one just bought, is sent as a discard.
		if(isMpTouchAllowed() == false)
		{
			return;
		}

		if (mpTurn == null || !mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			showToast(getString(R.string.text_view_wait_for_your_turn));
			return;
		}
		if (mpTurn.getTurnState() == TurnState.DRAW) {
			if (discardPileTop != null) { //deselect the discard pile top
				Sprite sprite = CardSpriteManager.get(discardPileTop);
				if (sprite != null) {
					sprite.setColor(1f, 1f, 1f);
				}
				discardPileTop = null;
				CardSpriteManager.setTop(sptArrowStock);
			} else {
				discardPileTop = discardPile.meld.cards.last(); //last card

				if (discardPileTop != null) {
					//a black three closes the discard pile
					if (discardPileTop.rank == 8 && (discardPileTop.suit == 1 || discardPileTop.suit == 3)) {
						discardPileTop = null;
						showToast(getResources().getString(R.string.closed_discard_pile));
						return;
					}
					Sprite sprite = CardSpriteManager.get(discardPileTop);
					if (sprite != null) {
						sprite.setColor(0.83f, 0.75f, 0.43f);
					}
				}
			}
		} else {
			//does not allow discard more then 1 card
			if (mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().numCards == 0) {
				showToast(getResources().getString(R.string.hint_discard_one_you_have_zero));
			} else if (mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().numCards != 1) {
				showToast(getResources().getString(R.string.hint_discard_one_you_have_more));
			} else {
				//testing if you can discard the card you bought
				if (cardBought != null && mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().getTop().isSameWithDeckId(cardBought)) {
					showToast(getString(R.string.hint_cant_discard_undo));
				} else {
					///////////////////////////////////////////////////
					// Send Discard Command
					///////////////////////////////////////////////////
					DiscardData discardData = new DiscardData();

					discardData.setCard(GameTranslator.createCardFromGame(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().getTop()));
					discardData.setPlayerId(PlayerProfile.INSTANCE.getId());

					// A failed send means the connection is gone, so the lost-connection dialog
					// opens at once.
					if (ServerManager.INSTANCE.sendCommand("discard", jSonConverter.toJson(discardData))) {
						showWaitingServerScreen();
					} else {
						showDialogConnectionLost();
					}
				}
			}
		}
	}

	private void mpTouchMeldTable() {
		// Checks a new meld locally and sends it: a single red three as a red three meld, plain
		// cards as meld, or, when the pile's top card is selected, as pickupClosedDiscardPile
		// including that card.
		if(isMpTouchAllowed() == false)
		{
			return;
		}
		
		if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			//cards selected or the discard pile top chosen
			if (players[0].getSelectedCards().numCards > 0 || discardPileTop != null) {
				//if you want to meld someting but you have to buy first
				if (mpTurn.getTurnState() != TurnState.DISCARD && discardPileTop == null) {
					showToast(getResources().getString(R.string.hint_must_buy));
				} else {
					Deck meldedCards = new Deck();
					if (discardPileTop != null) {
						meldedCards.addBottom(discardPileTop);
					}
					meldedCards.join(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards());

					// Fewer than three cards are refused unless they form a red three meld.
					if (meldedCards.numCards < 3 && !isARedThreeMeld()) {
						showToast(getResources().getString(R.string.hint_invalid_game));
						return;
					}
					
					if (isARedThreeMeld()) 
					{
						Deck redThree = new Deck();

						if (discardPileTop != null) {
							redThree.addBottom(discardPileTop);
						}

						redThree.join(players[turn].getSelectedCards());

						redThree.startLoop();
						while (redThree.next()) {
							if (redThree.card.rank != 8
									|| (redThree.card.suit != 2 && redThree.card.suit != 4)) {
								showToast(getResources().getString(R.string.cant_use_red_three_on_this_meld));
								return;
							}
						}

						if (redThree.numCards > 1) {
							showToast(getString(R.string.text_view_one_red_per_time));
							return;
						} else {
							mpSendMeldRedThree(redThree, true);
							return;
						}
					}
					if (playerMelds.canCreateMeld(meldedCards)) { //checks if you can create a meld with the selected cards
						// Without the pile's top card, only the hand's selection is sent.
						if(discardPileTop == null)
						{
							MeldData meldData = new MeldData();
							meldData.setPlayerId(PlayerProfile.INSTANCE.getId());
							meldData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
							meldData.setMeldIdFromClient(-1);

							List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<com.lormeren.tranca.model.card.Card>();

							meldedCards = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards();

							meldedCards.startLoop();
							//convert to a list of game cards, which is the one sent to server
							while (meldedCards.next()) {
								cards.add(GameTranslator.createCardFromGame(meldedCards.card));
							}

							meldData.setCardsFromClient(cards);
							//Send Meld Data	
							if (ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(meldData))) {
									showWaitingServerScreen();
							}
						}
						else
						{
							PickupClosedDiscardPileData pickupClosedDiscardPile = new PickupClosedDiscardPileData();						
							pickupClosedDiscardPile.setPlayerId(PlayerProfile.INSTANCE.getId());
							pickupClosedDiscardPile.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
							pickupClosedDiscardPile.setMeldIdFromClient(-1);

							List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<com.lormeren.tranca.model.card.Card>();

							meldedCards.startLoop();
							//convert to a list of game cards, which is the one sent to server
							while (meldedCards.next()) {
								cards.add(GameTranslator.createCardFromGame(meldedCards.card));
							}

							pickupClosedDiscardPile.setCardsFromClient(cards);
							//Send Pickup Data	
							if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jSonConverter.toJson(pickupClosedDiscardPile))) {
									showWaitingServerScreen();
							}
						}
					} else {
						showToast(getResources().getString(R.string.hint_invalid_game));
					}
				}
			}
		} else {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.text_view_wait_for_your_turn));
			}
		}
	}

	/**
	 * Sends one red three as a new meld with id -1, through pickupClosedDiscardPile when the
	 * pile's top card is among the cards. A failed send returns without arming the waiting screen.
	 */
	private void mpSendMeldRedThree(Deck redThree, boolean isRedThree) {
		///////////////////////////////////////////////////
		// Send meld command
		///////////////////////////////////////////////////

		MeldData meldData = new MeldData();
		meldData.setPlayerId(PlayerProfile.INSTANCE.getId());
		meldData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
		meldData.setMeldIdFromClient(-1);

		List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<com.lormeren.tranca.model.card.Card>();

		redThree.startLoop();
		//convert to a list of game cards, which is the one sent to server
		while (redThree.next()) {
			cards.add(GameTranslator.createCardFromGame(redThree.card));
		}

		meldData.setCardsFromClient(cards);

		if (discardPileTop != null) {
			if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jSonConverter.toJson(meldData))) {
				showOnlyDiscardArrow();
			} else {
				return;
			}
		} else {
			if (ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(meldData))) {
				showOnlyDiscardArrow();
			} else {
				return;
			}
		}
		showWaitingServerScreen();
	}

	private boolean isARedThreeMeld() {
		// Looks at the selected pile top card and the hand's selection. It returns true when the
		// first three met is red; a black three shows a toast and gives false.
		Deck joinedCards = new Deck();
		if (discardPileTop != null) {
			joinedCards.addBottom(discardPileTop);
		}
		if (TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER) {
			joinedCards.join(players[turn].getSelectedCards());
		} else {
			joinedCards.join(players[0].getSelectedCards());
		}

		while (joinedCards.next()) {
			if (joinedCards.card.rank == 8) {
				if (joinedCards.card.suit != 1 && joinedCards.card.suit != 3) {
					return true;
				} else {
					showToast(getResources().getString(R.string.cant_use_black_three));
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Sends cards to be added to one of the team's melds, named by its server id from
	 * playerTeamMeldToMeldId. With the pile's top card selected, the request becomes a pickup of
	 * the closed pile.
	 */
	private void mpTouchMeld(MeldSprite meld) {
		if(isMpTouchAllowed() == false)
		{
			return;
		}
		
		if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			//cards selected or the discard pile top chosen
			if (players[0].getSelectedCards().numCards > 0 || discardPileTop != null) {
				//if you want to meld someting but you have to buy first
				if (mpTurn.getTurnState() != TurnState.DISCARD && discardPileTop == null) {
					showToast(getString(R.string.text_view_buy_needed_before_play));
				} else {
					Deck meldedCards = new Deck();
					if (discardPileTop != null) {
						meldedCards.addBottom(discardPileTop);
					}
					meldedCards.join(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards());

					//checks if the selected cards can be added to the meld
					if (meld.meld.canBeAdded(meldedCards)) {
						if (discardPileTop == null) {
							MeldData meldData = new MeldData();
							meldData.setPlayerId(PlayerProfile.INSTANCE.getId());
							meldData.setTeamId(playerTeam.getId());
							
							if(isARedThreeMeld())
							{
								meldData.setMeldIdFromClient(-1);
							}
							else
							{
								meldData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meld));
							}
							
							List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<com.lormeren.tranca.model.card.Card>();
							
							meldedCards = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards();
							
							meldedCards.startLoop();
							//convert to a list of game cards, which is the one sent to server
							while (meldedCards.next()) {
								cards.add(GameTranslator.createCardFromGame(meldedCards.card));								
							}

							meldData.setCardsFromClient(cards);
							//Send Meld Data	
							if (ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(meldData))) {
								showWaitingServerScreen();
							}
						} 
						//picking up the closed discard pile
						else {
							// restore normal color
							CardSpriteManager.get(discardPileTop).setColor(1f, 1f, 1f);

							PickupClosedDiscardPileData pcdpData = new PickupClosedDiscardPileData();
							pcdpData.setPlayerId(PlayerProfile.INSTANCE.getId());
							pcdpData.setTeamId(playerTeam.getId());
							pcdpData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meld));

							List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<com.lormeren.tranca.model.card.Card>();

							meldedCards.startLoop();
							//convert to a list of game cards, which is the one sent to server
							while (meldedCards.next()) {
								cards.add(GameTranslator.createCardFromGame(meldedCards.card));
							}

							pcdpData.setCardsFromClient(cards);
							//Send Pickup Data	
							if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jSonConverter.toJson(pcdpData))) {
								showWaitingServerScreen();
							}
						}
					} else {
						showToast(getResources().getString(R.string.hint_invalid_game));
					}
				}
			}
		} else {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.text_view_wait_for_your_turn));
			}
		}
	}

	/**
	 * Takes at most one queued game command per call and applies it by name. After a command is
	 * handled, mpCommandTimer is reset to call again after its delay, so commands play out one
	 * animation apart. An empty queue clears mpIsProcessing, which lets onCommandReceivedOnQueue
	 * start again.
	 */
	private void mpProcessServerCommandOnQueue() { 

		// Each call closes the waiting screen and compresses the human hand before the next
		// command shows.
		hideWaitingServerScreen();
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		
		BaseEvent currentEvent = ServerManager.INSTANCE.getCommandOnQueue(); 
		
		if (currentEvent != null ) { 
			
			mpIsProcessing = true; 
			
			SFSObject data = (SFSObject) currentEvent.getArguments().get("params");
			String cmdData = data.getUtfString("cmdData");
			
			if (currentEvent.getArguments().get("cmd").equals("gameState")) {
				cmdGameState(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("playerCards")){
				cmdPlayerCards(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("discard")){
				cmdDiscard(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("drawStock")){
				cmdDrawStock(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("finishMatch")){
				cmdFinishMatch(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("meld")){
				cmdMeld(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("pickupClosedDiscardPile")){
				cmdPickUpClosedDiscardPile(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("potTaken")){
				cmdPotTaken(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("turn")){
				// The turn guard opens here with no end, blocking touches until cmdTurn applies
				// this turn on the update thread.
				turnGuardTimeStart = System.currentTimeMillis();
				turnGuardTimeEnd = Long.MAX_VALUE;
				cmdTurn(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("potToStock")){
				cmdPotToStock(cmdData);
			}else if (currentEvent.getArguments().get("cmd").equals("matchProfiles")){
				cmdMatchProfiles(cmdData);
			} 
			
			mpCommandTimer.reset(); 
		} else {  
			mpIsProcessing = false; 
		} 

	}
	

	/**
	 * Builds the table from the server's full state, once per match: rules, seats relative to the
	 * local player, back cards for other hands, stock and pots, the face-up discard pile, the two
	 * teams, and both teams' melds.
	 */
	public void cmdGameState(String cmdData) {
		if (mpHasGameStateReceived == true) return;
		final String myPlayerId = PlayerProfile.INSTANCE.getId();

		final GameStateData gameStateData = jSonConverter.fromJson(cmdData, GameStateData.class);
		gameState = gameStateData.getGameState();
		
		// Rules are reset first; prefNumPlayers is then overridden with the server's player count.
		TrancaGameManager.setRules(getApplicationContext(), TrancaGameManager.TRANCA);
		updateRules();

		playerPosFromId = new HashMap<String, Integer>();

		Deck playerHand = new Deck();
		final List<TrancaPlayer> players = gameState.getPlayers();

		mpPlayers.put(myPlayerId, this.players[0]);
		mScene.registerUpdateHandler(this.players[0].setupTimeOut());
		int myPlayerPosFromServer = 0;
		prefNumPlayers = players.size();

		if (prefNumPlayers == 4){
			for (int j = 0; j < players.size(); j++) {
				if (players.get(j).getId().equals(myPlayerId)){
					myPlayerPosFromServer = players.get(j).getTablePos();
					break;	
				}	
			}

			for (int i = 0; i < players.size(); i++) {
				if (!players.get(i).getId().equals(myPlayerId)){

					// table position relative to the local player
					int tempPlayerPos = players.get(i).getTablePos() - myPlayerPosFromServer;
					// Seats rotate so the local player is 0. With the local table position at 2, a
					// player at 1 gets 1 - 2 = -1, so 3, and a player at 3 gets 1.
					if (tempPlayerPos < 0) {
						tempPlayerPos = prefNumPlayers + tempPlayerPos;
					}

					playerPosFromId.put(players.get(i).getId(), tempPlayerPos);
					mpPlayers.put(players.get(i).getId(), this.players[tempPlayerPos]);	

					List<com.lormeren.tranca.model.card.Card> pCards = players.get(i).getCards();
					playerHand.reset();
					for (int j = 0; j < pCards.size(); j++) {
						// Other hands receive back cards from the pool of each card's deck id;
						// only the count and the copy matter for them.
						playerHand.addBottom(mpDecksFake[pCards.get(j).getDeckId()].removeTop());
					}
					this.players[tempPlayerPos].add(playerHand);
					mScene.registerUpdateHandler(this.players[tempPlayerPos].setupTimeOut());

				} else {    
					playerPosFromId.put(players.get(i).getId(), 0);
				} 
			}

		} else { // 2 players version

			for (int i = 0; i < players.size(); i++) {
				if (!players.get(i).getId().equals(myPlayerId)){
					playerPosFromId.put(players.get(i).getId(), 2);
					mpPlayers.put(players.get(i).getId(), this.players[2]);	

					List<com.lormeren.tranca.model.card.Card> pCards = players.get(i).getCards();
					playerHand.reset();
					for (int j = 0; j < pCards.size(); j++) {
						playerHand.addBottom(mpDecksFake[pCards.get(j).getDeckId()].removeTop());
					}
					this.players[2].add(playerHand);
					mScene.registerUpdateHandler(this.players[2].setupTimeOut()); 

				} else {
					playerPosFromId.put(players.get(i).getId(), 0);    				
				} 
			}        	
		}     

		mpTurn = gameState.getTurn();
		CardSpriteManager.hide(deck);
		deck.reset();

		List<com.lormeren.tranca.model.card.Card> serverDeck = gameState.getStock().getCards();
		// The stock is filled with back cards, walking the server's list from its end.
		for (int i = serverDeck.size() - 1; i >= 0; i--){
			deck.addBottom(mpDecksFake[serverDeck.get(i).getDeckId()].removeBottom());
		}

		CardSpriteManager.hide(discardPile.meld.cards);
		discardPile.reset();

		List<com.lormeren.tranca.model.card.Card> servertDiscardPile = gameState.getDiscardPile().getCards();
		for (int i = 0; i < servertDiscardPile.size(); i++){
			// Discard pile cards are face up, so they come out of mpDeck by identity.
			discardPile.add(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck,servertDiscardPile.get(i), true)));
		}


		// With two pots, the server's second pot becomes potTop and the first potBottom; with one,
		// it becomes potBottom.
		if (gameState.getPots().size() == 2){

			List<com.lormeren.tranca.model.card.Card> potTopCards = gameState.getPots().get(1).getCards();
			for (int i = potTopCards.size() - 1; i >= 0; i--){
				potTop.addBottom(mpDecksFake[potTopCards.get(i).getDeckId()].removeBottom());
			}
			potTopBackCard = potTop.first();

			List<com.lormeren.tranca.model.card.Card> potBottomCards = gameState.getPots().get(0).getCards();
			for (int i = potBottomCards.size() - 1; i >= 0; i--){
				potBottom.addBottom(mpDecksFake[potBottomCards.get(i).getDeckId()].removeBottom());
			}
			potBottomBackCard = potBottom.first();

		} else if (gameState.getPots().size() == 1) {

			List<com.lormeren.tranca.model.card.Card> potCards = gameState.getPots().get(0).getCards();
			for (int i = potCards.size() - 1; i >= 0; i--){
				potBottom.addBottom(mpDecksFake[potCards.get(i).getDeckId()].removeBottom());
			}
			potBottomBackCard = potBottom.first();	  
			potTopBackCard = null;

		} else {

			potTopBackCard = null;
			potBottomBackCard = null;

		}            

		int myTeam = gameState.getOnePlayer(myPlayerId).getTeam().getId();

		List<Team> servertTeams = gameState.getTeams();
		// The team holding the local player's team id becomes playerTeam, and the other becomes
		// rivalTeam.
		for (int i = servertTeams.size() - 1; i >= 0; i--){
			if (servertTeams.get(i).getId() == myTeam){
				playerTeam = servertTeams.get(i);
			} else {
				rivalTeam = servertTeams.get(i);
			}
		}

		playerTeamMeldToMeldId = new HashMap<MeldSprite, Integer>();
		playerTeamMeldIdToMeld = new HashMap<Integer, MeldSprite>();
		rivalTeamMeldIdToMeld = new HashMap<Integer, MeldSprite>();


		Map<Integer, com.lormeren.tranca.model.meld.Meld> serverMelds = playerTeam.getMelds();
		Deck tempMeld = new Deck();
		Iterator<Map.Entry<Integer, com.lormeren.tranca.model.meld.Meld>> mapIterator = serverMelds.entrySet().iterator();    							

		while(mapIterator.hasNext()){	

			Map.Entry<Integer, com.lormeren.tranca.model.meld.Meld> entry = mapIterator.next();				
			com.lormeren.tranca.model.meld.Meld currMeld = entry.getValue();
			// The map key is the meld's server id; it is copied into the meld so it can be stored
			// against the new sprite.
			currMeld.setId(entry.getKey());

			tempMeld.reset();
			for (int i = currMeld.getCards().size() - 1; i >= 0; i--){
				tempMeld.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, currMeld.getCards().get(i), true)));
			}

			// Red threes join the team's single red three sprite and get no id mapping; other
			// melds are created and mapped to their ids with the server's point total.
			if (isARedThreeMeld(tempMeld))
			{
				if (playerRedThrees == null)
				{
					playerRedThrees = playerMelds.createNewRedThreeMeld(tempMeld, 0);
				}
				else
				{					      										
					playerMelds.addToMeld(playerRedThrees, tempMeld);
				}
			}
			else
			{					      					
				MeldSprite playerTeamMeld = playerMelds.createNewMeld(tempMeld);

				if (playerTeamMeld != null){			
					playerTeamMeld.meld.points = currMeld.getTotalScore();
					playerTeamMeldToMeldId.put(playerTeamMeld, currMeld.getId());
					playerTeamMeldIdToMeld.put(currMeld.getId(), playerTeamMeld);				    					
				}
			}
		}

		Map<Integer, com.lormeren.tranca.model.meld.Meld> rivalServerMelds = rivalTeam.getMelds();        		    
		Iterator<Map.Entry<Integer, com.lormeren.tranca.model.meld.Meld>> mapIterator2 = rivalServerMelds.entrySet().iterator();    							

		while(mapIterator2.hasNext()){	

			Map.Entry<Integer, com.lormeren.tranca.model.meld.Meld> entry = mapIterator2.next();
			com.lormeren.tranca.model.meld.Meld currMeld = entry.getValue();
			currMeld.setId(entry.getKey());

			tempMeld.reset();
			for (int i = currMeld.getCards().size() - 1; i >= 0; i--){
				tempMeld.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, currMeld.getCards().get(i), true)));
			};    			        			

			if (isARedThreeMeld(tempMeld))
			{
				if (rivalRedThrees == null)
				{
					rivalRedThrees = rivalMelds.createNewRedThreeMeld(tempMeld, 0);
				}
				else
				{					      										
					rivalMelds.addToMeld(rivalRedThrees, tempMeld);
				}
			}

			else
			{
			MeldSprite rivalTeamMeld = rivalMelds.createNewMeld(tempMeld);
			if (rivalTeamMeld != null){
				rivalTeamMeld.meld.points =  currMeld.getTotalScore(); 
				rivalTeamMeldIdToMeld.put(currMeld.getId(), rivalTeamMeld);
			}
			}

		}    

		this.mpHasGameStateReceived = true;

		mpCheckAndStartTheGame();

	}


	public void cmdPlayerCards(String cmdData) {
		// Turns the local hand into face-up cards taken from mpDeck, once per match.
		if (mpHasPlayerCardsReceived == true) return;

		PlayerCardsData playerCardsData = jSonConverter.fromJson(cmdData, PlayerCardsData.class);
		List<com.lormeren.tranca.model.card.Card> myCards = playerCardsData.getCards();
		for (int i = 0; i < myCards.size(); i++) {
			players[0].add(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, myCards.get(i), true)));    				
		}

		this.mpHasPlayerCardsReceived = true;

		mpCheckAndStartTheGame();

	}


	public void cmdDiscard(final String cmdData) {
		// Applies a discard by any player on the update thread. The card is found in that hand,
		// revealed if it was a back card, and moved onto the pile.
		if (mpHasGameStarted == false) return;

		// Marks the time of this action for the next discard turn's countdown.
		mpTimeOutCurrentTime = System.currentTimeMillis();

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				DiscardData discardTurn = jSonConverter.fromJson(cmdData, DiscardData.class);
				IPlayerHand currPlayer = mpPlayers.get(discardTurn.getPlayerId());

				com.lormeren.tranca.model.card.Card discardCard = discardTurn.getCard();
				Card discardedCard = mpGetCardFromPlayerHand(currPlayer.getCards(), discardCard);

				currPlayer.remove(discardedCard);
				currPlayer.update();

				discardPile.meld.add(discardedCard);    				
				discardPile.update();

				cardsAnimation.animate(currPlayer, true, null);
				cardsAnimation.animate(discardPile, true, false, null);

				hideWaitingServerScreen(); 

				GameSoundsManager.INSTANCE.playCard();  

			}   				
		}	);

	}


	private Card mpGetCardFromPlayerHand(Deck cards, com.lormeren.tranca.model.card.Card discardCard)	{

		// Finds the hand card that matches a server card. If the hand holds only a back card for
		// it, the face-up card is taken from mpDeck and swapped in for the last back card with the
		// same deck id, in both the hand and the sprite manager.
		Card res = GameTranslator.convertCardFromServer(cards, discardCard, false);

		if (res == null){
			// card not known in the hand: take it from the full deck and swap it for a back card
			res = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, discardCard, true));
			if (res != null){
				for (int i = cards.numCards -1; i >= 0; i--){
					Card temp = cards.get(i);
					if (temp.rank == 0 && temp.deckId == discardCard.getDeckId()){ 
						CardSpriteManager.replaceBackCard(temp,res);
						cards.replace(res, i);
						break;
					}
				}
			}
		}
		return res;
	}

	public void cmdDrawStock(final String cmdData) {
		// Draws the stock's top card for the player named in the command. For the local player
		// that top back card is first replaced by the real card from the command, so the hand gets
		// its face; other players get the back card. An empty stock drops the command.
		if (mpHasGameStarted == false) return;
		if (deck.numCards == 0) return;

		mpTimeOutCurrentTime = System.currentTimeMillis();

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(1.0f, 1.0f, 1.0f); 

				DrawStockData myTurn = jSonConverter.fromJson(cmdData, DrawStockData.class);

				if (myTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())){               
					Card topTableCard = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, myTurn.getCard(),true));
					CardSpriteManager.replaceBackCard(deck.getTop(),topTableCard);
					deck.replace(topTableCard, 0);
					showOnlyDiscardArrow();
				}

				cardsAnimation.updateStockSprites();

				IPlayerHand currPlayer = mpPlayers.get(myTurn.getPlayerId());
				currPlayer.add(deck.removeTop());

				currPlayer.update();
				cardsAnimation.animate(currPlayer, true, null);

				CardSpriteManager.setTop(deckNumCards);
				if (deck.numCards < 10){
					deckNumCards.setText("0" + deck.numCards);
				} else {
					deckNumCards.setText("" + deck.numCards);
				}

				discardPileTop = null;
				GameSoundsManager.INSTANCE.playCard();
				hideWaitingServerScreen(); 

			}   				
		});

	}

	public void cmdFinishMatch (String cmdData){

		// Copies the server's score breakdown for each team into the point fields, then ends the
		// match and shows the end panel.
		FinishMatchData finishMatchData = jSonConverter.fromJson(cmdData, FinishMatchData.class);
		List<ScoreTeam> scoreTeams = finishMatchData.getScoreTeams();

		for (int i = scoreTeams.size() - 1; i >= 0; i--){

			Score serverScore = scoreTeams.get(i).getScore();

			if (scoreTeams.get(i).getTeamId() == playerTeam.getId()){  

				pointsPlayerRound = serverScore.getTotal();
				pointsPlayerGoingOut = serverScore.getGoingOutPoints();
				pointsPlayerCardsHands = serverScore.getHandCardsPenalty();
				pointsPlayerCardsMelded = serverScore.getTableCards();  
				pointsPlayerCleanRuns = serverScore.getCleanCanasta();
				pointsPlayerDirtyRuns = serverScore.getDirtyCanasta();
				pointsPlayerPot = serverScore.getPotPenalty();
				pointsPlayerRunsAA = serverScore.getAceToAceCanasta();
				pointsPlayerRunsAK = serverScore.getAceToKingCanasta();
				pointsPlayerRedThree = serverScore.getRedThreeCard(); 

			} else {

				pointsRivalRound = serverScore.getTotal();
				pointsRivalGoingOut = serverScore.getGoingOutPoints();
				pointsRivalCardsHands = serverScore.getHandCardsPenalty();
				pointsRivalCardsMelded = serverScore.getTableCards();  
				pointsRivalCleanRuns = serverScore.getCleanCanasta();
				pointsRivalDirtyRuns = serverScore.getDirtyCanasta();
				pointsRivalPot = serverScore.getPotPenalty();
				pointsRivalRunsAA = serverScore.getAceToAceCanasta();
				pointsRivalRunsAK = serverScore.getAceToKingCanasta();
				pointsRivalRedThree = serverScore.getRedThreeCard(); 
			}

		}

		mpHasGameFinished = true;
		isLastTurn = true;
		// The last turn's time limit ends with the match, or it would drop the connection on the end panel.
		cancelPlayerTimeoutLimit();
		deckNumCards.setVisible(false);
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);

		hideWaitingServerScreen();	
		showEndGameScreen();

	}

	@Override
	public void cmdMeld(final String jsonCmd) {
		// Applies a meld made by any player. The cards are resolved in that hand, and red threes
		// go to the team's red three sprite. Then a meld is created for id -1, or added to the
		// meld with that id, with the server's point total stored on the sprite.
		if (!mpHasGameStarted) return;
		
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final MeldData data = jSonConverter.fromJson(jsonCmd, MeldData.class);
				final IPlayerHand hand = mpPlayers.get(data.getPlayerId());
				hand.deselectAll();

				Deck deck = new Deck();
				// A pile top card still selected locally is counted among the meld's cards.
				if(discardPileTop != null) deck.addBottom(discardPileTop);

				for(com.lormeren.tranca.model.card.Card c : data.getCardsFromClient()) {
					deck.addBottom(mpGetCardFromPlayerHand(hand.getCards(), c));
				}


				//Red threes meld:
				if (isARedThreeMeld(deck))
				{
					if(data.getTeamId() == playerTeam.getId())
					{
						if(playerRedThrees == null) playerRedThrees = playerMelds.createNewRedThreeMeld(deck, 0);
						else playerMelds.addToMeld(playerRedThrees, deck);
						
						playerMelds.update();
						cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
							
							@Override
							public void onAnimationEnd() {
								canChangeOrientation = true;
							}
						});
					}
					else
					{
						if(rivalRedThrees == null) rivalRedThrees = rivalMelds.createNewRedThreeMeld(deck, 0);
						else rivalMelds.addToMeld(rivalRedThrees, deck);
							
						rivalMelds.update();
						cardsAnimation.animate(rivalMelds, true, new IAnimationCallBack() {
							
							@Override
							public void onAnimationEnd() {
								canChangeOrientation = true;
							}
						});
					}
				}
				
				hand.remove(deck);

				//New meld
				if(data.getMeldIdFromClient() == -1)
				{
					if(data.getTeamId() == playerTeam.getId())
					{
						MeldSprite newMeld = null;
						
						if(!isARedThreeMeld())
						{
							newMeld = playerMelds.createNewMeld(deck);
						}
						else
						{
							newMeld = playerMelds.createNewRedThreeMeld(deck, 0);
						}

						if(newMeld != null)
						{
							checkNewMeldSound(newMeld.meld);
							newMeld.meld.points = data.getValidatedMeld().getTotalScore();
							
							//Associate meld id on server to meld sprite on client
							playerTeamMeldToMeldId.put(newMeld, data.getValidMeldId());
							playerTeamMeldIdToMeld.put(data.getValidMeldId(), newMeld);
							
							playerMelds.update();
							cardsAnimation.animate(playerMelds, true, null);
						}
					}
					else
					{
						MeldSprite newMeld = null;
						
						if(!isARedThreeMeld())
						{
							newMeld = rivalMelds.createNewMeld(deck);
						}
						else
						{
							newMeld = rivalMelds.createNewRedThreeMeld(deck, 0);
						}
						
						if(newMeld != null)
						{
							checkNewMeldSound(newMeld.meld);
							newMeld.meld.points = data.getValidatedMeld().getTotalScore();
							
							rivalTeamMeldIdToMeld.put(data.getValidMeldId(), newMeld);
	
							rivalMelds.update();
							cardsAnimation.animate(rivalMelds, true, null);
						}
					}
				}
				else
				{
					if(data.getTeamId() == playerTeam.getId())
					{
						if(playerTeamMeldIdToMeld.containsKey(data.getMeldIdFromClient()))
						{
							MeldSprite sptMeld = playerTeamMeldIdToMeld.get(data.getMeldIdFromClient());
							final int numCards = sptMeld.meld.numCards;
							final boolean isClean = sptMeld.meld.isClean;
							// Size and cleanliness are read before the add, for the sound check
							// after it.
							sptMeld.add(deck);
							
							sptMeld.meld.points = data.getValidatedMeld().getTotalScore();
							
							checkAddCardsToMeldSound(numCards, isClean, sptMeld.meld);
							
							playerMelds.update();
							cardsAnimation.animate(playerMelds, true, null);
						}
					}
					else
					{
						if(rivalTeamMeldIdToMeld.containsKey(data.getMeldIdFromClient()))
						{
							MeldSprite sptMeld = rivalTeamMeldIdToMeld.get(data.getMeldIdFromClient());
							final int numCards = sptMeld.meld.numCards;
							final boolean isClean = sptMeld.meld.isClean;
							sptMeld.add(deck);
							
							sptMeld.meld.points = data.getValidatedMeld().getTotalScore();
							
							checkAddCardsToMeldSound(numCards, isClean, sptMeld.meld);
							
							rivalMelds.update();
							cardsAnimation.animate(rivalMelds, true, null);
						}
					}
				}

				hand.update();
				cardsAnimation.animate(hand, true, null);

				// On the local player's turn the arrows are raised above the new meld cards.
				if(mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) setArrowsAtTop();

				mpUpdateMeldedPoints();
				
				hideWaitingServerScreen();
					
				GameSoundsManager.INSTANCE.playCard();
			}
		});
	}
	
	/**
	 * Goes through <b>deckToAdd</b> in order to see if this meld is a red three meld.
	 * A black three shows a toast and is not accepted.
	 * <br/><br/>
	 * Only game mode 2 looks at <b>deckToAdd</b>; any other mode checks an empty deck and returns false.
	 * 
	 * @param deckToAdd
	 * @return
	 */
	private boolean isARedThreeMeld(Deck deckToAdd){
		Deck deck = new Deck();
		
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER)
			deck = deckToAdd;
		
		while(deck.next())
		{
			if(deck.card.rank == 8) //three
			{
				if(deck.card.suit != 1 && deck.card.suit != 3) //suits 1 and 3 are the black ones
				{
					return true;
				}
				else
				{
					showToast(Tranca.this.getResources().getString(R.string.cant_use_black_three));
					return false;
				}
			}
		}
		
		return false;	
	}
	
	@Override
	public void cmdPickUpClosedDiscardPile(final String jsonCmd) {
		// Moves the pile's top card into the player's hand, applies the meld through doMeld, and
		// when the meld succeeds, moves the rest of the pile into the hand one card move later.
		if (!mpHasGameStarted) return;

		mpTimeOutCurrentTime = System.currentTimeMillis();

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				discardPile.onUnselected();

				PickupClosedDiscardPileData d = jSonConverter.fromJson(jsonCmd, PickupClosedDiscardPileData.class);
				discardPile.showFrame(true);

				final IPlayerHand player = mpPlayers.get(d.getPlayerId());

				discardPileTop = discardPile.meld.cards.last();
				CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);

				discardPile.meld.remove(discardPileTop);
				player.add(discardPileTop);
				// The selection is cleared before doMeld, so the top card is not added to the meld
				// a second time.
				discardPileTop = null; //reset

				MeldData data = new MeldData();
				data.setCardsFromClient(d.getCardsFromClient());
				data.setMeldIdFromClient(d.getMeldIdFromClient());
				data.setPlayerId(d.getPlayerId());
				data.setTeamId(d.getTeamId());
				data.setValidatedMeld(d.getValidatedMeld());
				data.setValidMeldId(d.getValidMeldId());
				
				hideWaitingServerScreen();
				
				if(doMeld(data)) { //executa a jogada de baixar e caso consiga, executa a jogada de pegar a pile no monte
					TimerHandler t = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {

						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							mScene.unregisterUpdateHandler(pTimerHandler);

							player.add(discardPile.meld.removeAll());
							player.update();
							discardPile.update();

							cardsAnimation.animate(discardPile, false, false, null);
							cardsAnimation.animate(player, true, null);

							GameSoundsManager.INSTANCE.playCard();
						}
					});

					mScene.registerUpdateHandler(t);
				}
			}
		});
	}

	public boolean doMeld(MeldData data)
	{
		// Carries out the meld step of a pickup and returns whether a meld was created or
		// extended, which decides whether the player takes the pile.
		final IPlayerHand hand = mpPlayers.get(data.getPlayerId());
		hand.deselectAll();

		Deck deck = new Deck();

		for(com.lormeren.tranca.model.card.Card c : data.getCardsFromClient()) {
			deck.addBottom(mpGetCardFromPlayerHand(hand.getCards(), c));
		}

		hand.remove(deck);

		//True only when a meld was created or cards were added to an existing one
		boolean melded = false;

		//New meld
		if(data.getMeldIdFromClient() == -1)
		{
			if(data.getTeamId() == playerTeam.getId())
			{
				MeldSprite newMeld = null;
				
				if(!isARedThreeMeld(deck))
				{
					newMeld = playerMelds.createNewMeld(deck);
				}
				else
				{
					if(playerRedThrees == null)
					{
						newMeld = playerMelds.createNewRedThreeMeld(deck, 0);
						playerRedThrees = newMeld;
					}
					else playerMelds.addToMeld(playerRedThrees, deck);
				}
				
				if(newMeld != null)
				{
					checkNewMeldSound(newMeld.meld);
					newMeld.meld.points = data.getValidatedMeld().getTotalScore();
					
					//Associate meld id on server to meld sprite on client
					playerTeamMeldToMeldId.put(newMeld, data.getValidMeldId());
					playerTeamMeldIdToMeld.put(data.getValidMeldId(), newMeld);
					
					playerMelds.update();
					cardsAnimation.animate(playerMelds, true, null);
					melded = true;
				}
			}
			else
			{
				MeldSprite newMeld = null;
				
				if(!isARedThreeMeld(deck))
				{
					newMeld = rivalMelds.createNewMeld(deck);
				}
				else
				{
					if(rivalRedThrees == null)
					{
						newMeld = rivalMelds.createNewRedThreeMeld(deck, 0);
						rivalRedThrees = newMeld;
					}
					else rivalMelds.addToMeld(rivalRedThrees, deck);
				}
				
				if(newMeld != null)
				{
					checkNewMeldSound(newMeld.meld);
					newMeld.meld.points = data.getValidatedMeld().getTotalScore();
					
					rivalTeamMeldIdToMeld.put(data.getValidMeldId(), newMeld);
					
					rivalMelds.update();
					cardsAnimation.animate(rivalMelds, true, null);
					melded = true;
				}
			}
		}
		else
		{
			if(data.getTeamId() == playerTeam.getId())
			{
				if(playerTeamMeldIdToMeld.containsKey(data.getMeldIdFromClient()))
				{
					MeldSprite sptMeld = playerTeamMeldIdToMeld.get(data.getMeldIdFromClient());
					checkAddCardsToMeldSound(sptMeld.meld.numCards, sptMeld.meld.isClean, sptMeld.meld);
					sptMeld.add(deck);
					
					sptMeld.meld.points = data.getValidatedMeld().getTotalScore();
					
					playerMelds.update();
					cardsAnimation.animate(playerMelds, true, null);
					melded = true;
				}
			}
			else
			{
				if(rivalTeamMeldIdToMeld.containsKey(data.getMeldIdFromClient()))
				{
					MeldSprite sptMeld = rivalTeamMeldIdToMeld.get(data.getMeldIdFromClient());
					checkAddCardsToMeldSound(sptMeld.meld.numCards, sptMeld.meld.isClean, sptMeld.meld);
					sptMeld.add(deck);
					
					sptMeld.meld.points = data.getValidatedMeld().getTotalScore();
					
					rivalMelds.update();
					cardsAnimation.animate(rivalMelds, true, null);
					melded = true;
				}
			}
		}

		hand.update();
		cardsAnimation.animate(hand, true, null);

		if(mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) setArrowsAtTop();

		mpUpdateMeldedPoints();
		
		hideWaitingServerScreen();
		
		GameSoundsManager.INSTANCE.playCard();
		
		return melded;
	}
	
	@Override
	public void cmdPotTaken(String s) {
		// Moves a pot into a player's hand, potTop first while it has cards. For the local player
		// the pot is refilled with the face-up cards from the command and its back card swapped
		// for one of them; other players get the back cards as they are.
		final PotTakenData potTaken = jSonConverter.fromJson(s, PotTakenData.class);

		runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				final IPlayerHand hand = mpPlayers.get(potTaken.getPlayerId());

				//If it's the player who taken the card
				if(potTaken.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
					//Does the top has cards?
					if(potTop.numCards > 0) {
						potTop.reset();
						List<com.lormeren.tranca.model.card.Card> cards = potTaken.getCards();
						for(int i = cards.size() - 1; i >= 0; i--) {
							final com.lormeren.tranca.model.card.Card card = cards.get(i);

							potTop.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, card, true)));
						}

						CardSpriteManager.replaceBackCard(potTopBackCard, potTop.getTop());
						potTop.startLoop();
						while(potTop.next()){
							CardSpriteManager.get(potTop.card).setPosition(POT_X[1],POT_Y[1]);
							CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
						}

						hand.add(potTop);
						potTop.reset();

						potTopBackCard = null;
					} else {
						potBottom.reset();
						List<com.lormeren.tranca.model.card.Card> cards = potTaken.getCards();
						for(int i = cards.size() - 1; i >= 0; i--) {
							final com.lormeren.tranca.model.card.Card card = cards.get(i);

							potBottom.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, card, true)));
						}

						CardSpriteManager.replaceBackCard(potBottomBackCard, potBottom.getTop());
						potBottom.startLoop();
						while(potBottom.next()){
							CardSpriteManager.get(potBottom.card).setPosition(POT_X[0],POT_Y[0]);
							CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
						}

						hand.add(potBottom);
						potBottom.reset();

						potBottomBackCard = null;
					}
				} else { //Any other player, just pick the cards remain on screen
					if(potTop.numCards > 0) {
						potTop.startLoop();
						while(potTop.next()){
							CardSpriteManager.get(potTop.card).setPosition(POT_X[1],POT_Y[1]);
							CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
						}

						hand.add(potTop);
						potTop.reset();

						potTopBackCard = null;
					} else {
						potBottom.startLoop();
						while(potBottom.next()){
							CardSpriteManager.get(potBottom.card).setPosition(POT_X[0],POT_Y[0]);
							CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
						}

						hand.add(potBottom);
						potBottom.reset();

						potBottomBackCard = null;
					}
				}

				hand.showIcon(true);

				hand.update();
				cardsAnimation.animate(hand, true, null);

				GameSoundsManager.INSTANCE.playPot();
			}
		});
	}
	
	@Override
	public void cmdTurn(final String jsonCmd) {
		// Applies a turn change: cancels the previous player's timer, stores the new player and
		// state, starts that player's countdown and the turn limit, and shows the local player's
		// arrows or hides them.
		if (!mpHasGameStarted) return;

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				TurnData data = jSonConverter.fromJson(jsonCmd, TurnData.class);
				IPlayerHand hand = mpPlayers.get(mpTurn.getPlayerId());

				hand.cancelTimeOut();

				mpTurn.setTurnState(TurnState.getByValue(data.getTurnState()));
				mpTurn.setPlayerId(data.getPlayerId());


				// Closes the touch guard opened when this command was taken from the queue.
				turnGuardTimeEnd = System.currentTimeMillis();

				try {

					if(mpTurn.getTurnState() == TurnState.DRAW){
						hand.highlightBackground(false);
						hand.deselectAll();
						mpPlayers.get(mpTurn.getPlayerId()).deselectAll();
						// A draw turn starts a full countdown. A discard turn subtracts 5 s plus
						// the seconds since the last draw or pickup: a 30 s timeout 4 s after the
						// draw gives 21.
						mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(data.getTimeOut(), 1);

						GamePlayerProfile gpp = playersProfiles.get(playerPosFromId.get(mpTurn.getPlayerId()));
						showAvatarToast(gpp.getUsername(), gpp.getAvatar());
					}
					else
					{
						mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(data.getTimeOut() - 5 - ((System.currentTimeMillis() - mpTimeOutCurrentTime) / 1000));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The turn limit is armed with the full timeout for every turn change.
				startPlayerTimeoutLimit(data.getTimeOut());

				if(mpTurn.isPlayerTurn(PlayerProfile.INSTANCE.getId()))
				{
					humanPlayerHand.setExpandEnabled(true);
					if(mpTurn.getTurnState() == TurnState.DRAW)
					{
						CardSpriteManager.setTop(sptArrowStock);
						CardSpriteManager.setTop(sptArrowDiscardPile);
						
						discardPileTop = discardPile.meld.cards.last();
						if(discardPileTop.rank==8) //three
						{
							//A black three on top blocks the discard pile
							if(discardPileTop.suit==1||discardPileTop.suit==3)
							{
								showOnlyStockArrow();
							}
						}
						else
							showStockAndDiscardArrows();
						
						discardPileTop = null;
						
						GameSoundsManager.INSTANCE.vibrate();
						GameSoundsManager.INSTANCE.playTurnStart();
					}
					else
					{
						CardSpriteManager.setTop(sptArrowDiscardPile);
						showOnlyDiscardArrow();
					}
				}
				else
				{
					// Outside the local player's turn the hand cannot expand, and no arrows show.
					humanPlayerHand.setExpandEnabled(false);
					hideStockAndDiscardArrows();
				}

				deckNumCards.setVisible(true);
			}
		});
	}

    // GAME ALGORITHM ////////////////////

    ////////////// MULTIPLAYER

    public void cmdPotToStock(String text) {
        // Turns potTop, or else potBottom, into stock when the server reports it, moving the back
        // card onto the stock like the single-player flip.
        runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                if (potTop.numCards > 0) {
                    deck.join(potTop);
                    potTop.reset();

                    canChangeOrientation = false;
                    cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                        @Override
                        public void onAnimationEnd() {
                            canChangeOrientation = true;
                            CardSpriteManager.setBottomLowLevel(potTopBackCard);

                            if (deck.numCards < 10) {
                                deckNumCards.setText("0" + deck.numCards);
                            }
                            else {
                                deckNumCards.setText("" + deck.numCards);
                            }

                            potTopBackCard = null;
                        }
                    });
                }
                else if (potBottom.numCards > 0) {
                    deck.join(potBottom);
                    potBottom.reset();

                    canChangeOrientation = false;
                    cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                        @Override
                        public void onAnimationEnd() {
                            canChangeOrientation = true;
                            CardSpriteManager.setBottomLowLevel(potBottomBackCard);

                            if (deck.numCards < 10) {
                                deckNumCards.setText("0" + deck.numCards);
                            }
                            else {
                                deckNumCards.setText("" + deck.numCards);
                            }

                            potBottomBackCard = null;
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows chat from other players and flags the chat button. Messages arriving before the game
     * state are dropped.
     */
    public void cmdPlayersMessage(String jsonPlayerMessage) {
        final PlayersMessageData playersMessage = jSonConverter.fromJson(jsonPlayerMessage, PlayersMessageData.class);

        if (!playersMessage.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameState != null) {
                        TrancaPlayer player = gameState.getOnePlayer(playersMessage.getPlayerId());
                        String playerName = player.getProfile().getUsername();
                        boolean isFromPartnerPlayer = playersProfiles.get(2).getUsername() == playerName;

                        mpChatView.addMessage(playerName, playersMessage.getMessage(), isFromPartnerPlayer);
                        // The cell at x 280 shows the unread state; opening chat sets it back to
                        // 168.
                        chatButton.getTextureRegion().setTexturePosition(0 + 280, 0);
                        GameSoundsManager.INSTANCE.playChat();
                    }
                }
            });
        }
    }

    /**
     * Turns a disconnected player into a bot, both in the game state and in their current profile;
     * ignored once the match has ended.
     */
    public void cmdDisconnectPlayer(String jsonDisconnectPlayer) {

        if (mpHasGameFinished) {
            return;
        }

        final DisconnectPlayerData disconnectPlayerData = jSonConverter.fromJson(jsonDisconnectPlayer, DisconnectPlayerData.class);
        TrancaPlayer player = gameState.getOnePlayer(disconnectPlayerData.getPlayerId());
        showToast(player.getProfile().getUsername() + " " + getString(R.string.text_view_player_left));
        player.turnIntoBot(disconnectPlayerData.getBotName(), getRandomBotAvatar());
        GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(disconnectPlayerData.getPlayerId()));
        profile.setAvatar(player.getProfile().getAvatar());
        profile.setUsername(getString(R.string.text_view_robot_name));
        configurePreferenceMenu();
    }

    /**
     * Handles a player who quit the same way as a disconnect.
     */
    public void cmdQuitPlayer(String jsonQuitPlayer) {

        if (mpHasGameFinished) {
            return;
        }

        QuitPlayerData quitPlayerData = jSonConverter.fromJson(jsonQuitPlayer, QuitPlayerData.class);
        TrancaPlayer player = gameState.getOnePlayer(quitPlayerData.getPlayerId());
        showToast(player.getProfile().getUsername() + " " + getString(R.string.text_view_player_left));
        player.turnIntoBot(quitPlayerData.getBotName(), getRandomBotAvatar());
        GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(quitPlayerData.getPlayerId()));
        profile.setAvatar(player.getProfile().getAvatar());
        profile.setUsername(getString(R.string.text_view_robot_name));
        configurePreferenceMenu();
    }

    /**
     * Gives a returning player their own name and avatar back, if they had been turned into a bot.
     */
    public void cmdConnectPlayer(String jsonConnectPlayer) {
        ConnectPlayerData connectPlayerData = jSonConverter.fromJson(jsonConnectPlayer, ConnectPlayerData.class);
        TrancaPlayer player = gameState.getOnePlayer(connectPlayerData.getPlayerId());

        if (player.isBot()) {
            player.turnBackFromBot();
            GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(connectPlayerData.getPlayerId()));
            profile.setAvatar(player.getProfile().getAvatar());
            profile.setUsername(player.getProfile().getUsername());
            configurePreferenceMenu();
            showToast(player.getProfile().getUsername() + " " + getString(R.string.text_view_player_reconnected));
        }
    }

    public void cmdPlayerInfo(String jsonPlayerInfo) {
        PlayerData playerInfo = jSonConverter.fromJson(jsonPlayerInfo, PlayerData.class);
        PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerInfo);
    }

    public void cmdPlayerProfile(String jsonPlayerProfile) {
        ProfileData playerInfo = jSonConverter.fromJson(jsonPlayerProfile, ProfileData.class);
        PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), playerInfo);
    }

    /**
     * Stores the match profiles; they are applied only once the game state and the local cards
     * have also arrived.
     */
    public void cmdMatchProfiles(String jsonMatchProfiles) {
        matchProfiles = jSonConverter.fromJson(jsonMatchProfiles, MatchProfilesData.class);
        mpHasMatchProfileReceived = true;
        mpCheckAndStartTheGame();
    }

    /**
     * Waits for game state, match profiles and the local cards. Once all three are in, it stores
     * each profile at its seat, slows the command timer to 1.3 card moves and starts the table.
     */
    private void mpCheckAndStartTheGame() {

        if (mpHasGameStateReceived && mpHasMatchProfileReceived && mpHasPlayerCardsReceived) {

            // Inits game profiles
            for (ProfileData profileData : matchProfiles.getProfileDatas()) {
                String playerId = profileData.getId();
                gameState.getOnePlayer(playerId).setProfile(profileData);

                GamePlayerProfile profile = new GamePlayerProfile();
                profile.setAvatar(profileData.getAvatar());
                profile.setId(playerId);
                profile.setUsername(profileData.getUsername());
                int pos = playerPosFromId.get(playerId);
                // setValueAt takes an index, not a key; onLoadComplete put keys 0 to 3 in order,
                // so the index and the seat agree.
                playersProfiles.setValueAt(pos, profile);
                originalPlayersProfiles.setValueAt(pos, profile);
            }

            mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);
            configurePreferenceMenu();
            mpPrepareStart();
        }
    }

    private void cmdConnectLobby(String jsonInput) {

        // Moves to the lobby room the server names, unless the player is leaving by choice.
        if (ignoreLobbyCommand) {
            return;
        }

        ConnectLobbyData connectLobbyData = jSonConverter.fromJson(jsonInput, ConnectLobbyData.class);
        String roomName = connectLobbyData.getLobbyName();
        ServerManager.INSTANCE.setCurrentRoomName(roomName);
        ServerManager.INSTANCE.clearCallBacks();
        cancelPlayerTimeoutLimit();
        finish();
        Intent intent = new Intent(getApplicationContext(), Lobby.class);
        // An existing Lobby instance is brought forward and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Switches to another server host: stores the host, disconnects without the lost-connection
     * alert, and reopens the connection screen.
     */
    private void cmdConnectServer(String jsonInput) {
        ConnectServerData connectServerData = jSonConverter.fromJson(jsonInput, ConnectServerData.class);
        showLoadingSpin();
        PlayerProfile.INSTANCE.getGamesInfo().setServerHost(connectServerData.getHostName());
        mustShowDisconnectionAlert = false;
        ServerManager.INSTANCE.disconnect();
        cancelPlayerTimeoutLimit();
        finish();
        startActivity(new Intent(getApplicationContext(), GameServerConnection.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Shows each vote on the end panel at the voter's seat. Any no vote hides the play-again
     * button for good.
     */
    private void cmdVoteRematch(String jsonInput) {
        final VoteRematchData voteData = jSonConverter.fromJson(jsonInput, VoteRematchData.class);

        if (voteData != null) {
            mpAllPlayersAvailable = mpAllPlayersAvailable && voteData.getVote();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playerPosFromId != null && playerPosFromId.get(voteData.getPlayerId()) != null) {
                        endRoundView.updateVote(playerPosFromId.get(voteData.getPlayerId()), voteData.getVote());
                    }
                    if (!mpAllPlayersAvailable) {
                        endRoundView.hidePlayAgainButton();
                    }
                }
            });
        }

        GameSoundsManager.INSTANCE.playMenu();
    }

    private void mpExitGameAndGoBackToLobby() {

        // Sends quitPlayer once. After a successful send, a 15 s watchdog on the engine then
        // raises the lost-connection dialog; a failed send raises it at once.
        if (!isMpQuitPlayerCommandSent) {
            QuitPlayerData data = new QuitPlayerData();
            data.setPlayerId(PlayerProfile.INSTANCE.getId());
            final boolean sent = ServerManager.INSTANCE.sendCommand("quitPlayer", Tranca.jSonConverter.toJson(data));

            if (sent) {
                isMpQuitPlayerCommandSent = true;
                TimerHandler watchDog = new TimerHandler(15, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        mEngine.unregisterUpdateHandler(pTimerHandler);
                        showDialogConnectionLost();
                    }
                });

                mEngine.registerUpdateHandler(watchDog);
                showLoadingSpin();
            } else {
                showDialogConnectionLost();
            }
        }
    }

    public void onClickEndGamePlayAgain() {

        // Single player counts the match and lets the ad flow restart the activity when its banner
        // closes. Multiplayer votes yes and disables the button.
        if (TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE) {
            preferencesManager.incrementSinglePlayerMatchCount();
            int completedMatches = preferencesManager.getSinglePlayerMatchCount();

            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("table_type", String.valueOf(prefNumPlayers) + " players");
            extraParams.put("match_count", String.valueOf(completedMatches));
            extraParams.put("game_mode", "singleplayer");

            SmartAdsHelper.executeMatchStartSinglePlayer(appEngineHelper, getMatchStartCallback(), extraParams);
        } else {
            VoteRematchData voteData = new VoteRematchData();
            voteData.setPlayerId(PlayerProfile.INSTANCE.getId());
            voteData.setVote(true);
            ServerManager.INSTANCE.sendCommand("voteRematch", jSonConverter.toJson(voteData));


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endRoundView.disablePlayAgainButton();
                }
            });
        }
    }

    /**
     * Restarts this activity with the intent it was started with.
     */
    private void playAgainSinglePlayer() {
        Intent i = getIntent(); // gets the previously created intent
        finish();
        startActivity(i);
    }

    private void playAgainMultiplayer() {
        Intent i = getIntent(); // gets the previously created intent
        finish();
        startActivity(i);
    }

    /**
     * Leaving from the end panel quits the multiplayer match or closes the single-player table,
     * then reports the click with the mode.
     */
    public void onClickEndGameBack() {
        String sentGameMode;
        if (TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER) {
            mpExitGameAndGoBackToLobby();
            sentGameMode = "multiplayer";
        } else {
            finish();
            sentGameMode = "singleplayer";
        }
        final HashMap<String, String> clickToHome = new HashMap<>();
        clickToHome.put("game_mode", sentGameMode);

        AppEngineHelper.executeTriggerWithAnalyticsParams("click_home_endmatch", clickToHome);
    }

    /**
     * Names come from the original profiles. In two-player games the rival is seat 2; in
     * four-player games seat 2 is the partner and seats 1 and 3 the rivals.
     */
    public void onClickEndGameShare() {
        ShareOptions options = new ShareOptions();
        options.setPlayerPoints(pointsPlayerRound);
        options.setPlayerWinner(pointsPlayerRound > pointsRivalRound);
        options.setPlayerName(originalPlayersProfiles.get(0).getUsername());
        options.setRivalPoints(pointsRivalRound);
        if (prefNumPlayers == 2) {
            options.setRivalName(originalPlayersProfiles.get(2).getUsername());
        } else {
            options.setPartnerName(originalPlayersProfiles.get(2).getUsername());
            options.setRivalName(originalPlayersProfiles.get(1).getUsername());
            options.setRivalPartnerName(originalPlayersProfiles.get(3).getUsername());
        }
        options.setNumPlayers(prefNumPlayers);
        options.setSinglePlayer(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE);

        if (TrancaGameManager.trancaType == TrancaGameManager.TRANCA) {
            options.setTrancaType("Tranca");
        }

        new ShareDialog(this, options).showShareDialog(R.string.invite_friends_share);
    }

    private void setupBlackScreen() {
        // Covers the whole camera at 50% black and starts hidden.
        blackScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        blackScreen.setColor(0, 0, 0, 0.5f);
        blackScreen.setVisible(false);
        CardSpriteManager.addEntity(blackScreen);
    }

    private void showBlackScreen() {
        CardSpriteManager.setTop(blackScreen);

        blackScreen.setVisible(true);
    }

    private void hideBlackScreen() {
        blackScreen.setVisible(false);
    }

    /**
     * Raised only while visible, so a relayout keeps it above the cards it covers.
     */
    private void bringBlackScreenToTop() {
        if (blackScreen != null && blackScreen.isVisible()) {
            CardSpriteManager.setTop(blackScreen);
        }
    }

    /**
     * Turn limit timer, created idle by marking its callback as triggered. startPlayerTimeoutLimit
     * arms it with the turn's timeout, and its expiry arms the waiting screen.
     */
    private void setupPlayerTimeoutLimit() {

        mpPlayerTimeoutLimitTimer = new TimerHandler(15.0f, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                showWaitingServerScreen();
            }
        });

        mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(mpPlayerTimeoutLimitTimer);
    }

    private void startPlayerTimeoutLimit(float duration) {

        if (mpPlayerTimeoutLimitTimer != null) {
            mpPlayerTimeoutLimitTimer.setTimerSeconds(duration);
            mpPlayerTimeoutLimitTimer.reset();
        }
    }

    /**
     * Resetting and then marking it triggered leaves the timer registered but silent until it is
     * armed again.
     */
    private void cancelPlayerTimeoutLimit() {
        if (mpPlayerTimeoutLimitTimer != null) {
            mpPlayerTimeoutLimitTimer.reset();
            mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        }
    }

    /**
     * Builds the dim "please wait" overlay and its 1.3 s delay timer. When the delay passes, the
     * overlay shows; if the connection is still up, the 15 s timeout starts and the delay repeats,
     * otherwise the lost-connection dialog opens.
     */
    private void setupWaitingServerScreen() {
        isWaitingServerVisible = false;
        waitingServerScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        waitingServerText = new Text(0, 0, mFont, getString(R.string.please_wait));
        waitingServerText.setColor(1, 1, 1);
        // The text turns about its own center, so the rotations in updateWaitingServerScreen keep
        // it centered.
        waitingServerText.setRotationCenter(waitingServerText.getWidth() * 0.5f, waitingServerText.getHeight() * 0.5f);
        waitingServerScreen.attachChild(waitingServerText);
        waitingServerText.setPosition((CAMERA_WIDTH - waitingServerText.getWidth()) * 0.5f,
                (CAMERA_HEIGHT - waitingServerText.getHeight()) * 0.5f);

        waitingServerScreen.setColor(0, 0, 0, 0.5f);
        waitingServerScreen.setVisible(false);
        CardSpriteManager.addEntity(waitingServerScreen);

        waitingServerTimer = new TimerHandler(MP_WAITING_SERVER_SHOW_DELAY, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                KeepAliveInternetConnection.INSTANCE.update();

                doShowWaitingServerScreen();

                if (ServerManager.INSTANCE.isConnected()) {
                    startWaitingServerTimeout();
                    waitingServerTimer.reset();
                } else {
                    showDialogConnectionLost();
                }
            }
        });

        waitingServerTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(waitingServerTimer);
    }

    private void showWaitingServerScreen() {
        // Arms the delay only when it is idle, so repeated sends do not push the moment back.
        if (waitingServerTimer.isTimerCallbackTriggered()) {
            // Restarts the idle timer so its callback runs again
            waitingServerTimer.reset();
        }
    }

    private void startWaitingServerTimeout() {
        // Created once per waiting period. After 15 s without hideWaitingServerScreen, it
        // unregisters itself and disconnects.
        if (mpWaitingServerTimeoutTimer == null) {
            mpWaitingServerTimeoutTimer = new TimerHandler(MP_WAITING_SERVER_TIMEOUT, false, new ITimerCallback() {

                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
                    ServerManager.INSTANCE.disconnect();
                }
            });

            mEngine.registerUpdateHandler(mpWaitingServerTimeoutTimer);
        }
    }

    private void doShowWaitingServerScreen() {
        // The first show blocks stock, pile and meld touches; later calls only refresh the text
        // angle and order.
        if (!isWaitingServerVisible) {
            isWaitingServerVisible = true;
            waitingServerScreen.setVisible(true);
            enableTouchMelds(false);
            enableTouchDiscardPile(false);
            enableTouchStock(false);
        }

        updateWaitingServerScreen();
    }

    /**
     * Hides the overlay, parks the delay timer, re-enables table touches, and drops any pending
     * timeout.
     */
    private void hideWaitingServerScreen() {
        isWaitingServerVisible = false;
        waitingServerTimer.reset();
        waitingServerTimer.setTimerCallbackTriggered(true);
        waitingServerScreen.setVisible(false);
        enableTouchMelds(true);
        enableTouchDiscardPile(true);
        enableTouchStock(true);

        if (mpWaitingServerTimeoutTimer != null) {
            mpWaitingServerTimeoutTimer.reset();
            mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
            mpWaitingServerTimeoutTimer = null;
        }
    }

    private void updateWaitingServerScreen() {
        if (isWaitingServerVisible) {
            // The text turns 90 for the first landscape and -90 for the second.
            if (this.screenOrientation == this.landscapeOrientation1) {
                waitingServerText.setRotation(90);
            } else if (this.screenOrientation == this.landscapeOrientation2) {
                waitingServerText.setRotation(-90);
            } else {
                waitingServerText.setRotation(0);
            }
            CardSpriteManager.setTop(waitingServerScreen);
        }
    }

    /**
     * Copies avatars and names from playersProfiles into the options menu on the UI thread.
     * Two-player games fill only seats 0 and 2.
     */
    private void configurePreferenceMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playersProfiles.get(0).setAvatar(AvatarManager.INSTANCE.getPlayerAvatar(
                        Tranca.this));

                optionsMenu.setNumPlayers(prefNumPlayers);

                if (prefNumPlayers == 4) {

                    for (int i = 0; i < prefNumPlayers; i++) {
                        optionsMenu.setAvatar(playersProfiles.get(i).getAvatar(), i);
                        optionsMenu.setPlayerName(playersProfiles.get(i).getUsername(), i);
                    }
                } else {
                    optionsMenu.setAvatar(playersProfiles.get(0).getAvatar(), 0);
                    optionsMenu.setAvatar(playersProfiles.get(2).getAvatar(),
                            2);

                    optionsMenu.setPlayerName(playersProfiles.get(0).getUsername(), 0);
                    optionsMenu.setPlayerName(playersProfiles.get(2).getUsername(), 2);
                }
            }

        });
    }

    private void showEndGameScreen() {
        // Shows the end panel once: ALREADY_REWARDED_END_GAME blocks repeats, and from then on it
        // keeps the buttons parked and the banner hidden. It fills the score breakdown, stops all
        // turn timers, plays the result sound and reports the result. The panel's buttons stay
        // disabled until the ad flow's banner closes.
        if (ALREADY_REWARDED_END_GAME) {
            return;
        }
        ALREADY_REWARDED_END_GAME = true;

        showBannerIfPossible();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                endRoundView.setNumPlayers(prefNumPlayers);

                if (prefNumPlayers == 4) {
                    for (int i = 0; i < 4; i++) {
                        endRoundView.setAvatar(originalPlayersProfiles
                                .get(i).getAvatar(), i);
                    }
                } else {
                    endRoundView.setAvatar(originalPlayersProfiles.get(0).getAvatar(),
                            0);
                    endRoundView.setAvatar(originalPlayersProfiles.get(2).getAvatar(),
                            2);
                }

                endRoundView.setRedThreeRuns(pointsPlayerRedThree, pointsRivalRedThree);
                endRoundView.setCleanRuns(pointsPlayerCleanRuns, pointsRivalCleanRuns);
                endRoundView.setDirtyRuns(pointsPlayerDirtyRuns, pointsRivalDirtyRuns);
                endRoundView.setGoingOut(pointsPlayerGoingOut, pointsRivalGoingOut);

                endRoundView.setHands(pointsPlayerCardsHands, pointsRivalCardsHands);
                endRoundView.setCardsMelded(pointsPlayerCardsMelded, pointsRivalCardsMelded);
                endRoundView.setPot(pointsPlayerPot, pointsRivalPot);

                endRoundView.setRoundTotal(pointsPlayerRound, pointsRivalRound);

                canChangeOrientation = false;
                hideStockAndDiscardArrows();
                for (int position = 0; position < MAX_PLAYERS; position++) {
                    IPlayerHand playerHand = players[position];
                    playerHand.cancelTimeOut();
                }

                if (TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER) {
                    endRoundView.showVotations();
                } else {
                    endRoundView.hideVotations();
                }

                endRoundView.show();
                endRoundView.disableAllButtons();

                String matchResult;

                // A tie plays the defeat sound and is reported as a draw.
                if (pointsPlayerRound > pointsRivalRound) {
                    GameSoundsManager.INSTANCE.playVictory();
                    matchResult = "win";
                } else {
                    GameSoundsManager.INSTANCE.playDefeat();
                    if (pointsPlayerRound < pointsRivalRound) {
                        matchResult = "lose";
                    } else {
                        matchResult = "draw";
                    }
                }

                final HashMap<String, String> map = new HashMap();

                map.put("table_type", prefNumPlayers + " players");
                map.put("match_result", matchResult);

                if (TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER) {
                    map.put("match_count", String.valueOf(preferencesManager
                            .getMultiplayerMatchCount()));
                    map.put("game_mode", "multiplayer");
                    SmartAdsHelper.executeMatchEndMultiPlayer(appEngineHelper, getMatchEndCallback(),
                            map);
                } else {
                    map.put("match_count", String.valueOf(preferencesManager
                            .getSinglePlayerMatchCount()));
                    map.put("game_mode", "singleplayer");
                    SmartAdsHelper.executeMatchEndSinglePlayer(appEngineHelper, getMatchEndCallback
                            (), map);
                }
            }
        });

        //reward player
        if (StoresConfigs.instance().isPlaystoreBuild()) {
            // Achievements and leaderboards are updated only on Play Store builds.
            checkAchievements();
            submitLeaderboard();
        }
    }

    /**
     * Unlocks or increments Play Games achievements from the round: win or loss, bot opponents, a
     * pot taken by seat 0 with the round ending on seat 0's turn, melds of seven or more, red
     * threes, black three locks, and rivals with no melds.
     */
    private void checkAchievements() {
        //first round win
        if (pointsPlayerRound > pointsRivalRound) {
            GooglePlayGames.instance().unlockAchievement(this, R.string
                    .achievement_primeira_vitria);
            //wins against bots
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot()) {
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_bom_de_incio);
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_ficando_bom);
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_vitria_comprovada);
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_sou_master);
            }
        } else {
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot()) {
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_hora_da_revanche);
            }
        }
        //dead man walking
        if (playerGotPot == 0 && turn == 0) {
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_mortovivo);
        }

        //runs with 7 or more cards
        for (MeldSprite meldOnTable : playerMelds.melds) {
            if (meldOnTable.meld.numCards >= 7) {
                if (meldOnTable.meld.isClean) {
                    GooglePlayGames.instance().incrementAchievement(this, R.string
                            .achievement_limpando_o_jogo);
                    GooglePlayGames.instance().incrementAchievement(this, R.string
                            .achievement_faxineiro);
                    GooglePlayGames.instance().incrementAchievement(this, R.string
                            .achievement_jogo_limpo);
                } else {
                    if (prefAllowHalfCleanRuns && meldOnTable.meld.isHalfClean) {
                        //half clean runs give no achievement
                        continue;
                    } else {
                        GooglePlayGames.instance().incrementAchievement(this, R.string
                                .achievement_casco);
                        GooglePlayGames.instance().incrementAchievement(this, R.string
                                .achievement_s_no_coringa);
                        GooglePlayGames.instance().incrementAchievement(this, R.string
                                .achievement_coringa_na_mo);
                    }
                }
            }
        }

        //red 3 rounds
        if (pointsPlayerRedThree != 0) {
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_vermelhou);
        }

        //4 or more red 3s
        if (playerRedThrees != null) {
            if (playerRedThrees.meld != null) {
                if (playerRedThrees.meld.numCards >= 4) {
                    GooglePlayGames.instance().unlockAchievement(this, R.string
                            .achievement_quarteto_fantstico);
                }
            }
        }

        //black 3 lock rounds
        if (numberLocksBlackThree != 0) {
            GooglePlayGames.instance().incrementAchievement(this, R.string
                    .achievement_fora_bloqueadora, numberLocksBlackThree);
        }

        //the flash, rival has no melds
        if (rivalMelds != null) {
            if (rivalMelds.melds != null) {
                if (rivalMelds.melds.size() == 0) {
                    GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_the_flash);
                }
            }
        }
    }

    private void submitLeaderboard() {
        // Single player reads the stored player count, which must parse as an integer or parseInt
        // throws; multiplayer the match's own. Any count other than 2 goes to the four-player board.
        String numPlayers = PreferenceRules.getNumPlayers(this);
        int leaderboardID = 0;

        if (TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE) {
            if (Integer.parseInt(numPlayers) == 2) {
                leaderboardID = R.string.leaderboard_jogar_agora__2p;
            } else {
                leaderboardID = R.string.leaderboard_jogar_agora__4p;
            }

        } else {
            if (prefNumPlayers == 2) {
                leaderboardID = R.string.leaderboard_jogar_com_pessoas__2p;
            } else {
                leaderboardID = R.string.leaderboard_jogar_com_pessoas__4p;
            }
        }
        GooglePlayGames.instance().submitScore(Tranca.this, leaderboardID,
                pointsPlayerRound);
    }

    /**
     * Names a bot by difficulty: the saved AI type when a save exists, otherwise the difficulty
     * preference, with 1 easy, 2 normal and 3 hard. Reading the save here also replaces
     * savedGameState.
     */
    private GamePlayerProfile createSPBot(int position) {
        int difficultyLevel = 0;

        GamePlayerProfile botProfile = new GamePlayerProfile();

        savedGameState = (SavedGame) SaveGameManager
                .getSavedGame(getApplicationContext());

        if (savedGameState != null) {
            difficultyLevel = savedGameState.aiType;
        } else if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
            difficultyLevel = 1;
        } else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
            difficultyLevel = 2;
        } else {
            difficultyLevel = 3;
        }

        switch (difficultyLevel) {
            case 1:
                botProfile.setUsername(getString(R.string.robot_easy));
                break;
            case 2:
                botProfile.setUsername(getString(R.string.robot_normal));
                break;
            case 3:
                botProfile.setUsername(getString(R.string.robot_hard));
                break;
        }

        botProfile.setId(position + "");
        botProfile.setBot(true);
        botProfile.setAvatar(getRandomBotAvatar());

        return botProfile;
    }

    /**
     * Picks one of four bot avatar images with equal chance.
     */
    private String getRandomBotAvatar() {
        int random = this.random.nextInt(4);

        switch (random) {
            case 0:
                return "https://cdn.example/images/avatar/bot1.png";
            case 1:
                return "https://cdn.example/images/avatar/bot2.png";
            case 2:
                return "https://cdn.example/images/avatar/bot3.png";
            default:
                return "https://cdn.example/images/avatar/bot4.png";
        }
    }

    /**
     * Single player uses id "0", the plain player label and a default image; multiplayer copies
     * the signed-in profile.
     */
    private GamePlayerProfile createHumanPlayerProfile() {
        GamePlayerProfile humanProfile = new GamePlayerProfile();

        humanProfile.setBot(false);

        if (TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE) {
            humanProfile.setId("0");
            humanProfile.setUsername(getString(R.string.dialog_player));
            humanProfile.setAvatar("https://cdn.example/images/avatar/avatar_nophoto.png");
        } else {
            humanProfile.setId(PlayerProfile.INSTANCE.getId());
            humanProfile.setUsername(PlayerProfile.INSTANCE.getUsername());
            humanProfile.setAvatar(PlayerProfile.INSTANCE.getAvatar());
        }
        return humanProfile;
    }

    /**
     * Builds names such as /GameSP_4P or /GameMP_2P.
     */
    private String createAnalyticsViewName() {
        StringBuilder name = new StringBuilder();
        name.append("/Game");

        if (TrancaGameManager.gameMode == TrancaGameManager.MODE_MULTIPLAYER) {
            name.append("MP");
        } else {
            name.append("SP");
        }

        name.append("_" + PreferenceRules.getNumPlayers(getApplicationContext()) + "P");

        return name.toString();
    }

    /**
     * Handles commands that arrive outside the game queue: presence, chat, profile data, lobby and
     * server moves, meld rejections and rematch votes. Each rejection closes the waiting screen
     * and explains the refusal in a toast.
     */
    @Override
    public void onCommandReceived(BaseEvent event) {
        SFSObject sfsParameters = (SFSObject) event.getArguments().get("params");
        String data = sfsParameters.getUtfString("cmdData");

        if (event.getArguments().get("cmd").equals("connectPlayer")) {
            cmdConnectPlayer(data);

        } else if (event.getArguments().get("cmd").equals("disconnectPlayer")) {
            cmdDisconnectPlayer(data);

        } else if (event.getArguments().get("cmd").equals("playersMessage")) {
            cmdPlayersMessage(data);

        } else if (event.getArguments().get("cmd").equals("player")) {
            cmdPlayerInfo(data);

        } else if (event.getArguments().get("cmd").equals("profile")) {
            cmdPlayerProfile(data);

        } else if (event.getArguments().get("cmd").equals("quitPlayer")) {
            cmdQuitPlayer(data);

        } else if (event.getArguments().get("cmd").equals("connectLobby")) {
            cmdConnectLobby(data);

        } else if (event.getArguments().get("cmd").equals("connectServer")) {
            cmdConnectServer(data);

        } else if (event.getArguments().get("cmd").equals("invalidMeld")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.hint_invalid_game));

        } else if (event.getArguments().get("cmd").equals("needCleanCanastaToMeld")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.text_view_clean_canasta_needed));

        } else if (event.getArguments().get("cmd").equals("needCanastaToMeld")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.text_view_canasta_needed));

        } else if (event.getArguments().get("cmd").equals("lastCardLeftIsSingleCardBoughtFromDiscardPile")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.text_view_cant_discard_card));

        } else if (event.getArguments().get("cmd").equals("voteRematch")) {
            hideWaitingServerScreen();
            cmdVoteRematch(data);

        } else if (event.getArguments().get("cmd").equals("connectMatch")) {
            // Callbacks are cleared and the queue's pump parked first so no further commands reach
            // this activity: the new match's queued commands are the new table's.
            ServerManager.INSTANCE.clearCallBacks();
            mpCommandTimer.setTimerCallbackTriggered(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelPlayerTimeoutLimit();

                    // The multiplayer match count rises before the match-start ad flow, whose
                    // banner close then restarts this activity.
                    preferencesManager.incrementMultiplayerMatchCount();

                    int matchesCount = preferencesManager.getMultiplayerMatchCount();

                    final HashMap<String, String> map = new HashMap();

                    map.put("table_type", prefNumPlayers + " players");
                    map.put("match_count", String.valueOf(matchesCount));
                    map.put("game_mode", "multiplayer");

                    SmartAdsHelper.executeMatchStartMultiPlayer(appEngineHelper,
                            getMatchStartCallback(), map);
                }
            });
        }
    }

    @Override
    public void onCommandReceivedOnQueue(BaseEvent event) {
        // Starts processing the queue when a command arrives and none is being processed; before
        // the table exists, commands stay in the queue.
        if (hasGameStarted && !mpIsProcessing) {
            mpProcessServerCommandOnQueue();
        }
    }

    @Override
    public void onConnectionLost(BaseEvent event) {
        // The alert is skipped only when a planned server switch cleared the flag.
        if (mustShowDisconnectionAlert) {
            showDialogConnectionLost();
        }
    }

    public void cmdStartGame(String cdmData) {

    }

    /**
     * Hides the banner whenever something covers the table or the table is sideways: a dialog, the
     * menu, chat, the end panel, the landscape preference, or orientation code 2 or 3 outside the
     * portrait preference. Otherwise the game banner shows. The system bars are hidden again
     * either way.
     */
    private void showBannerIfPossible() {
        boolean isPortraitMode = PreferenceInterface.getOrientation(getApplicationContext())
                .equals("portrait");

        boolean isLandscapeMode = PreferenceInterface.getOrientation(getApplicationContext())
                .equals("landscape");

        boolean isSideBySidePortrait = !isPortraitMode &&
                (screenOrientation == 2
                        || screenOrientation == 3);

        boolean isSettingsMenuOpen = optionsMenu != null && optionsMenu.isShown();
        boolean isChatOpen = mpChatView != null && mpChatView.isShown();
        boolean isAlertOpen = DialogMaker.getDialog() != null && DialogMaker.getDialog()
                .isShowing();
        boolean isEndGameScreenOpen = ALREADY_REWARDED_END_GAME;

        boolean removeBanner = isAlertOpen || isSettingsMenuOpen || isSideBySidePortrait || isChatOpen ||
                isLandscapeMode || isEndGameScreenOpen;

        if (removeBanner) {
            AppEngineHelper.executeTrigger("hide_banner");
        } else {
            AppEngineHelper.executeTrigger("show_banner_game");
        }

        ImmersiveUtil.hideSystemUI(getWindow());

    }

    /**
     * Play again happens only when the match-start ad flow reports its banner closed.
     */
    private ISmartAdsEventTypeCallback getMatchStartCallback() {
        final ISmartAdsEventTypeCallback callback = new ISmartAdsEventTypeCallback() {
            @Override
            public void onBannerClosed() {
                if (TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE) {
                    playAgainSinglePlayer();
                } else {
                    playAgainMultiplayer();
                }
            }
        };

        return callback;
    }

    /**
     * The end panel's buttons become usable once the match-end ad flow reports its banner closed.
     */
    private ISmartAdsEventTypeCallback getMatchEndCallback() {
        final ISmartAdsEventTypeCallback callback = new ISmartAdsEventTypeCallback() {
            @Override
            public void onBannerClosed() {
                endRoundView.enableAllButtons();
            }
        };
        return callback;
    }

    /**
     * Turns an angle by 180 within -180..180: 90 gives -90, -90 gives 90, 180 gives 0, and 0 gives
     * -180.
     */
    private float invertRotation(float value) {
        return value >= 0 ? value - 180 : value + 180;
    }
}
