package com.galrelio.tranca;

import android.util.Log;
import com.lormeren.playgames.GooglePlayGames;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.stores.StoresConfigs;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity
		implements IServerCommandCallBack {

	/**
	 * Index 0 is the bottom pot position and index 1 is the top pot position.
	 */
	public static float[] POT_X = {0, 0};
	public static float[] POT_Y = {0, 0};
	public static float[] POT_R = {0, 0};

	private TimerHandler AITimer;
	private CardsAnimation cardsAnimation;

	private Deck jokers;

	private Deck potBottom;
	private Card potBottomBackCard;

	private Deck potTop;
	private Card potTopBackCard;

	public int firstPlayer;

	private boolean prefAllowJoker;

	private boolean isLastTurn;
	
	private int pointsPlayerRound;
	private int pointsRivalRound;
	private int pointsPlayerGame;
	private int pointsRivalGame;

	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;

	private int screenOrientation;
	private int landscapeOrientation1;
	private int landscapeOrientation2;

	private boolean canChangeOrientation;

	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite discardPile;

	private Deck deck;
	private Deck deckOriginal;
	
	private Card discardPileTop;
		
	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	private Text discardLegend;

	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;

	private boolean isFirstTurn;

	private AIActionList savedActions;
	private Deck savedDiscard;

	private boolean remainingCards;
	private boolean mustBuy;

	private boolean doSaveStats;

	private SavedGame savedGameState;

	//players
	private IPlayerHand[] players;
	private HandReleaseMultipleExpand humanPlayerHand;
	private int turn;
	private int turnInc;
	private int roundNum;
	private boolean hasAIFinished;

	private boolean playerWentOut;
	private boolean rivalWentOut;
	private int playerGotPot;
	private int rivalGotPot;

	private int minPointsToMeldPlayer;
	private int minPointsToMeldRival;
	private int playerMeldedPoints;
	private int rivalMeldedPoints;

	//options
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	
	private int prefNumPlayers;
	private int prefDirection;
	private int prefTotalPoints;
	private boolean prefAllowJokerUnused;
	private int prefGoOutCond;
	private int prefMinPointsToMeldLowScore;
	private int prefMinPointsToMeldHighScore;

	private int potTurn;

	public void newGame() {
		onResumeGame();
		
		if (prefAllowJoker){
			// Jokers taken out by an earlier game are put back into the original deck. The jokers
			// deck is then emptied so they are not added twice.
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
				// Rank -1 marks a joker. Jokers are kept in the jokers deck so a later game can
				// restore them.
				if (deckOriginal.card.rank == -1){//remove jokers
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
				
		}
		deck.copyFrom(deckOriginal);
		
		isLastTurn = false;
		
		roundNum = 0;
		if(prefNumPlayers == 2) {
			// Seats run 0 to 3 even with two players, so a two-player game steps by 2 and uses
			// only seats 0 and 2; the step is then multiplied by prefDirection.
			turnInc = 1 * 2;
		} else {
			turnInc = 1;
		}
		turnInc *= prefDirection;
		// Seat 0 is the human player.
		this.firstPlayer = 0;	//PLAYER
		
		this.turn = firstPlayer;
		
		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();
		
		newRound();
	}
	
	public void newRound() {
		// Every round starts from the full original deck, reshuffled.
		deck.copyFrom(deckOriginal);
		deck.shuffle();		
		turn = firstPlayer;
		
		isLastTurn = false;
		
		// A value of -1 means that side has not taken a pot; otherwise it holds the seat that took
		// it.
		playerGotPot = -1;
		rivalGotPot = -1;
		playerWentOut = false;
		rivalWentOut = false;
		
		roundNum ++;

		// The stock counter stays hidden until startTurn shows it.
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
		if (prefTotalPoints > 0){
			// The meld minimum depends on each side's game score against half the target. With
			// prefTotalPoints 3000, a side below 1500 needs prefMinPointsToMeldLowScore, otherwise
			// the high-score value. A preference of 0 or less, or a target of 0, leaves the
			// minimum at 0.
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
		
		// All four seats are reset whatever the player count.
		for(int i = 0; i < 4; i++) {
			players[i].reset();
		}
		
		// Animation targets are cleared so no card keeps a target from the previous round.
		for(int i = 0; i < deckOriginal.numCards; i++) {
			deckOriginal.get(i).toX = 0;
			deckOriginal.get(i).toY = 0;
			deckOriginal.get(i).toRot = 0;
		}
		
		CardSpriteManager.clean();
		MeldHighlightManager.reset();
		
		playerMelds.reset();
		rivalMelds.reset();		
		discardPile.reset();
		
		dealCards();

	}
	
	public void startTurn() 
	{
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

		for(int i = 0; i < 4; i++) {
			players[i].cancelTimeOut();
		}	
		// All timeouts are cancelled first so that only the seat in turn has a running timer.
		players[turn].resetTimeOut(30f);
		
		// The discard pile as it stood at turn start, kept next to savedActions, which is reset
		// above.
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
				
				// A black three on top blocks taking the discard pile, so only the stock arrow is
				// offered.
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
			
			if (prefNumPlayers == 4){
				// Seat 2 is the human's partner, so it plays with the player's melds and the
				// player's meld minimum.
				if (turn == 2){ //partner turn
					int nextTurn = nextTurn(turn);
					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, 
									players[0].getNumCards(), players[nextTurn].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
				else{ //rival turn
					// The seat after this rival plays next. The seat after that is this rival's
					// partner, whose card count goes in the partner argument.
					int buyTheFirstCard = nextTurn(turn);
					int partnerNumCards = nextTurn(buyTheFirstCard);
					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0,
									players[partnerNumCards].getNumCards(), players[buyTheFirstCard].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
			}
			else{
				// With two players there is no partner, so 0 is passed for the partner's card
				// count.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
			}
		}
		
		canChangeOrientation = true;
	}
	
	public void endTurn() {
		isFirstTurn = false;
		
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
    	
		discardPile.showFrame(false);

		enableTouchDiscardPile(true);
		
		// On the last turn the game is saved and the round ends. Otherwise the turn advances
		// before saving, so the saved state already names the next player.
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
		
		calculatePoints();
				
		// Hand stats are recorded only when the saved state's doSaveStats flag is not set.
		if (!savedGameState.doSaveStats) Stats.endHand(getApplicationContext(), pointsPlayerRound > pointsRivalRound, prefNumPlayers, AIManager.type, playerWentOut, rivalWentOut, pointsPlayerRound);
				
		isLastTurn = true;
		
		doSaveStats = true;

		// The finished round leaves no saved game behind.
		SaveGameManager.clearSavedGame(getApplicationContext());
		
		savedActions.reset();
		savedDiscard.reset();

		deckNumCards.setVisible(false);
		
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);

		showEndGameScreen();
	}
	
	// Go-out condition: 0 allows going out at any time, 1 needs a meld of 7 or more cards,
	// any other value needs a clean meld of 7 or more cards.
	public boolean canUseAllCards(boolean isPlayer, boolean blockGoOut)
	{
		MeldsOnTable holder;
		switch (prefGoOutCond) 
		{
		case 0:
			return true;
		case 1: 
			
			if (isPlayer)
			{
				// A side that has not taken a pot while one is left may always empty its hand,
				// because doing so takes the pot instead of going out.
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
					// A qualifying meld allows going out unless blockGoOut is set. With no
					// qualifying meld the answer is false either way.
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
			// The achievement counts only when both sides hold a pot and seat 0 took the latest
			// top pot.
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
		
		playerWentOut = false;
		rivalWentOut = false;
		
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
		
		if (!handOut)
		{
			// The top pot is always handed out before the bottom one.
			if (potTop.numCards > 0){	
				
				potTop.startLoop();
				while (potTop.next()) {
					// Sprites are first placed on the pot so the animation moves them from there
					// into the hand.
					CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
					CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
				
				}
				players[turn].showIcon(true);
				players[turn].add(potTop);
				potTop.reset();
				// potTurn is set before the animation starts, because the callback's achievement
				// check reads it.
				potTurn = turn;
				players[turn].update();
			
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
			// Setting hasAIFinished and resetting AITimer lets the bot loop close its turn.
			// endTurn then ends the round because isLastTurn is set.
			isLastTurn = true;
			
			if (isAI) {
				this.hasAIFinished = true;
				AITimer.reset();
			}
		}

	}

}
