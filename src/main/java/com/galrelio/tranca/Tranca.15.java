package com.galrelio.tranca;

import android.util.SparseArray;
import com.lormeren.tranca.model.GameStateJson;
import com.lormeren.tranca.model.Team;
import com.lormeren.tranca.model.Turn;
import com.lormeren.tranca.model.TurnState;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.tranca.sound.GameSoundsManager;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack{
	public static GameStateJson jSonConverter = new GameStateJson();

	//MULTIPLAYER
	private Map<String, IPlayerHand> mpPlayers;
	private Deck mpDeck;
	private Turn mpTurn;
	private boolean mpHasGameStarted;
	private long mpTimeOutCurrentTime;
	private SparseArray<GamePlayerProfile> playersProfiles;
	private Map<String, Integer> playerPosFromId;
	
	
	private CardsAnimation cardsAnimation;
	private HandReleaseMultipleExpand humanPlayerHand;
	private Deck potTop;
	private Deck potBottom;

	//GAME VARS
	private Scene mScene;
	private Card potTopBackCard;
	private Card potBottomBackCard;
	private boolean canChangeOrientation;

	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;

	private Team playerTeam;
	private MeldSprite playerRedThrees;
	private MeldSprite rivalRedThrees;

	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld; 
	

	private Card discardPileTop;
	private Deck deck;
	private ChangeableText deckNumCards;
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private MeldSprite discardPile;
	
	/**
	 * Index 0 is the bottom pot and index 1 the top pot.
	 */
	public static float[] POT_X = new float[]{0,0};
	public static float[] POT_Y = new float[]{0,0};
	public static float[] POT_R = new float[]{0,0};

	private long turnGuardTimeEnd;

	
	
	
	
	@Override
	public void cmdMeld(final String jsonCmd) {
		// Commands that arrive before the game has started are ignored.
		if (!mpHasGameStarted) return;
		
		// Scene and sprite changes are posted to the update thread.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final MeldData data = jSonConverter.fromJson(jsonCmd, MeldData.class);
				final IPlayerHand hand = mpPlayers.get(data.getPlayerId());
				hand.deselectAll();

				Deck deck = new Deck();
				// A discard top that is still set goes in front of the cards from the hand.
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
				
				// Removed from the hand only after the red three check, which reads the same deck.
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
							// Size and clean state are read before the cards are added so the
							// sound check can compare the meld before and after.
							final int numCards = sptMeld.meld.numCards;
							final boolean isClean = sptMeld.meld.isClean;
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
		// Starts empty so that in any mode other than 2 the loop is skipped and false is returned.
		Deck deck = new Deck();
		
		if(TrancaGameManager.gameMode == 2)
			deck = deckToAdd;
		
		// Stops at the first three: a red one makes the whole deck count as a red three meld, a
		// black one shows a toast and rejects it, and cards after it are not checked.
		while(deck.next())
		{
			// Rank 8 is the three.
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
		if (!mpHasGameStarted) return;

		// Read by cmdTurn to take the seconds spent since this pickup off the next player's timer.
		mpTimeOutCurrentTime = System.currentTimeMillis();

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				discardPile.onUnselected();

				PickupClosedDiscardPileData d = jSonConverter.fromJson(jsonCmd, PickupClosedDiscardPileData.class);
				discardPile.showFrame(true);

				final IPlayerHand player = mpPlayers.get(d.getPlayerId());

				// The top card goes into the hand first so that doMeld can find it among the
				// hand's cards; its tint is reset to plain white as it leaves the pile.
				discardPileTop = discardPile.meld.cards.last();
				CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);

				discardPile.meld.remove(discardPileTop);
				player.add(discardPileTop);
				// Cleared because cmdMeld puts any non-null discardPileTop in front of the melded
				// cards.
				discardPileTop = null; //reset

				MeldData data = new MeldData();
				data.setCardsFromClient(d.getCardsFromClient());
				data.setMeldIdFromClient(d.getMeldIdFromClient());
				data.setPlayerId(d.getPlayerId());
				data.setTeamId(d.getTeamId());
				data.setValidatedMeld(d.getValidatedMeld());
				data.setValidMeldId(d.getValidMeldId());
				
				hideWaitingServerScreen();
				
				// Runs the meld first and only takes the rest of the pile if doMeld reports that a
				// meld was created or extended; otherwise the remaining cards stay in the discard
				// pile.
				if(doMeld(data)) { //executa a jogada de baixar e caso consiga, executa a jogada de pegar a pile no monte
					// Waits one card-move duration so the meld animation plays before the pile
					// moves into the hand; the handler unregisters itself, so it fires only once.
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

	/**
	 * Shared by cmdPickUpClosedDiscardPile; unlike cmdMeld it never adds discardPileTop and always
	 * checks the given deck for red threes.
	 */
	public boolean doMeld(MeldData data)
	{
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
					// This sound check runs before the cards are added, unlike the one in cmdMeld.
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
		// Parsed on the calling thread; there is no mpHasGameStarted check here, unlike the other
		// commands.
		final PotTakenData potTaken = jSonConverter.fromJson(s, PotTakenData.class);

		runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				final IPlayerHand hand = mpPlayers.get(potTaken.getPlayerId());

				//If it's the player who taken the card
				if(potTaken.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
					//Does the top has cards?
					if(potTop.numCards > 0) {
						// For the local player the pot is rebuilt from the cards sent by the
						// server; each one is taken out of mpDeck so it is held by only one deck.
						potTop.reset();
						List<com.lormeren.tranca.model.card.Card> cards = potTaken.getCards();
						for(int i = cards.size() - 1; i >= 0; i--) {
							final com.lormeren.tranca.model.card.Card card = cards.get(i);

							potTop.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, card, true)));
						}

						// The face-down placeholder sprite is swapped for the pot's top card.
						CardSpriteManager.replaceBackCard(potTopBackCard, potTop.getTop());
						potTop.startLoop();
						while(potTop.next()){
							// Every card starts from the pot's position and rotation so the
							// animation runs from the pot to the hand.
							CardSpriteManager.get(potTop.card).setPosition(POT_X[1],POT_Y[1]);
							CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
						}

						hand.add(potTop);
						potTop.reset();

						// A null back card marks this pot as taken.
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
		if (!mpHasGameStarted) return;

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				TurnData data = jSonConverter.fromJson(jsonCmd, TurnData.class);
				// Looked up before setPlayerId, so this is the hand whose turn just ended and
				// whose timer is cancelled.
				IPlayerHand hand = mpPlayers.get(mpTurn.getPlayerId());

				hand.cancelTimeOut();

				mpTurn.setTurnState(TurnState.getByValue(data.getTurnState()));
				mpTurn.setPlayerId(data.getPlayerId());


				turnGuardTimeEnd = System.currentTimeMillis();

				try {

					if(mpTurn.getTurnState() == TurnState.DRAW){
						hand.highlightBackground(false);
						hand.deselectAll();
						mpPlayers.get(mpTurn.getPlayerId()).deselectAll();
						// The new player's timer restarts with the full timeout at the start of a
						// draw.
						mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(data.getTimeOut(), 1);

						GamePlayerProfile gpp = playersProfiles.get(playerPosFromId.get(mpTurn.getPlayerId()));
						showAvatarToast(gpp.getUsername(), gpp.getAvatar());
					}
					else
					{
						// Outside DRAW the timer is shortened by 5 seconds and by the whole
						// seconds since the last pickup; with a timeout of 30 and 7400 ms elapsed,
						// 30 - 5 - 7 = 18.
						mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(data.getTimeOut() - 5 - ((System.currentTimeMillis() - mpTimeOutCurrentTime) / 1000));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Uses the full timeout from the server, without the reduction applied above.
				startPlayerTimeoutLimit(data.getTimeOut());

				if(mpTurn.isPlayerTurn(PlayerProfile.INSTANCE.getId()))
				{
					humanPlayerHand.setExpandEnabled(true);
					if(mpTurn.getTurnState() == TurnState.DRAW)
					{
						CardSpriteManager.setTop(sptArrowStock);
						CardSpriteManager.setTop(sptArrowDiscardPile);
						
						// Used only as a temporary for the rank check and reset to null below,
						// because cmdMeld adds a non-null discardPileTop to the next meld.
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
					humanPlayerHand.setExpandEnabled(false);
					hideStockAndDiscardArrows();
				}

				deckNumCards.setVisible(true);
			}
		});
	}
}
