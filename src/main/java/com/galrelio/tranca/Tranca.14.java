package com.galrelio.tranca;
import com.lormeren.tranca.model.GameState;
import com.lormeren.tranca.model.GameStateJson;
import com.lormeren.tranca.model.Pot;
import com.lormeren.tranca.model.Score;
import com.lormeren.tranca.model.Team;
import com.lormeren.tranca.model.TrancaPlayer;
import com.lormeren.tranca.model.Turn;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.FinishMatchData;
import com.galrelio.multiplayer.commands.model.GameStateData;
import com.galrelio.multiplayer.commands.model.PlayerCardsData;
import com.galrelio.multiplayer.commands.model.ScoreTeam;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import sfs2x.client.core.BaseEvent;

/**
 * Activity that applies server commands, one at a time, to the table sprites. Seat 0 is always the
 * local player.
 */
public class Tranca extends BaseGameActivity implements IServerCommandCallBack 
{ 
	private Map<String, IPlayerHand> mpPlayers;
	private Map<String, Integer> playerPosFromId;
		
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	public	static GameStateJson jSonConverter = new GameStateJson();
	private CardsAnimation cardsAnimation;
	private MeldsOnTable playerMelds; // Player melds on table
	private MeldsOnTable rivalMelds; // Rival's melds on table
	private GameState gameState;
	private int prefNumPlayers;
	private Team playerTeam;
	private Team rivalTeam;
	private Turn mpTurn;
	private boolean mpHasGameStarted;
	private long mpTimeOutCurrentTime;
	private Deck[] mpDecksFake;
	private boolean mpIsProcessing; 
	private boolean mpHasGameStateReceived;
	private boolean mpHasPlayerCardsReceived;
	private boolean mpHasGameFinished;

	private Scene mScene;
	private TimerHandler mpCommandTimer;
	private Deck potTop;
	private Deck potBottom;
	private Card potTopBackCard;
	private Card potBottomBackCard;
	private MeldSprite playerRedThrees;
	private MeldSprite rivalRedThrees;
	
	private Card discardPileTop;
	private boolean isLastTurn;
	
	private Deck mpDeck;
	
	private Deck deck;
	private ChangeableText deckNumCards;
	private MeldSprite discardPile;
	private HandReleaseMultipleExpand humanPlayerHand;
	private IPlayerHand[] players;
	
	private int pointsPlayerRound;
	private int pointsRivalRound;
	
	private int pointsPlayerGoingOut;
	private int pointsPlayerCleanRuns;
	private int pointsPlayerDirtyRuns;
	private int pointsPlayerRunsAK;
	private int pointsPlayerRunsAA;
	private int pointsPlayerCardsMelded;
	private int pointsPlayerCardsHands;
	private int pointsPlayerPot;
	private int pointsPlayerRedThree;
	
	private int pointsRivalGoingOut;
	private int pointsRivalCleanRuns;
	private int pointsRivalDirtyRuns;
	private int pointsRivalRunsAK;
	private int pointsRivalRunsAA;
	private int pointsRivalCardsMelded;
	private int pointsRivalCardsHands;
	private int pointsRivalPot;
	private int pointsRivalRedThree;
	private long turnGuardTimeStart;
	private long turnGuardTimeEnd;
	
