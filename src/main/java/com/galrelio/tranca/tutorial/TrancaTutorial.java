/*
 * Runs a scripted walkthrough of the card game on an AndEngine scene. It sizes cards from the
 * display, lays out fixed table regions, builds a 108-card deck of doubled faces plus four jokers,
 * and deals a predetermined hand. The engine callbacks onLoadEngine, onLoadResources, onLoadScene
 * and onLoadComplete must run in that order, because texture sizes, font sizes and the static
 * layout fields all depend on the card scale computed first. The walkthrough is a chain of show*
 * steps. Each step replaces the current balloon and arrows, then hands control to the next step
 * through a balloon button, an animation-end callback, or a touch on the stock, the meld area, the
 * discard pile or a hand card. A half-transparent black overlay dims the table while each step's
 * targets are raised above it, and canDrawFromStock, isStockTouchEnabled and playerSelectMode
 * decide which touches advance the script.
 */
package com.galrelio.tranca.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.tranca.GamePlayerProfile;
import com.galrelio.tranca.PreferenceInterface;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaGameManager;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * Extends BaseGameActivity, so AndEngine drives setup through the onLoad* callbacks. All state is
 * per instance except the public static layout coordinates, which every instance shares.
 */
public class TrancaTutorial extends BaseGameActivity {

    /**
     * Pixel size of one card cell in the card atlases. Every face, joker and back region is cut at
     * multiples of these, and on-screen card sizes are these values times cardScale.
     */
    private static final int CARD_TEXTURE_WIDTH = 85;
    private static final int CARD_TEXTURE_HEIGHT = 122;
    /**
     * Fraction of the portrait screen width a card asks for before the physical-size cap in
     * setupScreenDimensions is applied. On a 720-pixel width it asks for 122.4 pixels.
     */
    private static final float CARD_REL_DIM = 0.17f;
    
    /**
     * Portrait dimensions in pixels, set in setupScreenDimensions with the width as the shorter
     * side. The camera, the backgrounds and every layout value derive from them.
     */
    private int CAMERA_WIDTH;
    private int CAMERA_HEIGHT;
    
    /**
     * Serves both as the lower bound for balloon heights and as a vertical placement fraction for
     * some balloons. For example, 0.2 of a 1280-pixel height is 256 pixels.
     */
    private static final float BALOON_MINIMUN_HEIGHT_PERC = 0.2f;
    
    private RepeatingSpriteBackground bkgTexture;
    private BitmapTextureAtlas tutorialTexture;
    private Entity mLayer;
	/**
	 * Three 512 by 512 atlases hold the card faces, 24 per atlas; the third also holds the jokers
	 * and the two back designs.
	 */
	private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
	private TextureRegion mMenuBackgroundTextureRegion;
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	private BitmapTextureAtlas mFontTexture;
	private BitmapTextureAtlas mBaloonFontTexture;
    private Font mFont;
    private Font mBaloonFont;
    private Scene mScene;
	private Camera mCamera;
	private Entity blackScreen;
	private TextureRegion baloonBkgTextureRegion;
	private TextureRegion bigArrowTextureRegion;
	private TextureRegion btnContinueTextureRegion;
	private TextureRegion btnPlayNowTextureRegion;
	/**
	 * The balloon entity on screen, or null. Only one exists at a time, because each create call
	 * detaches the previous one first.
	 */
	private IEntity currentBaloon;
    private ButtonPositionManager screenButtonsPositionManager;
    private BitmapTextureAtlas buttonsTextureAtlas;
    private ButtonSprite orderCardsButton;
    private ButtonSprite undoButton;
    /**
     * The button of the current balloon. It is tracked apart from currentBaloon because it is
     * attached to the scene directly and registered as a touch area, so it has to be unregistered
     * separately.
     */
    private ButtonSprite baloonButton;
	
    private static final int MAX_PLAYERS = 4;
    
    /**
     * Table layout in screen pixels, written by updateScreenConstants and
     * updateScreenButtonsPosition. The fields are static, so every instance shares and overwrites
     * them, and anything reading them before onLoadEngine sees zeros. The DIST_PLAYER arrays are
     * indexed by seat.
     */
    public static int[] DIST_PLAYER_X = new int[]{0,0,0,0};
    public static int[] DIST_PLAYER_Y = new int[]{0,0,0,0};
    public static int[] DIST_PLAYER_R = new int[]{0,0,0,0};
    public static int[] DIST_PLAYER_ALIGN = new int[]{0,0,0,0};
    public static float SHUFFLE_X = 0f;
    public static float SHUFFLE_Y = 0f;
    public static float SHUFFLE_R = 0f;
    public static float STOCK_X = 0f;
    public static float STOCK_Y = 0f;
    public static float STOCK_R = 0f;
    public static float ARROW_STOCK_X = 0f;
    public static float ARROW_STOCK_Y = 0f;
    public static float ARROW_STOCK_Y_END = 0f;
    public static float ARROW_STOCK_R = 0f;
    public static float ARROW_DISCARD_X = 0f;
    public static float ARROW_DISCARD_Y = 0f;
    public static float ARROW_DISCARD_Y_END = 0f;
    public static float ARROW_DISCARD_R = 0f;
    public static float[] POT_X = new float[]{0f,0f};
    public static float[] POT_Y = new float[]{0f,0f};
    public static float[] POT_R = new float[]{0f,0f};
    public static float DISCARD_X = 0f;
    public static float DISCARD_Y = 0f;
    public static float DISCARD_R = 0f;
    public static float DISCARD_W = 0f;
    public static float PLAYER_MELDS_AREA_X = 0f;
    public static float PLAYER_MELDS_AREA_Y = 0f;
    public static float PLAYER_MELDS_AREA_WIDTH  = 0f;
    public static float PLAYER_MELDS_AREA_HEIGHT = 0f;
    public static float PLAYER_MELDS_AREA_ROT  = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_X = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_Y = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0f;
    public static float RIVAL_MELDS_AREA_X = 0f;
    public static float RIVAL_MELDS_AREA_Y = 0f;
    public static float RIVAL_MELDS_AREA_WIDTH  = 0f;
    public static float RIVAL_MELDS_AREA_HEIGHT = 0f;
    public static float RIVAL_MELDS_AREA_ROT  = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_X = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_Y = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0f;
    public static float BUTTONS_SCREEN_X  = 0f;
    public static float BUTTONS_SCREEN_Y  = 0f;
    public static float BUTTONS_SCREEN_R  = 0f;
    public static float DECK_NUM_X = 0f;
    public static float DECK_NUM_Y = 0f;
    public static float DECK_NUM_R = 0f;
    public static float DISCARD_LEGEND_X = 0f;
    public static float DISCARD_LEGEND_Y = 0f;
    public static float DISCARD_LEGEND_R = 0f;
    
