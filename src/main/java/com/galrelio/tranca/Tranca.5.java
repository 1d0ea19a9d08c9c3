package com.galrelio.tranca;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.persistence.PreferencesManager;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.options.menu.OptionsMenuView;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements
		IServerCommandCallBack {

	// Legend to show Game Melds Points
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;

	// Discarded Pile of Cards
	private MeldSprite discardPile;

	// Melded cards arrays for Player and Op.
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;

	private Deck deck;

	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	
	// Jokers cards
	private Deck jokers;
	// Saved actions; undo is enabled while there are any
	private AIActionList savedActions;
	
	private boolean hasGameStarted;
	private boolean remainingCards;
	private boolean doSaveStats;
	
	private Scene mScene;
	
	private ChatView mpChatView;
	
	private EndRoundView endRoundView;
	private OptionsMenuView optionsMenu;
	
	private float cardScale;

	private BitmapTextureAtlas[] cardTexture;
	
	private BitmapTextureAtlas buttonsTextureAtlas;

	private ButtonSprite chatButton;
	private ButtonSprite undoButton;
	private ButtonSprite orderCardsButton;
	private ButtonPositionManager screenButtonsPositionManager;

	private HandReleaseMultipleExpand humanPlayerHand;
	// Timer that paces the AI moves
	private TimerHandler AITimer;

	private CardsAnimation cardsAnimation;

	//Background Textures
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;

	private Text discardLegend;

	private SavedGame savedGameState;

	private PreferencesManager preferencesManager;

    private boolean ALREADY_REWARDED_END_GAME = false;
	
	private final int[] suitOrder;
	private final int[] rankOrder;
	private final int[] pointsOrder;
	private final int[] valueOrder;
	
	/** Whether the meld points texts are visible **/
	private boolean prefShowMeldPoints;
	private boolean prefShowHints;
	/** Whether the meld frames and the discard legend are visible **/
	private boolean prefShowMeldArea;
	/** 1 = auto, 2 = portrait, 3 = landscape **/
	private int prefOrientationType;
	private int screenOrientation;
	private int landscapeOrientation1;
	private boolean canChangeOrientation;
	/** Number of players that will play the match of Tranca **/
	private int prefNumPlayers;
	private boolean returningFromOptions;
	private boolean ignoreLobbyCommand;


	/**
	 * Shows or hides the meld points, the screen buttons and the meld frames
	 */
	private void setComponentsVisibility(boolean visible) {
		playerMeldPointsText.setVisible(visible);
		rivalMeldPointsText.setVisible(visible);
			
		// Buttons are disabled as well as hidden, so an invisible button cannot take a tap.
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
		// Runs in both branches so the buttons are placed at the restored spot or at the
		// off-screen spot.
		screenButtonsPositionManager.updateButtonPositions();
		
		playerMelds.showFrame(visible);
		rivalMelds.showFrame(visible);
		discardPile.showFrame(visible);
	}
	
	
	private void createCards() {
		// Create all 52 cards, two copies of each, with their sprites
		for (int i = 0; i < 52; i++) {
			// Select region of the texture
			final int auxIndex = i / 24;
			final int textureIndex = auxIndex;
			final int x = (i % 6) * 85;
			// Each atlas holds 4 rows of 6 cards, 85x122 px, so 488 = 4 * 122 rebases the row for
			// atlases 1 and 2. Example: i = 30 gives atlas 1, x = 0, y = 5 * 122 - 488 = 122; i =
			// 50 gives atlas 2, x = 170, y = 0.
			final int y = (i / 6) * (122) - auxIndex * 488;
			// Suit and rank are indexes into suitOrder and rankOrder, so i = 14 is suit index 1,
			// rank index 1.
			final int suitInt = i / 13;
			final int rankInt = i % 13;

			TextureRegion textureRegion = TextureRegionFactory.extractFromTexture(
							cardTexture[textureIndex], 
							x, y, 85, 122, false
						);
			
			// The last argument tells the two copies of a card apart. Both copies share one
			// texture region, so the deck ends with 104 cards.
			Card card0 = new Card(suitOrder[suitInt], rankOrder[rankInt],
					pointsOrder[rankInt], valueOrder[rankInt], 0);
			final String cardString = card0.toString();
			// Dithering is enabled when the sprite starts drawing, and toString returns the card's
			// text so the sprite prints as its card.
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
				340, 0, 85, 122, false
				);	
		
		// Jokers use suits 5 and 6 with rank -1 and 0 points. They go into the separate jokers
		// deck, never into the main deck.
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
				425, 0, 85, 122, false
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

	
	private void menuClickEvent() {
		if(!ALREADY_REWARDED_END_GAME){
			// Makes the next onResumeGame reapply orientation and layout after the options menu
			// closes.
			returningFromOptions = true;
			// The options menu is a view, so it is shown on the UI thread, not the engine thread.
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
		ButtonSprite menuButton = new ButtonSprite(rgnButton, new IButtonCallBack() {
			@Override
			public void onClick() {
				menuClickEvent();				
			}
		});
		screenButtonsPositionManager.addButton(menuButton);
		//end - Botao de Menu
		
		// Chat button
		if(TrancaGameManager.gameMode == 2){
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
			// Undo starts disabled; checkEnableUndoButton turns it on once savedActions holds any
			// action.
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
					// Toggles the hand between sort types 1 and 9. The icon switches between atlas
					// x 0 and 56 to match the sort that is now in use.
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
	
	private void checkEnableUndoButton() {
		// Null check needed because no undo button exists in game mode 2.
		if (undoButton != null) {
			undoButton.enable(savedActions.numActions > 0);
		}
	}
	
	@Override
	public void onResumeGame() {
		
		// Any speed value other than "slow" or "normal" gives the fastest duration, 0.
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")) {
			AnimationSpeed.setDuration(2);
		} else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")) {
			AnimationSpeed.setDuration(1);
		} else {
			AnimationSpeed.setDuration(0);
		}
		if(TrancaGameManager.gameMode == 1){
			// The AI waits 1.35 times one card move so each move starts after the last animation
			// ends. A cardMove of 0.4 s gives 0.54 s.
			AITimer.setTimerSeconds(AnimationSpeed.cardMove * 1.35f);
		}
		
		prefShowHints = true;
		MeldsOnTable.DIRECTION = 1;
		prefShowMeldArea = PreferenceInterface.getShowMeldArea(getApplicationContext());
		prefShowMeldPoints = PreferenceInterface.getShowMeldedPoints(getApplicationContext());

		// Before the game starts the preferences are only stored. They are applied to the table
		// entities here once play has begun.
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
			if ((display.getRotation() == 0 ||
			     display.getRotation() == 2)  ) {
				neutralOrientation = 1;
			} else {
				neutralOrientation = 2;
			}

		// "auto" leaves screenOrientation unchanged. Any value other than "auto" or "portrait"
		// counts as landscape.
		if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
			prefOrientationType = 1;
		} else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
			prefOrientationType = 2;
			screenOrientation = neutralOrientation;
		} else {
			prefOrientationType = 3;
			screenOrientation = landscapeOrientation1;
		}

		if (returningFromOptions) {
			// Cleared first so a later resume that does not come from the options menu does not
			// redo the layout.
			returningFromOptions = false;
			
			if (canChangeOrientation) {
				// Orientation constants, banner and entity layout are refreshed on the engine
				// update thread, and only when orientation may change.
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
		
		
		// Back closes the topmost overlay first, in this order: options, chat, end of round,
		// expanded hand. Only when none of them is open does it offer to leave the game.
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
			// Volume keys go to the platform so the system volume still works. Every other key is
			// consumed.
			return super.onKeyDown(keyCode, event);
		} 
		return true;
	}
	
	private void showSurrender(){
		GameSoundsManager.INSTANCE.playWarning();
		if(TrancaGameManager.gameMode == 1){
			// Single player: the game is saved, Cancel is the first button and Leave the green
			// second one.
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
					
					HashMap <String, String> flurryParams = new HashMap <String, String>();
					flurryParams.put("game_mode", "singleplayer");
			        flurryParams.put("match_count", String.valueOf(preferencesManager.getSinglePlayerMatchCount()));
			        // Match counts are read before the activity finishes.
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
					// Set before leaving so lobby commands that arrive while exiting are ignored.
					ignoreLobbyCommand = true;
					mpExitGameAndGoBackToLobby();
					PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
					// Callbacks are cleared before disconnecting so no server event reaches this
					// finishing activity.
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
		Intent i = new Intent(getApplicationContext(), MainMenu.class);
		
		finish();
		// CLEAR_TOP brings an existing main menu forward and removes the activities above it.
		startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	public void initGame() {
		enableTouchDiscardPile(true);
		enableTouchMelds(true);
		enableTouchStock(true);
		
		// Reset on every start or load so flags from a previous match do not carry over.
		remainingCards = false;		
		doSaveStats = false;
		
		if(TrancaGameManager.gameMode == 1){
			// Single player resumes a saved game when one exists. Otherwise it starts fresh with
			// an empty SavedGame.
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
}
