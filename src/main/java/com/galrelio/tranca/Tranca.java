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

/**
 * Activity that runs a Tranca table on AndEngine and also receives multiplayer server commands
 * through IServerCommandCallBack.
 */
public class Tranca extends BaseGameActivity implements IServerCommandCallBack {
	
	/**
	 * Static and not final, so a new value here is seen by every instance.
	 */
	private static int 					CAMERA_WIDTH			= 800;
	private static int 					CAMERA_HEIGHT			= 480;
	private ChangeableText 				deckNumCards;
	public  static final float 			CARD_REL_DIM			= 0.17f;
	public 	static final int			CARD_TEXTURE_WIDTH		= 85;
	public 	static final int			CARD_TEXTURE_HEIGHT		= 122;
	/**
	 * Seats alternate between teams, so seats of equal parity are partners: 0 and 2 form one team,
	 * 1 and 3 the other.
	 */
	public 	static final int			PLAYER_POS						= 0;
	public  static final int			PARTNER_POS					= 2;
	public  static final int			RIVAL_POS						= 1;
	public  static final int			RIVAL_PARTNER_POS			= 3;
	/**
	 * Sizes the players array and matches the four slots of each DIST_PLAYER array below.
	 */
	public 	static final int			MAX_PLAYERS					= 4;
	public 	static final int			GO_OUT_NONE 					= 0;
	public 	static final int			GO_OUT_DIRTY				= 1;
	public 	static final int			GO_OUT_CLEAN					= 2;
	/**
	 * One slot per seat, indexed by the seat constants above. All of these layout statics start at
	 * 0 and are shared by every instance of the activity.
	 */
	public static int[]  				DIST_PLAYER_X					= {0,0,0,0};
	public static int[]  				DIST_PLAYER_Y					= {0,0,0,0};
	public static int[]  				DIST_PLAYER_R					= {0,0,0,0};
	public static int[]  				DIST_PLAYER_ALIGN				= {0,0,0,0};
	/**
	 * A single converter held in a static field and shared by all instances.
	 */
	public 	static GameStateJson		jSonConverter					= new GameStateJson();
	public 	static float 				SHUFFLE_X						= 0;
	public  static float				SHUFFLE_Y					= 0;
	public  static float				SHUFFLE_R					= 0;
	public  static float 				STOCK_X						= 0;
	public 	static float				STOCK_Y						= 0;
	public 	static float				STOCK_R						= 0;
	public 	static float				ARROW_STOCK_X				= 0;
	public 	static float				ARROW_STOCK_Y				= 0;
	public	static float				ARROW_STOCK_Y_END			= 0;
	public 	static float				ARROW_STOCK_R				= 0;
	public 	static float				ARROW_DISCARD_X				= 0;
	public 	static float				ARROW_DISCARD_Y				= 0;
	public 	static float				ARROW_DISCARD_Y_END			= 0;
	public 	static float				ARROW_DISCARD_R				= 0;
	/**
	 * These pot arrays have two entries each, so only indexes 0 and 1 are valid.
	 */
	public 	static float[]				POT_X						= {0,0};
	public 	static float[]				POT_Y						= {0,0};
	public 	static float[]				POT_R						= {0,0};
	public 	static float				DISCARD_X					= 0;
	public 	static float				DISCARD_Y					= 0;
	public 	static float				DISCARD_R					= 0;
	public	static float				DISCARD_W					= 0;
	public 	static float				PLAYER_MELDS_AREA_X			= 0;
	public 	static float				PLAYER_MELDS_AREA_Y			= 0;
	public 	static float				PLAYER_MELDS_AREA_WIDTH		= 0;
	public 	static float				PLAYER_MELDS_AREA_HEIGHT	= 0;
	public 	static float				PLAYER_MELDS_AREA_ROT		= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_X	= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_Y	= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_END_X	= 0;
	public 	static float				PLAYER_MELDS_AREA_MARGIN_END_Y	= 0;
	public 	static float				RIVAL_MELDS_AREA_X			= 0;
	public 	static float				RIVAL_MELDS_AREA_Y			= 0;
	public 	static float				RIVAL_MELDS_AREA_WIDTH		= 0;
	public 	static float				RIVAL_MELDS_AREA_HEIGHT		= 0;
	public 	static float				RIVAL_MELDS_AREA_ROT		= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_X	= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_Y	= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_END_X	= 0;
	public 	static float				RIVAL_MELDS_AREA_MARGIN_END_Y	= 0;
	public 	static float				BUTTONS_SCREEN_X			= 0;
	public 	static float				BUTTONS_SCREEN_Y			= 0;
	public 	static float				BUTTONS_SCREEN_R			= 0;
	public 	static float				DECK_NUM_X					= 0;
	public 	static float				DECK_NUM_Y					= 0;
	public 	static float				DECK_NUM_R					= 0;
	public static float 				DISCARD_LEGEND_X		= 0;
	public 	static float				DISCARD_LEGEND_Y			= 0;
	public 	static float				DISCARD_LEGEND_R				= 0;
	