    /**
     * Lookup tables that createCards indexes by i / 13 for the suit and i % 13 for rank, points
     * and value. For example, i = 14 gives suitOrder[1] = 2 and rankOrder[1] = 8.
     */
    private final int[] suitOrder = new int[]{4,2,1,3};
    private final int[] rankOrder = new int[]{7,8,9,10,11,12,13,14,15,16,17,18,19};
    private final int[] pointsOrder = new int[]{10,10,10,10,10,10,10,10,10,10,10,10,10};
	private final int[] valueOrder = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13};
    
    private Deck deck;
    private Deck deckOriginal;
    
    /**
     * Two cards taken from the top of the deck during the deal and moved to the pot positions.
     * They stay null until configureDeckForTutorial runs, which is why dealCards checks them.
     */
    private Card potTopBackCard;  
    private Card potBottomBackCard;
    
    private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
    private MeldsOnTable playerMelds;
    private MeldsOnTable rivalMelds;
    private Text discardLegend;
    private Text playerMeldLegend;
    private Text rivalMeldLegend;
    /**
     * The cards the meld step requires in the selection: four hand cards added in
     * configureDeckForTutorial plus the stock card drawn in onTouchStock.
     */
    private Deck enabledPlayerCards = new Deck();
    /**
     * True only between showDrawFromStockTutorial and the first accepted stock release, so the
     * stock is drawn from once.
     */
    private boolean canDrawFromStock = false;
    
	private Sprite keyDown;
	private Sprite keyNone;

    /**
     * Holds the single hand card that the discard selection step accepts.
     */
    private Deck enabledDiscardCard = new Deck();
    
    private SparseArray<GamePlayerProfile> playersProfiles;
    
    private PlayerHandTutorial humanPlayerHand;
    
    private MeldSprite discardPile;

    private static Random random = new Random();
    
    private CardsAnimation cardsAnimation;
    
    private float cardWidth;
    private float cardHeight;
    
    private float cardHalfWidth;
    private float cardHalfHeight;
    
    private float cardScale;
    
    private BitmapTextureAtlas keyTexture;
    
    private Rectangle stockTouchArea;
    
    /**
     * Stock touch state. The enabled flag gates the whole handler, touchedDown tracks a press that
     * began on the stock, and selected tracks whether the finger is inside it now, so a release
     * only counts when it ends over the stock.
     */
    private boolean isStockTouchEnabled;
    private boolean isStockTouchedDown;
    private boolean isStockSelected;
    
    /**
     * Activity to open when leaving, read from the nextActivity extra. When it is null, both exit
     * paths only finish this activity.
     */
    private Class<?> nextActivityClass;
    
    private final static int PLAYER_POS = 0;
    
    /**
     * Arrows currently attached to the scene, kept so removeArrows can detach all of them before
     * the next step adds its own.
     */
    private ArrayList<BigArrowSprite> arrowsOnScreen = new ArrayList<BigArrowSprite>();

    private final static int PLAYR_SELECT_MELD = 1;
    private final static int PLAYR_SELECT_DISCARD = 2;
    /**
     * Chooses what checkPlayerCardClicked waits for: the meld selection first, then the discard
     * selection set by showSelectCardToDiscardTutorial.
     */
    private int playerSelectMode = PLAYR_SELECT_MELD;
    
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        
        // The launching intent may carry the class of the activity to open when the tutorial ends.
        // Without extras the field stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nextActivityClass = (Class<?>) extras.get("nextActivity");
        }
        
        // Immersive mode is requested here and again in onWindowFocusChanged.
        ImmersiveUtil.hideSystemUI(getWindow());
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after windows such as the leave dialog, which can bring the system bars
        // back, so the bars are hidden again.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back does not close the activity directly. It plays a warning and asks for confirmation,
       // and returning true consumes the key so the default back handling does not run.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           GameSoundsManager.INSTANCE.playWarning();
           
           Map<Object, Object> values = new HashMap<Object, Object>();
           values.put(DialogMaker.Values.TITLE, R.string.text_view_title_leave_tutorial);
           values.put(DialogMaker.Values.TEXT_INFO, R.string.text_view_leave_tutorial);
           values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.text_view_title_exit);
           values.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_red);
           // Exit opens the follow-up activity if one was given, then finishes. The cancel entry
           // below gets only a label and a drawable.
           values.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
               
               @Override
               public void onClick(View v) {
                   if (nextActivityClass != null) {
                       startActivity(new Intent(TrancaTutorial.this, nextActivityClass));
                   }
                   TrancaTutorial.this.finish();
               }
           });
           
           values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.button_cancel);
           values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_DRAWABLE, R.drawable.btn_generic_grey);
           
           DialogMaker.showComplexInfoDialogWithIcon(this, values);
           return true;
       }
       return super.onKeyDown(keyCode, event); 
    }
    
    @Override
    public Engine onLoadEngine() {

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        // Must run before the camera and updateScreenConstants, since both read the camera size
        // and the card dimensions this computes.
        setupScreenDimensions();

		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

        updateScreenConstants();
		
		// The portrait orientation matches the swap in setupScreenDimensions, and
		// FillResolutionPolicy stretches the camera over the whole surface.
		EngineOptions opts = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), mCamera);
		// Touch events are handled on the engine update thread, the same thread that runs the
		// animation update handlers.
		opts.getTouchOptions().setRunOnUpdateThread(true);
		
		return new Engine(opts);
	}

    @Override
    public void onLoadResources() {
    	
    	// Each atlas takes one sheet of card faces. createCards and onLoadComplete later cut
    	// regions by pixel position, so each sheet must follow the 85 by 122 grid.
    	cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
		this.mEngine.getTextureManager().loadTextures(cardTexture[0], cardTexture[1], cardTexture[2]);
		
		// Local atlas for the table gradient. Only the 480 by 800 region at (2, 2) is used, and
		// onLoadComplete stretches it to the camera size.
		BitmapTextureAtlas mcardTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mcardTexture, this, "gfx/Gradiante_Mesa.png", 0,0);
		int x = 2;
		int y = 2;
		this.mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mcardTexture, x, y, 480, 800, false);
		getEngine().getTextureManager().loadTexture(mcardTexture);
    
		// The language code from resources picks the localized key-action and tutorial sheets by
		// file name.
		final String LANGUAGE_CODE = getString(R.string.language_code);
		
		keyTexture = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/key_actions_"+LANGUAGE_CODE+".png", 0,0);
		// The pot icon is placed at x = 290, right of the key-action strip. onLoadComplete cuts
		// key regions at x 0 and 210 and the 19 by 19 icon at x 290.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/pot_card_icon.png", 290,0);

	    this.mEngine.getTextureManager().loadTexture(keyTexture);
	    
		this.tutorialTexture = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.tutorialTexture, this, "gfx/tutorial_"+LANGUAGE_CODE+".png", 0,0);
		
		// Fixed pixel rectangles from the tutorial sheet: the balloon background, the arrow, and
		// two 211 by 78 buttons stacked at y 1 and 83.
		this.baloonBkgTextureRegion = TextureRegionFactory.extractFromTexture(this.tutorialTexture, 1, 1, 602, 237, false);
		this.bigArrowTextureRegion = TextureRegionFactory.extractFromTexture(this.tutorialTexture, 605, 166, 84, 84, false);
		this.btnContinueTextureRegion = TextureRegionFactory.extractFromTexture(this.tutorialTexture, 605, 1, 211, 78, false);
		this.btnPlayNowTextureRegion = TextureRegionFactory.extractFromTexture(this.tutorialTexture, 605, 83, 211, 78, false);

	    this.mEngine.getTextureManager().loadTexture(this.tutorialTexture);
		
	    // The felt repeats to fill the camera size, so CAMERA_WIDTH and CAMERA_HEIGHT must already
	    // be set.
	    this.bkgTexture = new RepeatingSpriteBackground(this.CAMERA_WIDTH, this.CAMERA_HEIGHT, 
		    	mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.png"));

    	mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    // Font sizes scale with the cardScale set in onLoadEngine. With cardScale 1.44 this font
	    // is 40 pixels and the balloon font below is 32 * 1.44 = 46 after truncation.
	    mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int)(28*cardScale), true, Color.WHITE);
	    this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
	    this.mEngine.getFontManager().loadFont(this.mFont);
	    
    	mBaloonFontTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    mBaloonFont = FontFactory.create(this.mBaloonFontTexture, Typeface.DEFAULT_BOLD, (int)(32*cardScale), true, Color.DKGRAY);
	    this.mEngine.getTextureManager().loadTexture(this.mBaloonFontTexture);
	    this.mEngine.getFontManager().loadFont(this.mBaloonFont);
		
		
		// Button sheet of 56-pixel icons. configureScreenButtons cuts them at x 0, 112 and 224;
		// the sort button also switches to x 56.
		buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0,0);
		this.mEngine.getTextureManager().loadTexture(buttonsTextureAtlas);
    }
    
    @Override
    public Scene onLoadScene() {
        mScene = new Scene();
        // With binding on, a touch stays routed to the area where it went down, so the stock
        // handler still gets ACTION_MOVE after the finger leaves. Front-to-back traversal lets the
        // topmost areas answer first.
        mScene.setTouchAreaBindingEnabled(true);
        mScene.setOnAreaTouchTraversalFrontToBack();
        return mScene;
    }
    
    @Override
    public void onLoadComplete() {
    	
    	// Layering: the repeating felt is the scene background, the gradient sprite sits above it,
    	// and mLayer above that holds the card sprites given to CardSpriteManager.
    	mScene.setBackground(bkgTexture);
    	
		Sprite bkg = new Sprite(0,0,mMenuBackgroundTextureRegion){
			@Override
			protected void onInitDraw(GL10 pGL){
				super.onInitDraw(pGL);
				// Dithering reduces colour banding on the stretched gradient.
				GLHelper.enableDither(pGL);
			}
		};
		bkg.setWidth(CAMERA_WIDTH);
		bkg.setHeight(CAMERA_HEIGHT);
		mScene.attachChild(bkg);
    	
		mLayer = new Entity();
	
	    mScene.attachChild(mLayer);
	
	    // 108 slots fit the 52 faces twice plus four jokers, which is exactly what createCards
	    // adds.
	    deck = new Deck(108);
	    deckOriginal = new Deck(108);
	
	    AnimationSpeed.setDuration(AnimationSpeed.SLOW);
	    
	    
	    // These MeldsOnTable settings are static, so they apply to every meld area, and they are
	    // set before the areas below are created. WILD_RANKS gets rank 7, the first entry of
	    // rankOrder, and rank -1, which createCards gives the jokers.
	    MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
	    MeldsOnTable.RULES = 3;
	    MeldsOnTable.SORT_TYPE = 9;
	    MeldsOnTable.WILD_RANKS.add(7);
	    MeldsOnTable.WILD_RANKS.add(-1);
	    MeldsOnTable.DIRECTION = 1;
	    MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
	    MeldsOnTable.HIGHLIGHT_COLOR_500 = 5;
	    MeldsOnTable.HIGHLIGHT_COLOR_1000 = 6;
	    MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
	    MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;	
	    
	    // The player meld area takes the band below the stock row, built from the static layout
	    // fields computed in onLoadEngine.
	    playerMelds = new MeldsOnTable(
	    PLAYER_MELDS_AREA_X,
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
	
	    // A touch on the table area drives the meld step through onTouchMeldsTable. Touches on
	    // individual melds run empty handlers.
	    playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
			@Override
			public void onSelect() {
				onTouchMeldsTable();
			}
		}, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite meld) {
			}
			@Override
			public void onMeldCompressed() {
			}
		});
	    mScene.registerTouchArea(playerMelds.touchArea);
	    playerMelds.enableTouchMelds();
	    playerMelds.enableTouchTable();
	    
	    playerMelds.createFrame(0.99f);
	    playerMelds.showFrame(false);
	    // The frames are inserted at child index 0, so they are drawn before the other scene
	    // children.
	    mScene.attachChild(playerMelds.frame,0);
	
	    rivalMelds = new MeldsOnTable(
		    RIVAL_MELDS_AREA_X,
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
		
		    // The rival area gets no area callback and an empty meld callback, so touching it
		    // never calls into the tutorial flow.
		    rivalMelds.setOnTouchCallBack(null, null);
		
		    mScene.registerTouchArea(rivalMelds.touchArea);
		
		    rivalMelds.createFrame(0.99f);
		    rivalMelds.showFrame(false);
		    rivalMelds.meldCallBack = new IMeldSelectCallBack(){

				@Override
				public void onSelect(MeldSprite meld) {
				}

				@Override
				public void onMeldCompressed() {
				}
		    };
		    mScene.attachChild(rivalMelds.frame,0);
		
		    // The back designs sit in the second row (y = 122) of the third atlas, columns 0 and
		    // 1, below the last faces and the jokers in row 0.
		    cardBackTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 0, 122, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		    cardBackTexture2 = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 85, 122, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		
		    CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
		    
		    // Pools of 48 face-down sprites per back design are created up front.
		    CardSpriteManager.createBackCardsPool(cardBackTexture, 48);
		    CardSpriteManager.createBackCardsPool2(cardBackTexture2, 48);
		    
		    // These handlers move card sprites and fire animation callbacks each frame, so they
		    // are registered before any animate or move call.
		    mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		    
		    cardsAnimation = new CardsAnimation(deck);
		    
		    mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
		    mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);
		    
		    CardSpriteManager.addEntity(playerMelds.touchArea);
	
		    // Fills deck and the card-to-sprite map. It must run before configureDeckForTutorial
		    // picks cards out of deck.
		    createCards();
		
		    // The discard pile is a piled, horizontal meld. Its fixed touch area is DISCARD_W
		    // wide, covering the space right of the stock up to the right margin.
		    discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R,
		    		new IMeldSelectCallBack() {
				        @Override
				        public void onSelect(MeldSprite meld) {
				        	onTouchDiscardPile();
				        }
						@Override
						public void onMeldCompressed() {
						}
		    });
		
		    discardPile.setType(MeldSprite.TYPE_PILED);
		    discardPile.setDirection(MeldSprite.DIR_HORIZONTAL);
		    discardPile.meld.sortBy(0);
			discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		    discardPile.setMaxWidth(DISCARD_W);
		
		    CardSpriteManager.addEntity(discardPile.touchArea);
		    mScene.attachChild(discardPile.frame,0);
		    discardPile.showFrame(false);
		    mScene.registerTouchArea(discardPile.touchArea);

		    // An invisible rectangle over the stock that handles press, drag-off and release. The
		    // top stock card is tinted while the finger is inside, and onTouchStock runs only on a
		    // release while still selected. The handler always returns true, so touches here are
		    // consumed even when disabled.
		    stockTouchArea = new Rectangle(STOCK_X,STOCK_Y,cardWidth,cardHeight){
						@Override
						public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
							if(isStockTouchEnabled){
								try{
								    switch(pSceneTouchEvent.getAction()){
								    	case TouchEvent.ACTION_DOWN:
												// Tinting is skipped on an empty stock, so
												// deck.getTop() is never looked up then.
												if(deck.numCards > 0){
													CardSpriteManager.get(deck.getTop()).setColor(0.83f,0.75f,0.43f);
												}
												isStockTouchedDown = true;
												isStockSelected = true;
								    		break;
								    	case TouchEvent.ACTION_UP:
								    		if(isStockSelected){
												if(deck.numCards > 0){
													CardSpriteManager.get(deck.getTop()).setColor(1f,1f,1f);
												}
								    			isStockSelected = false;
								    			onTouchStock();
								    		}
								    		isStockTouchedDown = false;
								    		break;
								    	case TouchEvent.ACTION_CANCEL:
												if(deck.numCards > 0){
													CardSpriteManager.get(deck.getTop()).setColor(1f,1f,1f);
												}
								    			isStockSelected = false;
												isStockTouchedDown = false;
								    		break;
								    	case TouchEvent.ACTION_MOVE:
								    		// Moves keep arriving after the finger leaves, so the
								    		// local coordinates are checked against the rectangle.
								    		// Leaving deselects and untints the card; coming back
								    		// selects it again.
								    		if(isStockTouchedDown){
										    	if(pTouchAreaLocalX < this.getWidth() && pTouchAreaLocalX > 0 && pTouchAreaLocalY < this.getHeight() && pTouchAreaLocalY > 0){
										    		if(!isStockSelected){
														if(deck.numCards > 0){
															CardSpriteManager.get(deck.getTop()).setColor(0.83f,0.75f,0.43f);
														}
										    			isStockSelected = true;
										    		}
										    	}else{
													if(isStockSelected){
														if(deck.numCards > 0){
															CardSpriteManager.get(deck.getTop()).setColor(1f,1f,1f);
														}
										    			isStockSelected = false;
													}
										    	}
								    		}
								    		break;
								    	default:
								    		break;
								    }
								}catch(Exception e){
									e.printStackTrace();
								}
							}else{
								if(isStockSelected){
									if(deck.numCards > 0){
										CardSpriteManager.get(deck.getTop()).setColor(1f,1f,1f);
									}
							    	isStockSelected = false;
							    	isStockTouchedDown = false;
								}
							}
					    	return true;
						}
		    };
		    
		    // Kept invisible, since it serves only as a touch area. It rotates about its top-left
		    // corner to match the card placed at STOCK_X, STOCK_Y.
		    stockTouchArea.setVisible(false);
		    stockTouchArea.setRotationCenter(0f, 0f);
		    mScene.attachChild(stockTouchArea);
		    mScene.registerTouchArea(stockTouchArea);
		    
		    deckOriginal.copyFrom(deck);
		    
		    deckOriginal.riffle();
		
		    // Centered across the screen and vertically within the discard row's card height. It
		    // stays hidden until dealCards.
		    discardLegend = new Text(0,0,mFont,getResources().getString(R.string.dialog_discard_pile));
		    discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    discardLegend.setAlpha(0.7f);
		    discardLegend.setVisible(false);
		    discardLegend.setRotationCenter(0f,0f);
		    discardLegend.setPosition((CAMERA_WIDTH-discardLegend.getWidth())*.5f,
		    		DISCARD_Y + (cardHeight-discardLegend.getHeight())*.5f);
		
		    CardSpriteManager.addEntity(discardLegend);
		    
		    this.createMeldAreasLegends();
		
		    MeldHighlightManager.setTextFont(mFont);
		    
		    
		    // keyDown and keyNone are cut from the key-action strip, scaled by cardScale about
		    // their top-left corner, and passed to the human hand.
		    TextureRegion trTmp = TextureRegionFactory.extractFromTexture(this.keyTexture, 210, 0, 75, 64, false);
		    keyDown = new Sprite(0f,0f,trTmp);
		    keyDown.setRotationCenter(0f, 0f);
		    keyDown.setScaleCenter(0f, 0f);
		    keyDown.setScale(cardScale);
		    
		    trTmp = TextureRegionFactory.extractFromTexture(this.keyTexture, 0, 0, 210, 66, false);
		    keyNone = new Sprite(0f,0f,trTmp);
		    keyNone.setRotationCenter(0f, 0f);
		    keyNone.setScaleCenter(0f, 0f);
		    keyNone.setScale(cardScale);
		    
		    // One 19 by 19 pot-icon region is shared by a new icon sprite for every seat.
		    trTmp = TextureRegionFactory.extractFromTexture(this.keyTexture, 290, 0, 19, 19, false);
		    playersProfiles = new SparseArray<GamePlayerProfile>();
		    Sprite auxIcon = null;
	        // Seat 0 is the human hand: it registers its touch shape and gets
	        // createHumanPlayerProfile. Seats 1 to 3 are AI hands with bot profiles. Profiles are
	        // keyed by seat.
	        for(int i=0;i<MAX_PLAYERS;i++){
	        	auxIcon = new Sprite(0f,0f,trTmp);	        	
				if(i == PLAYER_POS){
					// Scales the icon to a seventh of the card height. With a 175.68-pixel card
					// that is 25.1 / 19, about 1.32.
					auxIcon.setScale((cardHeight / 7) / auxIcon.getWidth());
					this.humanPlayerHand = new PlayerHandTutorial(DIST_PLAYER_ALIGN[i],
							CAMERA_WIDTH, 
							CAMERA_HEIGHT,
							cardWidth,
							cardHeight,
			            	this.mEngine,
			            	keyDown,
			            	keyNone);
					players[i] = this.humanPlayerHand;
					
					mScene.registerTouchArea(players[i].getTouchShape());
					
					playersProfiles.put(i, createHumanPlayerProfile());
				}
				else{
					players[i] = new AIHand(DIST_PLAYER_ALIGN[i],
							cardHeight / 7, 
							(CAMERA_WIDTH*0.65f + AIHand.BACKGROUND_BORDER*2),
							CAMERA_WIDTH, 
							CAMERA_HEIGHT, 
							cardWidth,
							cardHeight);
					
					playersProfiles.put(i, createSPBot(i));
				}
				
				players[i].setIcon(auxIcon);
	        	
				players[i].setupTimeOut();

			}
	        
	        // Selection and expansion stay off until a selection step turns them on, so early taps
	        // on the hand do nothing.
	        this.humanPlayerHand.setSelectedEnable(false);
	        this.humanPlayerHand.setExpandEnabled(false);
	        
		    // Order matters: the buttons must exist before updateButtons lays them out, and the
		    // black screen must exist before the welcome step shows it.
		    this.configureScreenButtons();
		    this.setupBlackScreen();
		    this.configurePlayerAreaTouch();
		    this.screenButtonsPositionManager.updateButtons();
		    showWellcomeToTutorial();
	}

	private void createMeldAreasLegends(){
		// Both legends are centered in their meld areas at 0.7 alpha and stay hidden until
		// dealCards. Later steps set alpha 1 to highlight an area and 0.5 to release it.
		this.playerMeldLegend = new Text(0,0,mFont,getString(R.string.text_view_play_area_tutorial),HorizontalAlign.CENTER);
		this.playerMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.playerMeldLegend.setAlpha(0.7f);
		this.playerMeldLegend.setVisible(false);
		this.playerMeldLegend.setRotationCenter(0f,0f);
		this.playerMeldLegend.setPosition((CAMERA_WIDTH-this.playerMeldLegend.getWidth())*.5f,
				PLAYER_MELDS_AREA_Y+PLAYER_MELDS_AREA_HEIGHT*0.5f-this.playerMeldLegend.getHeight()*.5f);
		CardSpriteManager.addEntity(this.playerMeldLegend);
		
		this.rivalMeldLegend = new Text(0,0,mFont,getString(R.string.text_view_rival_play_area_tutorial),HorizontalAlign.CENTER);
		this.rivalMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.rivalMeldLegend.setAlpha(0.7f);
		this.rivalMeldLegend.setVisible(false);
		this.rivalMeldLegend.setRotationCenter(0f,0f);
		this.rivalMeldLegend.setPosition((CAMERA_WIDTH-this.rivalMeldLegend.getWidth())*.5f,
				RIVAL_MELDS_AREA_Y+RIVAL_MELDS_AREA_HEIGHT*0.5f-this.rivalMeldLegend.getHeight()*.5f);
		CardSpriteManager.addEntity(this.rivalMeldLegend);
	}
	
	private void setupScreenDimensions(){
		Display display = getWindowManager().getDefaultDisplay();
	    // getWidth and getHeight follow the current orientation, so a landscape pair is swapped to
	    // keep the width as the shorter side, matching the portrait engine.
	    CAMERA_WIDTH = display.getWidth();
	    CAMERA_HEIGHT = display.getHeight();
	    
	    display.getRotation();
	    if(CAMERA_WIDTH > CAMERA_HEIGHT){
	    	int widthTmp = CAMERA_WIDTH;
	    	CAMERA_WIDTH = CAMERA_HEIGHT;
	    	CAMERA_HEIGHT = widthTmp;
	    }	    
	    
	    float desiredCardWidth = CAMERA_WIDTH*CARD_REL_DIM;
	    
		// When xdpi reads below 120, the generalized densityDpi is used instead of the measured
		// horizontal density.
		float dpi = (getResources().getDisplayMetrics().xdpi < 120) ? getResources().getDisplayMetrics().densityDpi : getResources().getDisplayMetrics().xdpi;
	    
	    // 1.5 cm expressed in inches, times the screen density
	    float maxSize = (float)(dpi*0.5905511811023622);
	    
		// The card width is capped at maxSize unless the preference removes the cap or the
		// proportional width already fits. For example, a 720-pixel width wants 122.4 pixels; at
		// 320 dpi maxSize is about 189, so cardScale = 122.4 / 85 = 1.44 and cards are 122.4 by
		// 175.68.
		cardScale = maxSize/CARD_TEXTURE_WIDTH;
		if(PreferenceInterface.getRemoveScaleTablet(getApplicationContext()) || desiredCardWidth <= maxSize){
			cardScale = desiredCardWidth/CARD_TEXTURE_WIDTH;
		}
		
		cardWidth = CARD_TEXTURE_WIDTH*cardScale;
		cardHalfWidth = cardWidth/2f;
		cardHeight = CARD_TEXTURE_HEIGHT*cardScale;
		cardHalfHeight = cardHeight/2f;
		
	}
    
	private void updateScreenConstants(){
		// Hand anchors by seat: seat 0 centered on the bottom edge, seat 1 on the left edge
		// rotated 90, seat 2 on the top edge rotated 180, and seat 3 just past the right edge
		// rotated -90. The align codes go to the hand constructors.
		DIST_PLAYER_X[0] = (int)(CAMERA_WIDTH/2-cardWidth/2f);
		DIST_PLAYER_X[1] = 0;
		DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
		DIST_PLAYER_X[3] = CAMERA_WIDTH+5;
		
		DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
		DIST_PLAYER_Y[1] = (int)(CAMERA_WIDTH/2+cardWidth/2f);
		DIST_PLAYER_Y[2] = 0;
		DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];
		
		DIST_PLAYER_R[0] = 0;
		DIST_PLAYER_R[1] = 90;
		DIST_PLAYER_R[2] = 180;
		DIST_PLAYER_R[3] = -90;
		
		DIST_PLAYER_ALIGN[0] = 4;
		DIST_PLAYER_ALIGN[1] = 1;
		DIST_PLAYER_ALIGN[2] = 2;
		DIST_PLAYER_ALIGN[3] = 3;
		
		// The integer division happens before the float cast, so an odd width loses half a pixel
		// here.
		SHUFFLE_X = (((float)(CAMERA_WIDTH/2))-(cardHalfHeight));
		SHUFFLE_Y = ((float)(CAMERA_HEIGHT/2))+(cardHalfWidth);
		SHUFFLE_R = -90f;
		
		// Worked with a 720 by 1280 screen and 122.4 by 175.68 cards: STOCK_X = 175.68 / 7 + 5 =
		// 30.1 and STOCK_Y = (1280 - 175.68) / 2 - 87.84 + 5 = 469.3.
		STOCK_X = 0+(cardHeight/7f)+5;
		STOCK_Y = (((float)CAMERA_HEIGHT-cardHeight)/2f)-(cardHalfHeight)+5;
		STOCK_R = 0;

		POT_X[0] = -((cardWidth/6f)*5f);
		POT_Y[0] = 0f;
		POT_R[0] = 0;
		
		POT_X[1] = -((cardWidth/5f)*4f)-(cardHeight-cardWidth);
		POT_Y[1] = (cardHeight)-((cardHeight-cardWidth)/2f);
		POT_R[1] = -90f;
		
        
        // The discard pile starts 5 pixels right of the stock and keeps a STOCK_X margin on the
        // right. In the example, DISCARD_X = 157.5 and DISCARD_W = 720 - 157.5 - 30.1 = 532.4.
        DISCARD_X = STOCK_X+cardWidth+5;
        DISCARD_Y = STOCK_Y;
        DISCARD_R = STOCK_R;
        DISCARD_W = CAMERA_WIDTH-DISCARD_X-STOCK_X;
        
        // The arrow anchors are centered over the stock and discard cards using a 44-pixel arrow
        // scaled by cardScale, and the _END values sit half a scaled arrow lower.
        ARROW_STOCK_X = (STOCK_X+(cardHalfWidth) - (44 * cardScale * 0.5f));
        ARROW_STOCK_Y = (STOCK_Y - (44 * cardScale * 0.5f)*2f);
        ARROW_STOCK_Y_END = ARROW_STOCK_Y + (44 * cardScale * 0.5f);
        ARROW_STOCK_R = STOCK_R;
        
        ARROW_DISCARD_X = (DISCARD_X+(cardHalfWidth) - (44 * cardScale * 0.5f));
        ARROW_DISCARD_Y = (DISCARD_Y - (44 * cardScale * 0.5f)*2f);
        ARROW_DISCARD_Y_END = ARROW_DISCARD_Y + (44 * cardScale * 0.5f);
        ARROW_DISCARD_R = DISCARD_R;
        
 
        // The player meld area spans the full width, from 5 pixels below the stock row down to a
        // card height plus 10 pixels above the bottom. In the example Y = 650 and height = 1280 -
        // 175.68 - 650 - 10 = 444.3.
        PLAYER_MELDS_AREA_X = 0f;
        PLAYER_MELDS_AREA_Y = DISCARD_Y + cardHeight + 5f;
        PLAYER_MELDS_AREA_WIDTH  = CAMERA_WIDTH;
        PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - cardHeight - PLAYER_MELDS_AREA_Y - 10f;
        PLAYER_MELDS_AREA_ROT = 0;

        PLAYER_MELDS_AREA_MARGIN_X = (cardHeight/7f)+5;
        PLAYER_MELDS_AREA_MARGIN_Y = 0;
        PLAYER_MELDS_AREA_MARGIN_END_X = 0;
        PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

        
        // The rival meld area runs from the top strip down to 5 pixels above the stock: in the
        // example Y = 30.1 and height = 469.3 - 5 - 30.1 = 434.2. Its end margin keeps 26.6 + 40.8
        // + 5 = 72.4 pixels clear on the right.
        RIVAL_MELDS_AREA_X = 0;
        RIVAL_MELDS_AREA_Y = (cardHeight/7f)+5;
        RIVAL_MELDS_AREA_WIDTH  = CAMERA_WIDTH;
        RIVAL_MELDS_AREA_HEIGHT = STOCK_Y - 5f - RIVAL_MELDS_AREA_Y;
        RIVAL_MELDS_AREA_ROT = 0;
        
        RIVAL_MELDS_AREA_MARGIN_X = (cardHeight/7f)+5;
        RIVAL_MELDS_AREA_MARGIN_Y = 0;
        RIVAL_MELDS_AREA_MARGIN_END_X = ((cardHeight-cardWidth)/2f) + (cardWidth/3f) + 5f;
        RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
        
	}
	
	private void createCards(){
        
		TextureRegion s;
		// Each face index 0..51 becomes two Card objects, told apart by the last constructor
		// argument 0 or 1, with separate sprites sharing one region. For example, i = 25 gives
		// atlas 1, posX = (25 % 6) * 85 = 85, posY = 4 * 122 - 488 = 0, suit index 1 and rank
		// index 12.
		for(int i=0; i<52; i++){

			// 24 cards per atlas, laid out 6 per row
    		int indexTexture = i/24;
			int posX = (i%6)*CARD_TEXTURE_WIDTH;
			// Subtracting four rows for each earlier atlas turns the global row into a row within
			// the current atlas. Four rows of 122 pixels (488) fit the 512-pixel atlas.
			int posY = i/6*CARD_TEXTURE_HEIGHT - indexTexture*(4 * CARD_TEXTURE_HEIGHT);

    		int iSuit = (i/13);
    		int iRank = (i%13);
			
			s = TextureRegionFactory.extractFromTexture(this.cardTexture[indexTexture], posX, posY, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
			final Card card = new Card(suitOrder[iSuit],rankOrder[iRank],pointsOrder[iRank],valueOrder[iRank],0);
			final String cardString = card.toString();
			// The sprite reports its card's text, captured when the sprite is made, as its
			// toString.
			final Sprite cardS = new Sprite(0,0,s){
				@Override
				protected void onInitDraw(GL10 pGL){
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString(){
					return cardString;
				}
			};
			
			final Card card2 = new Card(suitOrder[iSuit],rankOrder[iRank],pointsOrder[iRank],valueOrder[iRank],1);
			final String cardString2 = card2.toString();
			final Sprite cardS2= new Sprite(0,0,s){
				@Override
				protected void onInitDraw(GL10 pGL){
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString(){
					return cardString2;
				}
			};
			
			// Each card is both stacked into deck and mapped to its sprite, which later steps look
			// up through CardSpriteManager.get and setTop.
			deck.addTop(card);
			deck.addTop(card2);
			
			CardSpriteManager.add(card, cardS);
			CardSpriteManager.add(card2, cardS2);
		}

		// Jokers
		int indexTexture = 2;
		int posX = (4)*CARD_TEXTURE_WIDTH;
		int posY = 0;
		s = TextureRegionFactory.extractFromTexture(this.cardTexture[indexTexture], posX, posY, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		final Card card = new Card(5,-1,0,valueOrder[0],0);
		// Joker sprites return fixed labels instead of card.toString().
		final String cardString = "Z1(0)";
		final Sprite cardS = new Sprite(0,0,s){
			@Override
			protected void onInitDraw(GL10 pGL){
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString(){
				return cardString;
			}
		};
		final Card card2 = new Card(5,-1,0,valueOrder[0],1);
		final String cardString2 = "Z1(1)";
		final Sprite cardS2= new Sprite(0,0,s){
			@Override
			protected void onInitDraw(GL10 pGL){
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString(){
				return cardString2;
			}
		};
		deck.addTop(card);
		deck.addTop(card2);
		CardSpriteManager.add(card, cardS);
		CardSpriteManager.add(card2, cardS2);
		
		indexTexture = 2;
		posX = (5)*CARD_TEXTURE_WIDTH;
		posY = 0;
		s = TextureRegionFactory.extractFromTexture(this.cardTexture[indexTexture], posX, posY, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		final Card card3 = new Card(6,-1,0,valueOrder[0],0);
		final String cardString3 = "Z2(0)";
		final Sprite cardS3 = new Sprite(0,0,s){
			@Override
			protected void onInitDraw(GL10 pGL){
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString(){
				return cardString3;
			}
		};
		final Card card4 = new Card(6,-1,0,valueOrder[0],1);
		final String cardString4 = "Z2(1)";
		final Sprite cardS4= new Sprite(0,0,s){
			@Override
			protected void onInitDraw(GL10 pGL){
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString(){
				return cardString4;
			}
		};
		deck.addTop(card3);
		deck.addTop(card4);
		CardSpriteManager.add(card3, cardS3);
		CardSpriteManager.add(card4, cardS4);
		
	}
	
    private void configureScreenButtons() {
        // The manager's origin is set first through updateScreenButtonsPosition. onLoadComplete
        // calls updateButtons once all three buttons are added.
        this.screenButtonsPositionManager = new ButtonPositionManager(mScene,cardScale);
        
        this.updateScreenButtonsPosition();
        
        TextureRegion s = TextureRegionFactory.extractFromTexture(this.buttonsTextureAtlas, 224, 0, 56, 56, false);
        // Settings and undo start disabled, and nothing here enables them; their callbacks only
        // play the menu sound.
        ButtonSprite settingsButton = new ButtonSprite(s, new IButtonCallBack(){
			@Override
			public void onClick() {
		    	// The settings sound is posted to the UI thread, while the other buttons play
		    	// theirs on the calling thread.
		    	TrancaTutorial.this.runOnUiThread(
		    		new Runnable() {
		    			@Override
		    			public void run() {
		    				GameSoundsManager.INSTANCE.playMenu();
		    			}
			        }
		    	);
			}
        });
        settingsButton.enable(false);
        this.screenButtonsPositionManager.addButton(settingsButton);
        
        s = TextureRegionFactory.extractFromTexture(this.buttonsTextureAtlas, 112, 0, 56, 56, false);
        undoButton = new ButtonSprite(s, new IButtonCallBack(){
			@Override
			public void onClick() {
				GameSoundsManager.INSTANCE.playMenu();
			}
        });
        undoButton.enable(false);
        this.screenButtonsPositionManager.addButton(undoButton);
        
        s = TextureRegionFactory.extractFromTexture(this.buttonsTextureAtlas, 0, 0, 56, 56, false);
        // Toggles the sort. When sortType is 1 it sorts by 9 and shows the icon at x 0; otherwise
        // it sorts by 1 and shows the icon at x 56. It also reveals the continue button that
        // showOrderCardsTutorial hid, which is how that step moves on.
        orderCardsButton = new ButtonSprite(s, new IButtonCallBack(){
			@Override
			public void onClick() {
				if (baloonButton != null) {
		        	baloonButton.setVisible(true);
		        	baloonButton.enable(true);
				}
				
				if(humanPlayerHand.sortType == 1){
					humanPlayerHand.sortBy(9);
					orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
				}else{
					humanPlayerHand.sortBy(1);
					orderCardsButton.getTextureRegion().setTexturePosition(56, 0);
				}
				// Hand positions are recomputed before the cards are animated to them.
				humanPlayerHand.update();
				cardsAnimation.animate(humanPlayerHand.cards, true, null);
				
				GameSoundsManager.INSTANCE.playMenu();
			}
        });
        // Stays disabled until showOrderCardsTutorial enables it.
        orderCardsButton.enable(false);
        this.screenButtonsPositionManager.addButton(this.orderCardsButton);
    }
    
    private void updateScreenButtonsPosition(){
    	// Anchors the button bar 70 scaled pixels in from the right and 10 down from the top. With
    	// cardScale 1.44 that is x = 720 - 100.8 = 619.2 and y = 14.4.
    	BUTTONS_SCREEN_X = CAMERA_WIDTH - (70f*cardScale);
        BUTTONS_SCREEN_Y =  (10f*cardScale);
        BUTTONS_SCREEN_R = 0f;
        
        
        this.screenButtonsPositionManager.setPosition(
    		BUTTONS_SCREEN_X,
    		BUTTONS_SCREEN_Y,
    		BUTTONS_SCREEN_R);
    }

	private GamePlayerProfile createHumanPlayerProfile(){
		GamePlayerProfile profile = new GamePlayerProfile();
		profile.setBot(false);

		// In single mode the profile is built locally with id "0" and a localized name. Otherwise
		// id, name and avatar are copied from the shared PlayerProfile.
		if(TrancaGameManager.gameMode == TrancaGameManager.MODE_SINGLE){

			profile.setId("0");
			profile.setUsername(getString(R.string.dialog_player));
			profile.setAvatar("https://static.example/images/avatar/avatar_nophoto.png");
		
		}else{
			profile.setId(PlayerProfile.INSTANCE.getId());
			profile.setUsername(PlayerProfile.INSTANCE.getUsername());
			profile.setAvatar(PlayerProfile.INSTANCE.getAvatar());
		}

		return profile;
	}

	private GamePlayerProfile createSPBot(int playerPos){
		
		GamePlayerProfile profile = new GamePlayerProfile();

		// The username follows AI types 1 to 3, and any other type leaves it unset. The id is the
		// seat number as text.
		switch(AIManager.type){
    		case 1:
    			profile.setUsername(getString(R.string.robot_easy));
    			break;
    		case 2:
    			profile.setUsername(getString(R.string.robot_normal));
    			break;
    		case 3:
    			profile.setUsername(getString(R.string.robot_hard));
    			break;
		}

		profile.setId(playerPos + "");
		profile.setBot(true);
		
		profile.setAvatar(getRandomBotAvatar());
		
		return profile;
	}

	private String getRandomBotAvatar(){
		// nextInt(4) yields 0 to 3, and the default branch covers 3, so each of the four avatars
		// is equally likely.
		switch (random.nextInt(4)) {
			case 0:
				return "https://static.example/images/avatar/bot1.png";
				
			case 1:
				return "https://static.example/images/avatar/bot2.png";
				
			case 2:
				return "https://static.example/images/avatar/bot3.png";
				
			default:
				return "https://static.example/images/avatar/bot4.png";
		}
	}
    
    /**
     * Called from the welcome balloon. It fixes the deck contents, resets both meld areas, shows
     * the frames and legends, and animates every card to its place with all touches off. Only the
     * discard pile's animation carries a callback, and that callback starts showStockTutorial.
     */
    public void dealCards(){

        configureDeckForTutorial();
	    this.playerMelds.reset();
	    this.rivalMelds.reset();
	    for(int i=0;i<MAX_PLAYERS;i++){
	    	players[i].showBackground(true);
		}
	    this.playerMelds.showFrame(true);
	    this.rivalMelds.showFrame(true);
	    this.discardPile.showFrame(true);
	    this.discardLegend.setVisible(true);
	    this.playerMeldLegend.setVisible(true);
	    this.rivalMeldLegend.setVisible(true);
	    
	    CardSpriteManager.resetLowLevel();
	    
		try{
		    CardSpriteManager.hideAll();
		    if(this.potBottomBackCard!= null){
			    cardsAnimation.move(this.potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
		    }
		    if(this.potTopBackCard!= null){
			    cardsAnimation.move(this.potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
			    // The rotated top pot card is raised so it draws over the bottom one.
			    CardSpriteManager.setTop(this.potTopBackCard);
		    }
		    // Hands animate from seat 3 down to the human seat 0.
		    for(int i = 3;i>=0;i--){
	    		players[i].update();
	    		cardsAnimation.animate(players[i], true, null);
		    }
		    // The pile's origin is reset to the layout values before update computes the card
		    // positions.
		    discardPile.startX = DISCARD_X;
		    discardPile.startY = DISCARD_Y;
		    discardPile.rotation = DISCARD_R;
		    discardPile.update();
		    cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);
	    	// Every touch input is off during the deal; later steps turn on only the one they wait
	    	// for.
	    	enableTouchDiscardPile(false);
	    	enableTouchMelds(false);
			enableTouchStock(false);
			this.canDrawFromStock = false;

			cardsAnimation.animate(discardPile, false,true,
					new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							showStockTutorial();
						}
					});
	    
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }
    
    /**
     * Builds a fixed deal. Rank 8 suit 1 starts the discard pile, eleven chosen cards go to the
     * human hand, the next two top cards become the pots, each AI seat takes 11 from the bottom,
     * and the set-aside card goes back on top. It is removed before the pots are taken, so the
     * pots never take it.
     */
    private void configureDeckForTutorial(){
    	Card injected = this.deck.getOfSameRankAndSuit(8, 1);
		this.deck.remove(injected);
		this.discardPile.add(injected);

		// Set aside so it ends up on top of the stock for the player to draw
		Card stockTopCard = this.deck.getOfSameRankAndSuit(11, 4);
		this.deck.remove(stockTopCard);
		
		// The suit-4 cards of ranks 9, 10, 12 and 13 also go into enabledPlayerCards. Together
		// with the drawn stock card, they are the cards the meld step accepts.
		injected = this.deck.getOfSameRankAndSuit(9, 4);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		this.enabledPlayerCards.addBottom(injected);
		injected = this.deck.getOfSameRankAndSuit(10, 4);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		enabledPlayerCards.addBottom(injected);
		injected = this.deck.getOfSameRankAndSuit(12, 4);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		enabledPlayerCards.addBottom(injected);
		injected = this.deck.getOfSameRankAndSuit(13, 4);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		enabledPlayerCards.addBottom(injected);
		// The next six cards join the hand but neither enabled set. Rank 11 suit 2 after them is
		// the only card the discard step accepts.
		injected = this.deck.getOfSameRankAndSuit(11, 1);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
			injected = this.deck.getOfSameRankAndSuit(15, 4);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		injected = this.deck.getOfSameRankAndSuit(16, 1);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		injected = this.deck.getOfSameRankAndSuit(15, 1);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		injected = this.deck.getOfSameRankAndSuit(18, 1);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		injected = this.deck.getOfSameRankAndSuit(19, 1);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		injected = this.deck.getOfSameRankAndSuit(11, 2);
		this.deck.remove(injected);
		this.humanPlayerHand.add(injected);
		this.enabledDiscardCard.addBottom(injected);
		
	    potBottomBackCard = deck.removeTop();
	    potTopBackCard = deck.removeTop();
		
	    // Seats 1 to 3 take eleven cards each from the bottom; seat 0 is skipped because its hand
	    // was filled above.
	    for(int i=1;i<MAX_PLAYERS;i++){
		    players[i].add(deck.removeBottomDeck(11));
	    }
	    
	    // Put back last, so it is the card onTouchStock draws.
	    this.deck.addTop(stockTopCard);
    }

	private void bringStockToTop(){
		// Raises the top stock card's sprite so it shows above the black screen during the draw
		// step.
		CardSpriteManager.setTop(deck.getTop());
	}
	
	public void enableTouchStock(boolean b){
		// Only sets the flag the stock rectangle checks; a release draws only when
		// canDrawFromStock is also true.
		this.isStockTouchEnabled = b;
	}
	
	public void enableTouchDiscardPile(boolean b){
		this.discardPile.setTouchEnabled(b);
	}
	
	public void enableTouchMelds(boolean b){
		// Both meld areas are switched together.
		this.playerMelds.setTouchEnabled(b);
		this.rivalMelds.setTouchEnabled(b);
	}
	
	private void setupBlackScreen(){
		// Full-screen black at half alpha, hidden at first. It goes to CardSpriteManager so setTop
		// can lift it above the cards.
		blackScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT); 
		blackScreen.setColor(0, 0, 0, 0.5f);
		blackScreen.setVisible(false);
		CardSpriteManager.addEntity(blackScreen);
	}
	
	private void showBlackScreen(){
	    // Raised before it is shown so everything below is dimmed; callers then raise their step's
	    // targets above it.
	    CardSpriteManager.setTop(blackScreen);
		blackScreen.setVisible(true);
	}

	private void hideBlackScreen(){
		blackScreen.setVisible(false);
	}
	
	private void bringBlackScreenToTop(){
		if(blackScreen.isVisible()){
			CardSpriteManager.setTop(blackScreen);
		}
	}
	
	private void configurePlayerAreaTouch(){
		// Every card click in the human hand runs checkPlayerCardClicked, which decides whether
		// the selection completes a step.
		this.humanPlayerHand.setCardClickedCallBack(new IButtonCallBack() {
			public void onClick() {
				checkPlayerCardClicked();
			}
		});
	}
	
	private void onTouchMeldsTable(){
		
    	// Accepted only when the selection holds the enabled meld cards. Otherwise the area stays
    	// tinted and on top so the player can retry.
    	if(this.humanPlayerHand.getSelectedCards().hasCards(this.enabledPlayerCards)){
    		
    		removeArrows();
        	enableTouchMelds(false);
        	hideBlackScreen();
        	hideCurrenBaloon();
        	
			// The meld is built from the selection before removeSelectedCards empties it.
			this.playerMelds.createNewMeld(this.players[PLAYER_POS].getSelectedCards());
			
			// Lifts the hand restriction that showSelectCardsToMeldTutorial applied.
			this.humanPlayerHand.allowAll();
			
			this.players[PLAYER_POS].removeSelectedCards();
	    	this.players[PLAYER_POS].update();
	    	cardsAnimation.animate(this.players[PLAYER_POS], true, null);
	    	playerMelds.update();
	    	// The end of the meld animation starts showExplainFinishMeldTutorial.
	    	cardsAnimation.animate(playerMelds, true, 
				new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						showExplainFinishMeldTutorial();
					}
				});
	        enableTouchMelds(false);
	        // Dims the legend back to half alpha after showMeldTutorial showed it fully.
	        this.playerMeldLegend.setColor(1f, 1f, 1f, 0.5f);
        }else{
        	this.playerMelds.touchArea.setColor(1f, 1f, 1f, 0.5f);
        	this.playerMelds.touchArea.setVisible(true);
            CardSpriteManager.setTop(this.playerMelds.touchArea);
        }
    }
	
	private void onTouchDiscardPile(){

	    	// Arrows, overlay and balloon are cleared before the check, so a rejected drop leaves
	    	// only the tinted pile touch area on top.
	    	removeArrows();
	    	hideBlackScreen();
        	hideCurrenBaloon();
	    	
	        // meld.add decides acceptance. On success the selected cards leave the hand, and the
	        // pile animation's end starts showExplainFinishDiscardTutorial.
	        if(this.discardPile.meld.add(this.humanPlayerHand.getSelectedCards())){
	            this.players[PLAYER_POS].removeSelectedCards();
	        	this.players[PLAYER_POS].update();
	        	this.discardPile.update();
			cardsAnimation.animate(this.players[PLAYER_POS], false, null);
	        cardsAnimation.animate(this.discardPile, true,false,
					new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							showExplainFinishDiscardTutorial();
						}
					});
	        	enableTouchDiscardPile(false);
	        	this.discardLegend.setColor(1f, 1f, 1f, 0.5f);
	        }else{
	        	this.discardPile.touchArea.setColor(1f, 1f, 1f, 0.5f);
	        	this.discardPile.touchArea.setVisible(true);
	            CardSpriteManager.setTop(this.discardPile.touchArea);
	        }
	}
	
	private void onTouchStock(){
		if(canDrawFromStock){
    		
    		removeArrows();
        	hideBlackScreen();
        	hideCurrenBaloon();
    		
			// The touch and the flag are cleared before the card moves, so a second release during
			// the animation draws nothing.
			enableTouchStock(false);
			this.canDrawFromStock = false;
			cardsAnimation.updateStockSprites();
			
	    	// The drawn card joins enabledPlayerCards before removeTop takes it, which makes it
	    	// part of the required meld selection.
	    	enabledPlayerCards.addBottom(deck.getTop());
	        this.players[PLAYER_POS].add(deck.removeTop());
	        this.players[PLAYER_POS].update();
	    	cardsAnimation.animate(this.players[PLAYER_POS], true, 
						new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								showExplainMeldTutorial();
							}
						});
    	}
	}
	
	private void checkPlayerCardClicked(){
		// A click advances the script only when the selection holds the enabled set for the
		// current mode; otherwise the player keeps selecting.
		if(this.playerSelectMode==PLAYR_SELECT_MELD){
	    	if(this.humanPlayerHand.getSelectedCards().hasCards(this.enabledPlayerCards)){
	    		removeArrows();
	    		this.showMeldTutorial();
	        }
		}else if(this.playerSelectMode==PLAYR_SELECT_DISCARD){
 	       if(this.humanPlayerHand.getSelectedCards().hasCards(this.enabledDiscardCard)){
	    		removeArrows();
	    		this.showDiscardTutorial();
		   }
		}
	}
	
	private void showWellcomeToTutorial(){
		// The first step, called from onLoadComplete. Its continue button clears the overlay and
		// calls dealCards.
		showBlackScreen();
		createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC,
			getString(R.string.text_view_welcome_tutorial),
			this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					hideBlackScreen();
					hideCurrenBaloon();
				    dealCards();	
				}
			});
	}
	
	private void showStockTutorial(){
        // Reached when the deal animation ends. The balloon sits one and a half card heights below
        // the stock row's top, and the arrow points at the stock card.
        showBlackScreen();
        createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.STOCK_Y+cardHeight*1.5f,
        	getString(R.string.text_view_pot_tutorial),
        	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					showDiscardPileTutorial();
				}
			});
        this.addArrowAt(STOCK_X+(cardHalfWidth), STOCK_Y, 180f);
	}
	
	private void showDiscardPileTutorial(){
		// Keeps the overlay from the previous step and swaps only the balloon and the arrow, now
		// aimed at the discard pile.
		this.removeArrows();
		hideCurrenBaloon();
        createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.STOCK_Y+cardHeight*1.5f,
        	getString(R.string.text_view_discard_pile_tutorial),
        	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					showPotsTutorial();
				}
			});
        this.addArrowAt(DISCARD_X+(cardHalfWidth), DISCARD_Y, 180f);
	}
	
	private void showPotsTutorial(){
		this.removeArrows();
		hideCurrenBaloon();
        createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.STOCK_Y+cardHeight*1.5f,
        	getString(R.string.text_view_here_discard_pile_tutorial),
        	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					showExplainDrawFromStockTutorial();
				}
			});
        // The arrow is placed from the top pot card's sprite position as it stands now, offset to
        // match that card's -90 rotation.
        Sprite s = CardSpriteManager.get(this.potTopBackCard);
        this.addArrowAt(s.getX()+cardHeight, s.getY()-cardHalfWidth, -90);
	}
	
	private void showExplainDrawFromStockTutorial(){
		this.removeArrows();
        showBlackScreen();
		hideCurrenBaloon();
        // A text-only step placed before the stock becomes touchable.
        createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
        	getString(R.string.text_view_how_to_buy_tutorial),
        	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					showDrawFromStockTutorial();
				}
			});
    }
	
	private void showDrawFromStockTutorial(){
		this.removeArrows();
        showBlackScreen();
		hideCurrenBaloon();
		// There is no continue button here: the step ends only on a release over the stock, which
		// needs both enableTouchStock(true) and canDrawFromStock. The stock card is raised above
		// the overlay.
		this.bringStockToTop();
		this.enableTouchStock(true);
		this.canDrawFromStock = true;
		createBaloon(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
	       	getString(R.string.text_view_touch_pot_tutorial));
		this.addArrowAt(this.STOCK_X+cardWidth, this.STOCK_Y+cardHeight, -45f);
	}
	
	private void showExplainMeldTutorial(){
		this.removeArrows();
        showBlackScreen();
		hideCurrenBaloon();
        // Reached when the draw animation ends.
        createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
        	getString(R.string.text_view_how_to_meld_tutorial),
        	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					showSelectCardsToMeldTutorial();
				}
			});
    }

	private void showSelectCardsToMeldTutorial(){
		this.removeArrows();
		hideCurrenBaloon();

		// Sets the meld mode before enabling selection, raises every hand card above the overlay,
		// and limits selection to enabledPlayerCards; checkPlayerCardClicked advances from here.
		playerSelectMode = PLAYR_SELECT_MELD;

        showBlackScreen();
	    Deck d = this.humanPlayerHand.getCards();
	    d.startLoop();
	    while(d.next()){
	    	CardSpriteManager.setTop(d.card);
	    }
	    this.humanPlayerHand.setSelectedEnable(true);
	    this.humanPlayerHand.allowCards(this.enabledPlayerCards);
		createBaloon(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC,
	       	getString(R.string.text_view_select_cards_tutorial));
        this.addArrowAt(CAMERA_WIDTH*0.5f, CAMERA_HEIGHT-cardHeight, 180f);
    }

	private void showMeldTutorial(){
		this.removeArrows();
		hideCurrenBaloon();
    	// Tints the meld area and shows its legend fully above the overlay, turns selection off so
    	// the chosen cards stay selected, and enables meld touches for onTouchMeldsTable.
    	this.playerMelds.touchArea.setColor(1f, 1f, 1f, 0.5f);
    	this.playerMelds.touchArea.setVisible(true);
        CardSpriteManager.setTop(this.playerMelds.touchArea);
        this.playerMeldLegend.setColor(1f, 1f, 1f, 1f);
        CardSpriteManager.setTop(this.playerMeldLegend);
		hideCurrenBaloon();
		this.humanPlayerHand.setSelectedEnable(false);
		enableTouchMelds(true);
		createBaloon(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
	       	getString(R.string.text_view_meld_tutorial));
		this.addArrowAt(PLAYER_MELDS_AREA_X+PLAYER_MELDS_AREA_WIDTH*0.5f, PLAYER_MELDS_AREA_Y+PLAYER_MELDS_AREA_HEIGHT*0.4f, -140f);
	}
	
	private void showExplainFinishMeldTutorial(){
		this.removeArrows();
        showBlackScreen();
		hideCurrenBaloon();
	    // The legend stays fully opaque while this balloon is up; the continue button dims it
	    // again.
	    this.playerMeldLegend.setColor(1f, 1f, 1f, 1f);
        CardSpriteManager.setTop(this.playerMeldLegend);
		createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
	       	getString(R.string.text_view_how_to_meld_congrats_tutorial),
	       	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
			        playerMeldLegend.setColor(1f, 1f, 1f, 0.5f);
					showExplainRivalMeldAreaTutorial();
				}
			});
		this.addArrowAt(PLAYER_MELDS_AREA_X+PLAYER_MELDS_AREA_WIDTH*0.5f, PLAYER_MELDS_AREA_Y+PLAYER_MELDS_AREA_HEIGHT*0.4f, -140f);
	}
	
	private void showExplainRivalMeldAreaTutorial(){
		this.removeArrows();
		hideCurrenBaloon();
	    // Same pattern for the rival area: its legend is highlighted here and dimmed by the
	    // continue button.
	    this.rivalMeldLegend.setColor(1f, 1f, 1f, 1f);
        CardSpriteManager.setTop(this.rivalMeldLegend);
		createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.STOCK_Y+cardHeight,
	       	getString(R.string.text_view_rival_meld_tutorial),
	       	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
				    rivalMeldLegend.setColor(1f, 1f, 1f, 0.5f);
					showExplainDiscardTutorial();
				}
			});
		this.addArrowAt(RIVAL_MELDS_AREA_X+RIVAL_MELDS_AREA_WIDTH*0.5f, RIVAL_MELDS_AREA_Y+RIVAL_MELDS_AREA_HEIGHT*0.4f, -140f);
	}
	
	private void showExplainDiscardTutorial(){
		this.removeArrows();
		hideCurrenBaloon();
		createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
	       	getString(R.string.text_view_how_to_discard_tutorial),
	       	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					showSelectCardToDiscardTutorial();
				}
			});
	}

	private void showSelectCardToDiscardTutorial(){
		this.removeArrows();
		hideCurrenBaloon();

		// Same as the meld selection, but in discard mode with only enabledDiscardCard allowed;
		// the arrow points at that card's sprite.
		playerSelectMode = PLAYR_SELECT_DISCARD;

        showBlackScreen();
	    Deck d = this.humanPlayerHand.getCards();
	    d.startLoop();
	    while(d.next()){
	    	CardSpriteManager.setTop(d.card);
	    }
	    this.humanPlayerHand.setSelectedEnable(true);
	    this.humanPlayerHand.allowCards(this.enabledDiscardCard);
		createBaloon(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
	       	getString(R.string.text_view_how_to_select_tutorial));
        Sprite s = CardSpriteManager.get(enabledDiscardCard.getTop());
		this.addArrowAt(s.getX()+cardHalfWidth, s.getY(), 180f);
    }
	
	private void showDiscardTutorial(){
		this.removeArrows();
		hideCurrenBaloon();
    	// Tints the pile area, shows its legend fully, turns selection off, and enables only the
    	// pile's touch. The arrow sits mid-screen on the discard row.
    	this.discardPile.touchArea.setColor(1f, 1f, 1f, 0.5f);
    	this.discardPile.touchArea.setVisible(true);
        CardSpriteManager.setTop(this.discardPile.touchArea);
        this.discardLegend.setColor(1f, 1f, 1f, 1f);
        CardSpriteManager.setTop(this.discardLegend);
		this.humanPlayerHand.setSelectedEnable(false);
		enableTouchDiscardPile(true);
		createBaloon(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
	       	getString(R.string.text_view_discard_tutorial));
		this.addArrowAt(this.CAMERA_WIDTH*0.5f, this.DISCARD_Y+cardHalfHeight, 0f);
	}
	
	private void showExplainFinishDiscardTutorial(){
		this.removeArrows();
        showBlackScreen();
		hideCurrenBaloon();
		// Reached when the discard animation ends.
		createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.CAMERA_HEIGHT*0.1f,
	       	getString(R.string.text_view_discard_done_tutorial),
	       	this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					showOrderCardsTutorial();
				}
			});
    }
	
	private void showOrderCardsTutorial(){
		removeArrows();
		showBlackScreen();
		hideCurrenBaloon();
		
		// Lifts the selection restriction and raises the whole hand so the sort can be seen. The
		// step moves on only through the sort button, and continuing disables that button again.
		this.createBaloonWithButton(this.CAMERA_WIDTH*0.1f,this.STOCK_Y,
			getString(R.string.text_view_ordering_cards_tutorial),
			this.btnContinueTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					orderCardsButton.enable(false);
					showEndOfTutorial();
				}
			});
		
		// The continue button only shows up after the player sorts the cards
		this.baloonButton.setVisible(false);
		this.baloonButton.enable(false);
		
	    this.humanPlayerHand.allowAll();
	    Deck d = this.humanPlayerHand.getCards();
		d.startLoop();
		while(d.next()){
			CardSpriteManager.setTop(d.card);
		}
		
        // The arrow points at the sort button's left edge, halfway down.
        this.addArrowAt(this.orderCardsButton.getX(), this.orderCardsButton.getY()+this.orderCardsButton.getHeightScaled()*0.5f, 90f);
        this.orderCardsButton.enable(true);
	}

	private void showEndOfTutorial() {
		removeArrows();
		hideCurrenBaloon();
		showBlackScreen();

		// Same exit as the back-key dialog: open the follow-up activity if one was given, then
		// finish.
		createBaloonWithButton(this.CAMERA_WIDTH*0.1f, this.CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC,
			getString(R.string.text_view_done_tutorial),
			this.btnPlayNowTextureRegion,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					if (nextActivityClass != null) {
						startActivity(new Intent(TrancaTutorial.this, nextActivityClass));
					}
					finish();
				}
			});
	}
	
	/**
	 * A text-only balloon at (x, y), 80 percent of the screen wide and 1.3 times the text height,
	 * but never shorter than the minimum fraction of the screen height. Wider text is scaled down:
	 * 720 pixels of text in a 576-pixel balloon gives an excess of 0.25 and a scale of 0.8.
	 */
	private void createBaloon(float x, float y, String text){
		if(currentBaloon != null){
	        mScene.detachChild(currentBaloon);
		}

		Text t = new Text(0,0,mBaloonFont,text,HorizontalAlign.CENTER);
		
		float w = CAMERA_WIDTH*0.8f;
		float h = t.getHeight()*(1f+0.3f);
		if(h < CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC){
			h = CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC;
		}
		
		if(t.getWidth() > w){
			float sExcess = (t.getWidth()-w)/w;
			t.setScale(1f-sExcess+0.05f);
		}
		
		Sprite baloonBkg = new Sprite(0f,0f,w,h,this.baloonBkgTextureRegion);
		t.setPosition((w-t.getWidth())*.5f, (h-t.getHeight())*.5f);
		
		// The background and text are children of one entity, so detaching it removes both.
		currentBaloon = new Entity(x,y);
		((Entity)currentBaloon).attachChild(baloonBkg);
		((Entity)currentBaloon).attachChild(t);
		
        mScene.attachChild(currentBaloon);
	}
	
	/**
	 * Like createBaloon, but the height adds 1.5 button heights and the button is centered
	 * horizontally, about 1.28 button heights above the bottom edge. The text is centered in the
	 * space above the button.
	 */
	private void createBaloonWithButton(float x, float y, String text, TextureRegion btnTextureRegion, IButtonCallBack callback){
		if(currentBaloon != null){
	        mScene.detachChild(currentBaloon);
		}
		
		Text t = new Text(0,0,mBaloonFont,text,HorizontalAlign.CENTER);
		
		// Any previous button is unregistered and detached first, so only the current balloon's
		// button takes touches.
		if(this.baloonButton != null){
			mScene.unregisterTouchArea(this.baloonButton);
			mScene.detachChild(this.baloonButton);
		}
		
		this.baloonButton = new ButtonSprite(btnTextureRegion,callback);
		this.baloonButton.setRotationCenter(0f,0f);
		this.baloonButton.setScaleCenter(0f,0f);
		this.baloonButton.setScale(cardScale*0.9f);
		float w = CAMERA_WIDTH*0.8f;
		float h = (t.getHeight()*(1f+0.28f))+(this.baloonButton.getHeightScaled()*1.5f);
		if(h < CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC){
			h = CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC;
		}
		
		if(t.getWidth() > w){
			float sExcess = (t.getWidth()-w)/w;
			t.setScale(1f-sExcess+0.05f);
		}
		
		// The button is a scene child registered as a touch area, not a balloon child, so its
		// position adds x and y to get screen coordinates.
		this.baloonButton.setPosition(((w-this.baloonButton.getWidthScaled())*.5f)+x, (y+h)-(this.baloonButton.getHeightScaled()*1.28f));
		t.setPosition((w-t.getWidth())*.5f, ((h-(this.baloonButton.getHeightScaled()*1.28f))-t.getHeight())*.5f);
		
		Sprite baloonBkg = new Sprite(0f,0f,w,h,this.baloonBkgTextureRegion);
		mScene.registerTouchArea(this.baloonButton);
		
		currentBaloon = new Entity(x,y);
		((Entity)currentBaloon).attachChild(baloonBkg);
		((Entity)currentBaloon).attachChild(t);
		
        mScene.attachChild(currentBaloon);
        // Attached after the balloon entity so it draws above the background.
        mScene.attachChild(this.baloonButton);
	}
	
	private void hideCurrenBaloon(){
		// Clears both references so a later create or hide does not detach them again; it does
		// nothing when no balloon is shown.
		if(currentBaloon != null){
	        mScene.detachChild(currentBaloon);
	        currentBaloon = null;
		}
		
		if(this.baloonButton != null){
			mScene.unregisterTouchArea(this.baloonButton);
	        mScene.detachChild(this.baloonButton);
	        this.baloonButton = null;
		}
	}
	
	private void removeArrows(){
		// Detaches every tracked arrow, then empties the list so the next step starts with none.
		for(BigArrowSprite b : arrowsOnScreen){
			mScene.detachChild(b);
		}
		arrowsOnScreen.clear();
	}
	
	private void addArrowAt(float x, float y, float rot){
		// Arrows are scaled by cardScale like the other tutorial graphics, and each one is tracked
		// for removeArrows.
		BigArrowSprite b = new BigArrowSprite(x, y, rot, this.bigArrowTextureRegion);
		b.setScale(this.cardScale);
		arrowsOnScreen.add(b);
		mScene.attachChild(b);
	}
	
}