	/**
	 * Takes at most one queued command per call. The timer is reset only after a command was
	 * handled, and an empty queue clears mpIsProcessing. A command name that matches no branch is
	 * still consumed.
	 */
	private void mpProcessServerCommandOnQueue() { 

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
				// A new turn opens the guard window, and its end stays open at Long.MAX_VALUE
				// until something else sets it.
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
	 * Runs only once per game; a repeated gameState is ignored. Other players' hands, the stock
	 * and the pots are built from mpDecksFake back cards taken by deckId. The discard pile and
	 * melds take face cards out of mpDeck.
	 */
	public void cmdGameState(String cmdData) {
		if (mpHasGameStateReceived == true) return;
		final String myPlayerId = PlayerProfile.INSTANCE.getId();

		final GameStateData gameStateData = (GameStateData) jSonConverter.fromJson(cmdData, GameStateData.class);
		gameState = gameStateData.getGameState();
		
		TrancaGameManager.setRules(getApplicationContext(), 2);
		updateRules();

		playerPosFromId = new HashMap<String, Integer>();

		Deck playerHand = new Deck();
		final List<TrancaPlayer> players = gameState.getPlayers();

		// The local player is always bound to seat 0, whatever seat the server gives it.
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
					if (tempPlayerPos < 0) {
						tempPlayerPos = prefNumPlayers + tempPlayerPos;
					}

					playerPosFromId.put(players.get(i).getId(), tempPlayerPos);
					mpPlayers.put(players.get(i).getId(), this.players[tempPlayerPos]);	

					List<com.lormeren.tranca.model.card.Card> pCards = players.get(i).getCards();
					// One temporary deck is reused for every opponent, so it must be emptied
					// before each hand is filled.
					playerHand.reset();
					for (int j = 0; j < pCards.size(); j++) {
						playerHand.addBottom(mpDecksFake[pCards.get(j).getDeckId()].removeTop());
					}
					this.players[tempPlayerPos].add(playerHand);
					mScene.registerUpdateHandler(this.players[tempPlayerPos].setupTimeOut());

				} else {    
					playerPosFromId.put(players.get(i).getId(), 0);
				} 
			}

		} else { // 2 players version

			// With two players the opponent always takes seat 2, opposite the local player.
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
		// Filled from the last server card back to the first with addBottom. Reversing the loop
		// changes which card ends up on top.
		for (int i = serverDeck.size() - 1; i >= 0; i--){
			deck.addBottom(mpDecksFake[serverDeck.get(i).getDeckId()].removeBottom());
		}

		CardSpriteManager.hide(discardPile.meld.cards);
		discardPile.reset();

		List<com.lormeren.tranca.model.card.Card> servertDiscardPile = gameState.getDiscardPile().getCards();
		for (int i = 0; i < servertDiscardPile.size(); i++){
			discardPile.add(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck,servertDiscardPile.get(i), true)));
		}


		// With two pots, server pot 1 becomes potTop and pot 0 becomes potBottom. With one pot
		// only potBottom is filled. Any pot back card that is not built here is set to null.
		if (gameState.getPots().size() == 2){

			List<com.lormeren.tranca.model.card.Card> potTopCards = ((Pot) gameState.getPots().get(1)).getCards();
			for (int i = potTopCards.size() - 1; i >= 0; i--){
				potTop.addBottom(mpDecksFake[potTopCards.get(i).getDeckId()].removeBottom());
			}
			potTopBackCard = potTop.first();

			List<com.lormeren.tranca.model.card.Card> potBottomCards = ((Pot) gameState.getPots().get(0)).getCards();
			for (int i = potBottomCards.size() - 1; i >= 0; i--){
				potBottom.addBottom(mpDecksFake[potBottomCards.get(i).getDeckId()].removeBottom());
			}
			potBottomBackCard = potBottom.first();

		} else if (gameState.getPots().size() == 1) {

			List<com.lormeren.tranca.model.card.Card> potCards = ((Pot) gameState.getPots().get(0)).getCards();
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
		// Any team whose id differs from the local player's team is stored as the rival. If there
		// are several such teams, the last one checked, the lowest index, wins.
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
			// The map key is the meld id. It is copied onto the meld so both lookup maps use the
			// same id.
			currMeld.setId(entry.getKey());

			tempMeld.reset();
			for (int i = currMeld.getCards().size() - 1; i >= 0; i--){
				tempMeld.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, (com.lormeren.tranca.model.card.Card) currMeld.getCards().get(i), true)));
			}

			// All red threes of a team are gathered into a single sprite and never enter the id
			// maps. Player melds for which createNewMeld returns null are not mapped either.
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
				tempMeld.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, (com.lormeren.tranca.model.card.Card) currMeld.getCards().get(i), true)));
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

			MeldSprite rivalTeamMeld = rivalMelds.createNewMeld(tempMeld);
			if (rivalTeamMeld != null){
				rivalTeamMeld.meld.points =  currMeld.getTotalScore(); 
				// Rival melds are mapped only from id to sprite; no reverse map is kept for them.
				rivalTeamMeldIdToMeld.put(currMeld.getId(), rivalTeamMeld);
			}

		}    

		// The flag is set before the start check, so that check already counts this command as
		// received.
		this.mpHasGameStateReceived = true;

		mpCheckAndStartTheGame();

	}


	/**
	 * Runs only once; the local hand gets real face cards taken from mpDeck.
	 */
	public void cmdPlayerCards(String cmdData) {
		if (mpHasPlayerCardsReceived == true) return;

		PlayerCardsData playerCardsData = (PlayerCardsData) jSonConverter.fromJson(cmdData, PlayerCardsData.class);
		List<com.lormeren.tranca.model.card.Card> myCards = playerCardsData.getCards();
		for (int i = 0; i < myCards.size(); i++) {
			players[0].add(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, myCards.get(i), true)));    				
		}

		this.mpHasPlayerCardsReceived = true;

		mpCheckAndStartTheGame();

	}


	public void cmdDiscard(final String cmdData) {
		// Discards that arrive before the game has started are dropped.
		if (mpHasGameStarted == false) return;

		mpTimeOutCurrentTime = System.currentTimeMillis();

		// The sprite and hand changes run on the engine update thread, and the payload is parsed
		// there as well.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				DiscardData discardTurn = (DiscardData) jSonConverter.fromJson(cmdData, DiscardData.class);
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


	/**
	 * Returns the hand card that matches the server card. If the hand has no face card for it, as
	 * in an opponent hand of back cards, the face card is taken from mpDeck. That card then
	 * replaces the last hand card with rank 0 and the same deckId, both in the sprite and in the
	 * deck. The result may still be null if mpDeck has no match either.
	 */
	private Card mpGetCardFromPlayerHand(Deck cards, com.lormeren.tranca.model.card.Card discardCard)	{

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
		if (mpHasGameStarted == false) return;
		// A draw from an empty stock is ignored, so removeTop is never called on it.
		if (deck.numCards == 0) return;

		mpTimeOutCurrentTime = System.currentTimeMillis();

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				CardSpriteManager.get(cardsAnimation.stock.getTop()).setColor(1.0f, 1.0f, 1.0f); 

				DrawStockData myTurn = (DrawStockData) jSonConverter.fromJson(cmdData, DrawStockData.class);

				// Only the local player sees the drawn face. The top back card of the stock is
				// swapped for the real card before it moves to the hand, while opponents receive
				// the back card.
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
				// Keeps the counter at two digits, so 7 shows "07" and 12 shows "12".
				if (deck.numCards < 10){
					deckNumCards.setText("0" + deck.numCards);
				} else {
					deckNumCards.setText("" + deck.numCards);
				}

				// After a stock draw there is no discard-pile top card to track.
				discardPileTop = null;
				GameSoundsManager.INSTANCE.playCard();
				hideWaitingServerScreen(); 

			}   				
		});

	}

	/**
	 * Unlike the in-game commands, this one is applied even if the game has not started. Each team
	 * score is matched by team id, and every team that is not the player's fills the rival fields.
	 */
	public void cmdFinishMatch (String cmdData){

		FinishMatchData finishMatchData = (FinishMatchData) jSonConverter.fromJson(cmdData, FinishMatchData.class);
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
		deckNumCards.setVisible(false);
		// Clears the stored interrupted game once the match has ended.
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);

		hideWaitingServerScreen();	
		showEndGameScreen();

	}

}
