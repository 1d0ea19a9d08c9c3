package com.galrelio.tranca;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.util.SparseArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.billing.BillingManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.options.menu.IOptionsMenuClickHandler;
import com.galrelio.tranca.options.menu.OptionsMenuView;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.util.ImmersiveUtil;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Game activity that builds the Android view layers around the AndEngine surface and receives
 * multiplayer server commands through IServerCommandCallBack.
 */
public class Tranca extends BaseGameActivity implements IServerCommandCallBack {

	/**
	 * Default sizes only. onLoadEngine overwrites both with the display size, and width always
	 * ends up as the shorter side.
	 */
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;

	private BitmapTextureAtlas cardTexture[], buttonsTextureAtlas;
	private TextureRegion cardBackTexture, cardBackTexture2, mMenuBackgroundTextureRegion;
	private RepeatingSpriteBackground bkgTexture1, bkgTexture2, bkgTexture3, bkgTexture4;
	private BitmapTextureAtlas keyTexture, arrowTextureAtlas, btnExpandCardsTextureAtlas, mFontTexture;
	private Sprite keyDown, keyNone, sptArrowStock, sptArrowDiscardPile, sptBtnExpandCards, sptMenuBackground;
	private TextureRegion arrowTextureRegion, btnExpandCardsTextureRegion;
	private Scene mScene;
	private Camera mCamera;
	private float cardWidth, cardHeight, cardHalfWidth, cardHalfHeight, cardScale;

	private HandReleaseMultipleExpand humanPlayerHand;

	/*SCREEN ENTITIES*/
	private Rectangle blackScreen, stockTouchArea;
	private ChangeableText deckNumCards, rivalMeldPointsText, playerMeldPointsText;
	private Text discardLegend;
	private ButtonSprite chatButton, orderCardsButton, undoButton; 
	private ButtonPositionManager screenButtonsPositionManager;
	
	public TimerHandler newRoundTimer;
	private TimerHandler AITimer;
	
	private MeldSprite  discardPile;
	private MeldsOnTable playerMelds, rivalMelds;
	
	private Dialog dialog;
	
	private CardsAnimation cardsAnimation;
	private boolean ALREADY_REWARDED_END_GAME = false;

	
	private RelativeLayout relativeLayout;
	private LinearLayout adContainerLayout;

	private EndRoundView endRoundView;
	
	private ChatView mpChatView;
	private LoadingSpinView loadingSpinView;
	private OptionsMenuView optionsMenu;
	private RelativeLayout.LayoutParams layersViewLayoutParams;
	
	private TimerHandler mpCommandTimer;
	private SparseArray<GamePlayerProfile> playersProfiles;
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	private IEntity mLayer;
	
	private IPlayerHand[] players;
	private AIActionList savedActions;

	private OrientationEventListener orientationListener;
	private int screenOrientation;
	private int landscapeOrientation1;
	private boolean canChangeOrientation;
	private int prefOrientationType;

	@Override
	public void onSetContentView() {
		this.ALREADY_REWARDED_END_GAME = false;
		this.relativeLayout = new RelativeLayout(this);

		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		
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
		
		// This must run before the next line and before the options menu is added below, because
		// it creates optionsMenu.
		this.setupMenuOptions();
		optionsMenu.refreshDrawableState();
		
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        // mEngine must already exist here, since the surface renders through it.
        this.mRenderSurfaceView.setRenderer(mEngine);

        final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// All overlay views share these fill-parent params and sit above the render surface.
		this.layersViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
        this.layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.layersViewLayoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
        this.layersViewLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;

		this.relativeLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);