	private PreferencesManager preferencesManager;
	
	/**
	 * All animations during the table
	 */
	private CardsAnimation cardsAnimation;
	
	private Rectangle blackScreen;
	
	/** Whether the end-game reward was already given */
	private boolean ALREADY_REWARDED_END_GAME = false;
	
	/**
	 * Background Textures for the Tables Screen
	 */
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;
	
	/**
	 * The textures for the cards
	 */
	private BitmapTextureAtlas buttonsTextureAtlas;
	/**
	 * Three texture atlases for the cards, so only indexes 0 to 2 are valid.
	 */
	private BitmapTextureAtlas[] cardTexture				= new BitmapTextureAtlas[3];
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	
	private ButtonSprite orderCardsButton;
	private ButtonSprite chatButton;
	private ButtonSprite undoButton;
	private ButtonPositionManager screenButtonsPositionManager;
	
	private AnimatedSprite thinkingSprite;
	private TiledTextureRegion thinkingTextureRegion;
	private BitmapTextureAtlas thinkingTexture;
	
	/**
	 * The Discard Pile and the Deck Figures
	 */
	private Deck deck;
	private Deck deckOriginal;
	private MeldSprite discardPile;
	private Deck potTop;
	private Deck potBottom;
	private Deck jokers;
	private Card potTopBackCard	= null;
	private Card potBottomBackCard	= null;
	
	private Deck savedDiscard;
	private AIActionList savedActions;
	
	private Text discardLegend;
	
	/**
	 * A fraction of a card, so 0.55 puts more than half of the card past the screen edge.
	 */
	private final float PERCENT_OF_CARD_OUT_OF_SCREEN = 0.55f;
	
	/** Arrows that show which deck is on */
	private BitmapTextureAtlas arrowTextureAtlas;
	private TextureRegion arrowTextureRegion;
	private TimerHandler arrowTimerHandler;
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private Sprite keyNone;
	private Sprite keyDown;
	private BitmapTextureAtlas keyTexture;
	
