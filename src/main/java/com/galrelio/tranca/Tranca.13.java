package com.galrelio.tranca;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;
import com.lormeren.tranca.model.GameState;
import com.lormeren.tranca.model.GameStateJson;
import com.lormeren.tranca.model.Team;
import com.lormeren.tranca.model.Turn;
import com.lormeren.tranca.model.TurnState;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Activity for the multiplayer Tranca table. The touch handlers below never change hands or melds
 * themselves: they check the move locally, send a command to the server and show the waiting
 * screen.
 */
public class Tranca extends BaseGameActivity implements IServerCommandCallBack {
	private IPlayerHand[] players;
	private HandReleaseMultipleExpand humanPlayerHand;
	private int turn;

	private boolean hasGameStarted = false;

	private int playerGotPot; //player whose pot was taken
	private int rivalGotPot; //rivals whose pot was taken

	private Card cardBought; //used by undo
	private Card discardPileTop; //top card on the discard pile chosen by the player
	private Card potBottomBackCard; //card sprite used in the pot animation (image of card back) //MP
	private Card potTopBackCard; //card sprite used in the pot animation (image of card back) //MP

	// end round dialog
	private EndRoundView endRoundView;
	private LoadingSpinView loadingSpinView;
	private Toast toast;

	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private Scene mScene;

	private boolean canChangeOrientation;

	private float cardWidth;
	private float cardHeight;
	private CardsAnimation cardsAnimation;

	private Deck deck;
	private Deck deckOriginal;
	private Deck jokers;

	// preferences
	private boolean prefShowHints;
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	private int prefNumPlayers;

	// Constants
	public static float[] POT_X = { 0f, 0f };
	public static float[] POT_Y = { 0f, 0f };
	public static float[] POT_R = { 0f, 0f };
	
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite discardPile; // drawer for the discard pile

	private Text discardLegend;

	private int playerMeldedPoints;
	private int rivalMeldedPoints;

	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;

	//MP
	private Deck mpDeck;
	private Turn mpTurn; // Server's turn

	private Map<String, IPlayerHand> mpPlayers; // player id as string key
	private boolean mpHasGameStateReceived;
	private boolean mpHasMatchProfileReceived;
	private boolean mpHasPlayerCardsReceived;
	private boolean mpAllPlayersAvailable;
	private boolean mpHasGameStarted;

	private ChangeableText deckNumCards;

	//client info
	private Team playerTeam; //player's team
	
	// MP MELDS
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	// MP CARDS
	private Deck mpDecksFake[]; //two decks of card backs

	//game state for multiplayer
	private GameState gameState;
	public static GameStateJson jSonConverter = new GameStateJson();

	/**
	 * Does nothing when hints are off or the end-round dialog is shown. The toast is built on the
	 * UI thread, and the previous one is cancelled so hints don't queue up.
	 */
	private void showToast(final String message) {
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
					// Raised by one card height plus 5 dp. For example, a 90 px card at density 2
					// gives 90 + 10 = 100 px.
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, (int) (cardHeight + margin));

					toast.show();
				}
			});
		}
	}

	private void showAvatarToast(String avatarName, String message) {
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
	
	/**
	 * Prepares the multiplayer round before any server state is applied. It builds two 52-card
	 * decks of card backs, with deck id 0 and 1 given as the last Card argument. Every sprite is
	 * placed at (-cardWidth, -cardHeight), fully off screen, until an animation moves it in.
	 */
	public void mpInitGame() {
		int deckStackSize = 52;
		mpHasGameStateReceived = false;
		mpHasMatchProfileReceived = false;
		mpHasPlayerCardsReceived = false;
		mpAllPlayersAvailable = true;

		mpDecksFake[0] = new Deck();
		mpDecksFake[1] = new Deck();
		for (int i = 0; i < deckStackSize; i++) {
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

		// Jokers are appended to deckOriginal before the copy, so mpDeck includes them.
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

		deck.reset();

		// The game is flagged as started before the queued server commands are processed. Keep
		// that order.
		hasGameStarted = true;
		mpProcessServerCommandOnQueue();
	}

	/**
	 * Runs the opening deal. Orientation changes stay locked until mpStartGame turns them back on.
	 */
	public void mpPrepareStart() {
		hideLoadingSpin();
		mpHasGameStarted = true;

		canChangeOrientation = false;

		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				updateScreenEntities();
				showBannerIfPossible();
			}
		});

		//Show players' areas
		for (int i = 0; i < 4; i++) {
			players[i].showBackground(true);
		}

		// Pads the stock count to two digits, e.g. 7 becomes "07" and 12 stays "12".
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

		// Hands are animated from players[3] down to players[0].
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

		// Touch input is enabled only on this client's turn. In DRAW the stock and discard pile
		// can be touched; otherwise discarding and melding are allowed.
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

	/**
	 * Drawing from the stock is only allowed in the DRAW state. It clears any pile top selection
	 * before waiting for the server.
	 */
	private void mpTouchStock() {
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
		if(isMpTouchAllowed() == false)
		{
			return;
		}

		if (mpTurn == null || !mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			showToast(getString(R.string.text_view_wait_for_your_turn));
			return;
		}
		if (mpTurn.getTurnState() == TurnState.DRAW) {
			// Two-touch toggle during DRAW. The first touch selects the pile top and tints it
			// gold, and the second restores white and points back at the stock.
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

					// If the send fails, the connection-lost dialog is shown instead of the
					// waiting screen.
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

					// A new meld needs at least 3 cards, counting the pile top. The only exception
					// is the red-three case, which goes through a separate path below.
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
							// Every card must be rank 8 in suit 2 or 4, and only one such card may
							// be sent per command.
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
						if(discardPileTop == null)
						{
							MeldData meldData = new MeldData();
							meldData.setPlayerId(PlayerProfile.INSTANCE.getId());
							meldData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
							// -1 as the client meld id asks for a new meld rather than an
							// addition.
							meldData.setMeldIdFromClient(-1);

							List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<com.lormeren.tranca.model.card.Card>();

							// The pile top is null on this branch, so only the hand's selected
							// cards are sent.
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
							// With the pile top chosen, the meld goes as a pickup of the closed
							// pile. The cards sent include the pile top, added first.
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
	 * Sends a red-three meld. It uses the pickup command when the pile top is chosen and the meld
	 * command otherwise. If the send fails it returns before the waiting screen; on success the
	 * discard arrow is shown.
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

	/**
	 * Returns true at the first rank 8 card outside suits 1 and 3. A rank 8 card in suit 1 or 3
	 * shows a toast and stops the scan, so the method returns false. Game mode 2 reads the hand at
	 * players[turn], and any other mode reads players[0].
	 */
	private boolean isARedThreeMeld() {
		Deck joinedCards = new Deck();
		if (discardPileTop != null) {
			joinedCards.addBottom(discardPileTop);
		}
		if (TrancaGameManager.gameMode == 2) {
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
	 * Adds the selected cards, plus the pile top if chosen, to an existing team meld. The server
	 * id comes from playerTeamMeldToMeldId, so every meld the player can touch must be mapped
	 * there.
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
							
							// A red three is sent with id -1 as a new meld, even though it was
							// dropped on an existing one.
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

}