		// The ad container is created only when smart ads are enabled. VIP players get no banner
		// height.
		if (StoresConfigs.instance().isToUseSmartAds()) {
			adContainerLayout = new LinearLayout(this);
			adContainerLayout.setBackgroundResource(android.R.color.black);
			adContainerLayout.setId(R.id.ad_container);
			adContainerLayout.setOrientation(LinearLayout.VERTICAL);

			if (GalrelioPlayerManager.INSTANCE.isVip(this) || BillingManager.isPlayerVip(this)) {
				adContainerLayout.setBottom(0);
			} else {
				adContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, SmartAdsHelper.getBannerHeightInPixels(this)));
			}

			this.relativeLayout.addView(adContainerLayout);
		}

		// Child order sets the stacking, so the loading spinner added last draws over chat,
		// end-round and options.
		this.relativeLayout.addView(mpChatView, this.layersViewLayoutParams);
		this.relativeLayout.addView(endRoundView, this.layersViewLayoutParams);
		this.relativeLayout.addView(optionsMenu, this.layersViewLayoutParams);
		this.relativeLayout.addView(loadingSpinView, this.layersViewLayoutParams);

		this.setContentView(relativeLayout, frameLayoutLayoutParams);
		
		// Overlays start hidden and are shown on demand.
		mpChatView.setVisibility(View.GONE);
		endRoundView.setVisibility(View.GONE);
		optionsMenu.setVisibility(View.GONE);
		loadingSpinView.setVisibility(View.GONE);

		// Play Games popups attach to this layout only on Play Store builds with a connected
		// client.
		if (StoresConfigs.instance().isPlaystoreBuild() &&
				GooglePlayGames.instance().isConnected()) {
			GooglePlayGames.instance().setGravityForPopups(true);
			GooglePlayGames.instance().setViewForPopups(relativeLayout);
		}
	}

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

			@Override
			public void onChangeSpeed(String speed) {
				// Change animation speed
				if(PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")){

					// "slow" maps to 2 and "normal" to 1. Any other value, including an unknown
					// string, maps to 0.
					AnimationSpeed.setDuration(2);
				} else if(PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")){

					AnimationSpeed.setDuration(1);
				} else{

					AnimationSpeed.setDuration(0);
				}

				//updates the timers to the new speed set
				if(TrancaGameManager.gameMode == 1)
					AITimer.setTimerSeconds(AnimationSpeed.cardMove * 1.35f);
				else
					mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);

			}

			@Override
			public void onChangeDeck(int deck) {

				// Each deck has two backs 85 px apart in the row at y 122, and each deck spans 170
				// px. Deck 4 and any unknown value use the row at y 244.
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

				// Rotations 0 and 180 give 1 and rotations 90 and 270 give 2. The portrait
				// preference stores this value.
				if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
					portraitOrientation = 1;
				}

				if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
					prefOrientationType = 1;
				} else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
					prefOrientationType = 2;
					//am i holding the device portrait upside or not portrait upside
					screenOrientation = portraitOrientation;
				} else {
					prefOrientationType = 3;
					screenOrientation = 3;
				}

				// Changes are applied on the update thread so entities are not moved mid-frame.
				// When canChangeOrientation is false, only the fields change.
				if (canChangeOrientation)
					mEngine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							// Constants must be updated before the banner and entities are
							// repositioned from them.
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
		// The engine is torn down by super first, and then the fields are released.
		super.onDestroy(); 
		cleanUp();
	} 


	private void cleanUp() {
		//remove all the camera, scene, textures, sprites, touch areas and anything else from the project, also remove from memory

		mCamera = null;

		// If the scene was never created, only the camera is dropped. Past this point every
		// resource field is assumed non-null.
		if (mScene == null) return;
		mScene.clearChildScene();
		mScene.clearTouchAreas();
		mScene.clearEntityModifiers();
		mScene.clearUpdateHandlers();
		mScene = null;

		mFontTexture.clearTextureAtlasSources();
		mFontTexture = null;
		mLayer.clearUpdateHandlers();
		mLayer.clearEntityModifiers();
		mLayer = null;
		
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		
		if (dialog != null){
			dialog = null;
		}

		if (cardTexture != null) {
			for (BitmapTextureAtlas card : cardTexture) {
				if (card != null) {
					card.clearTextureAtlasSources();
				}
			}

			cardTexture = null;
		}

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
		// The timer is unregistered before being dropped so the engine stops firing it.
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
		
		// Callback lists are emptied so no queued animation callback survives the activity.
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
		mEngine = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The callback is re-registered on every resume so server commands reach this instance.
		ServerManager.INSTANCE.setCommandCallBack(this);

		optionsMenu.updateSoundButton();
		// System bars are hidden again on every resume.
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
		// Activity results are forwarded to the Facebook manager, and then MainMenu's new-window
		// flag is reset.
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);

		MainMenu.setRequestedNewWindow(false);
	}

	@Override
	public org.anddev.andengine.engine.Engine onLoadEngine() 
	{
		// Volume keys control the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				onChangeOrientation(orientation);
			}
		};

		// Sensor orientation callbacks arrive only when the device can detect orientation.
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();

		Display display = getWindowManager().getDefaultDisplay();
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		int mRotation = display.getRotation();

		// for portrait devices
		if (CAMERA_WIDTH > CAMERA_HEIGHT) {
			// Swapping makes the camera portrait-shaped to match the PORTRAIT engine option, so a
			// 1280x720 display yields a 720x1280 camera.
			int temp = CAMERA_WIDTH;
			CAMERA_WIDTH = CAMERA_HEIGHT;
			CAMERA_HEIGHT = temp;
		}

		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		//gets card scale
		float desiredCardWidth = CAMERA_WIDTH * .17f; //desired card width on screen
		float xdpi = getResources().getDisplayMetrics().xdpi;
		// Horizontal dpi readings below 120 are replaced by the density bucket before computing
		// the cap.
		float screenDpi = xdpi < 120 ? getResources().getDisplayMetrics().densityDpi : xdpi;
		// 1.5 cm is 1.5 / 2.54 of an inch. At 320 dpi this caps a card at about 189 px.
		float maxCardWidth = (float) (screenDpi * 0.5905511811023622); //maximum card width supported (1.5 cm)

		 
		float realCardWidth = 0;

		//cards have a maximum width of 1.5 cm unless the tablet scale is removed
		if(PreferenceInterface.getRemoveScaleTablet(getApplicationContext())
				|| desiredCardWidth <= maxCardWidth) {

			realCardWidth =desiredCardWidth;
		} else {

			realCardWidth = maxCardWidth;
		}

		//gets card scale
		cardScale = realCardWidth / 85;
		cardWidth = 85*cardScale;
		cardHalfWidth = cardWidth /2;
		cardHeight = 122*cardScale;
		cardHalfHeight = cardHeight /2;

		//get the orientations at runtime
		int portraitOrientation = 2;
		if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {

			portraitOrientation = 1;
		}


		if(PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")){//auto
			this.prefOrientationType = 1;
                        }else if(PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")){//portrait 
			this.prefOrientationType = 2;
			this.screenOrientation = portraitOrientation;
                        }else{//landscape
			this.prefOrientationType = 3;
			this.screenOrientation = this.landscapeOrientation1;
		}

		// The engine is fixed to portrait. The orientation fields below are kept separately for
		// the game's own layout.
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT,new FillResolutionPolicy(), mCamera);
		// Touch events are handled on the update thread, so input and scene updates never run at
		// the same time.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);

		return new Engine(engineOptions);
	}

}