	/**
	 * Card's variables to be used around
	 */
	private float 		cardWidth;
	private float 		cardHeight;
	private float 		cardHalfWidth;
	private float 		cardHalfHeight;
	private float 		cardScale;
	/**
	 * The three arrays below hold 13 entries each. rankOrder runs 7 to 19 and valueOrder 1 to 13,
	 * so rankOrder[i] is always valueOrder[i] + 6, and pointsOrder gives every entry 10. Keep
	 * their lengths equal when editing.
	 */
	private final int	suitOrder[]		=	{4, 2, 1, 3};
	private final int	rankOrder[]		=	{7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
	private final int	pointsOrder[]	=	{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
	private final int	valueOrder[]	=	{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	
	/**
	 *  Player's Meld and hand positioning	
	 */
	private HandReleaseMultipleExpand humanPlayerHand;
	private MeldsOnTable playerMelds;	
	private MeldsOnTable rivalMelds;	
	private GameState gameState;
	private Team playerTeam;
	private Team rivalTeam;
	
	private Map<String, Integer> playerPosFromId;
	/**
	 * This map and playerTeamMeldIdToMeld are inverses of each other, and both must change
	 * together or lookups in one direction go stale.
	 */
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	
	/**
	 * The original players profiles info. 
	 */
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	
	/**
	 * The players profiles considering game positioning.
	 */
	private SparseArray<GamePlayerProfile> playersProfiles;
	
	private OptionsMenuView optionsMenu;
	
	/**
	 * Game orientation
	 */
	private int screenOrientation							= ORIENTATION_AUTO;
	private int landscapeOrientation1						= ORIENTATION_LEFT;
	private int landscapeOrientation2						= ORIENTATION_RIGHT;
	private static final int ORIENTATION_DELAY 				= 500;
	private boolean canChangeOrientation					= false;
	private boolean isStockTouchEnabled;
	private static final int ORIENTATION_AUTO 				= 1;
	private static final int ORIENTATION_LANDSCAPE 			= 3;
	private static final int ORIENTATION_PORTRAIT 			= 2;
	/**
	 * These four values overlap the mode constants above: UP shares 1 with AUTO, LEFT shares 2
	 * with PORTRAIT, RIGHT shares 3 with LANDSCAPE. A stored number alone does not tell which
	 * group it belongs to, so each field must keep to one group.
	 */
	private static final int ORIENTATION_UP 	= 1;
	private static final int ORIENTATION_RIGHT 	= 3;
	private static final int ORIENTATION_DOWN 	= 4;
	private static final int ORIENTATION_LEFT 	= 2;
	
	private int prefOrientationType							= ORIENTATION_AUTO;
	private OrientationEventListener orientationListener;
	private long orientationDelay;
	
	private boolean returningFromOptions					=	false;
	
	private Rectangle stockTouchArea;
	private boolean isStockTouchedDown						= false;
	private Rectangle waitingServerScreen;
	private Text waitingServerText;
	public TimerHandler newRoundTimer;
	
	private TimerHandler waitingServerTimer;
	
	/**
	 * These timeouts are in seconds, as AndEngine TimerHandler takes them.
	 */
	private static final float MP_QUIT_GAME_TIMEOUT			= 15.0f;
	private static final float MP_WAITING_SERVER_TIMEOUT	= 15.0f;
	/**
	 * Delay before the waiting screen appears, so short server waits under 1.3 seconds show
	 * nothing.
	 */
	private static final float MP_WAITING_SERVER_SHOW_DELAY = 1.3f;
	
	private TimerHandler mpWaitingServerTimeoutTimer;
	
	private Random random = new Random();
	
	private Toast toast 									= null;
	
	/**
	 * A multiplicative factor, so 1 leaves the player meld area at full size.
	 */
	private float adScaleDownPlayerMeldAreaFactor			= 1;
	private int roundNum									= 0;
	private boolean mustBuy									= false;
	public int firstPlayer									= -1;

	private IPlayerHand[] players							= new IPlayerHand[MAX_PLAYERS];
	private int turn;
	private int turnInc;
	private boolean isLastTurn;
	private TimerHandler AITimer;
	private boolean hasAIFinished;
	
	private MeldSprite playerRedThrees 						= null;
	private MeldSprite rivalRedThrees						= null;
	
	private int numberLocksBlackThree 						= 0;
	private Card cardBought 								= null;
	private boolean isStockSelected;
	private boolean playerWentOut;
	private boolean rivalWentOut;
	/**
	 * -1 marks "no pot taken yet". firstPlayer and potTurn use the same -1 value for "not set".
	 */
	private int playerGotPot								= -1;
	private int rivalGotPot									= -1;
	private boolean isFirstTurn								= true;
	private Card discardPileTop								= null;
	
	private int minPointsToMeldPlayer;
	private int minPointsToMeldRival;
	private boolean mustShowDisconnectionAlert;
	
	private boolean hasGameStarted							= false;
	private EndRoundView endRoundView;
	
	private int playerMeldedPoints							= 0;
	private int rivalMeldedPoints							= 0;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;
	
	private Dialog dialog;
	
	private boolean remainingCards							= false;
	
	private boolean arrowMove1 								= true;
	private boolean arrowMove2 								= true;
	
	private boolean isArrowTimeHandlerRegistered 			= false;  // flag to avoid registering multiple times.
	
	private Sprite sptBtnExpandCards;
	private BitmapTextureAtlas btnExpandCardsTextureAtlas;
	private TextureRegion btnExpandCardsTextureRegion;
	
	private TextureRegion mMenuBackgroundTextureRegion;
	private Sprite sptMenuBackground;
	
	private boolean doSaveStats								= false;
	
	public boolean mustMeldRedThree							= false;
	
	private SavedGame savedGameState						= new SavedGame();
	
	private int pointsPlayerRound							= 0;
	private int pointsRivalRound							= 0;
	private int pointsPlayerGame							= 0;
	private int pointsRivalGame								= 0;
	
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
	
	private boolean prefShowHints							= true;
	private boolean prefShowMeldArea						= true;
	private boolean prefShowMeldPoints						= true;
	private int prefNumPlayers								= 4;
	private int prefDirection								= 0;
	private int prefTotalPoints								= 0;
	private boolean prefAllowJoker							= true;
	private boolean prefAllowGroup							= true;
	private boolean prefOpenDiscard							= true;
	private boolean prefDiscardFirstAuto					= true;
	private boolean pref2AWorth500							= true;
	private boolean prefAAWorth1000							= true;
	private boolean prefAllowAA								= true;
	private boolean prefAllowHalfCleanRuns					= true;
	private int prefAceUsage								= 0;
	private int prefGoOutCond								= 0;
	private int prefMinPointsToMeldLowScore					= 0;
	private int prefMinPointsToMeldHighScore				= 0;
	
	private LinearLayout adContainerLayout;
	
	private RelativeLayout relativeLayout;
	private RelativeLayout.LayoutParams layersViewLayoutParams;
	private AppEngineHelper appEngineHelper;
	private MatchProfilesData matchProfiles;
	private int potTurn 		= -1;
	private Scene mScene;
    private Camera mCamera;
    private Font mFont;
    public Typeface font;
    private BitmapTextureAtlas mFontTexture;
    private IEntity mLayer;
	
    /* Multiplayer objects */
    private boolean mpHasGameStarted						= false;
    private Turn mpTurn;
    private Map<String, IPlayerHand> mpPlayers;
    /**
     * Two fake decks, so only indexes 0 and 1 are valid.
     */
    private Deck[] mpDecksFake								= new Deck[2];
    private boolean mpIsProcessing 							= false;
    private long mpTimeOutCurrentTime 						= 0;
    private TimerHandler mpPlayerTimeoutLimitTimer;
    private TimerHandler mpCommandTimer;
    
	private boolean mpAllPlayersAvailable;
	private Deck mpDeck;
	private boolean mpHasGameStateReceived					= false;
    private boolean mpHasMatchProfileReceived 				= false;
    private boolean mpHasPlayerCardsReceived 				= false;
    
    
    private boolean isWaitingServerVisible 					= false;
    private boolean mpHasGameFinished						= false;
    private ChatView mpChatView;
    private boolean ignoreLobbyCommand 						= false;
    private boolean isMpQuitPlayerCommandSent				= false;
    /**
     * Both times start at 0, so no touch guard is active until they are set.
     */
    private long 	turnGuardTimeStart						= 0;
    private long 	turnGuardTimeEnd						= 0;
    private LoadingSpinView loadingSpinView;
    
	/**
	 * Touch is blocked only while the clock is inside the closed window [turnGuardTimeStart,
	 * turnGuardTimeEnd]. With start 1000 and end 1500, a time of 1200 or exactly 1500 is refused
	 * and 1600 is allowed. With both left at 0, any real clock time is allowed.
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
		// The superclass call has to come first, since Android requires it and the engine setup in
		// BaseGameActivity runs there.
		super.onCreate(pSavedInstanceState);
		preferencesManager = new PreferencesManager(this);
		// The legends are static on MeldsOnTable, so they are set here once, before any meld is
		// built. All tables then share the localized text.
		MeldsOnTable.cleanLegend = getString(R.string.clean);
		MeldsOnTable.dirtyLegend = getString(R.string.dirty);
		
		// Hide the status bar and navigation bar from screen
		ImmersiveUtil.hideSystemUI(getWindow());	
		
		// Created after the system UI is hidden and after the preferences and legends are in
		// place.
		appEngineHelper = new AppEngineHelper(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive flags can be cleared while the window lacks focus, for example under a dialog.
		// The bars are hidden again each time focus returns.
		if (hasFocus) {
			// Hide the status bar and navigation bar from screen
			ImmersiveUtil.hideSystemUI(getWindow());	
		}		
	}

}
