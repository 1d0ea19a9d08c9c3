package com.galrelio.tranca;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.ai.AIManager;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack
{
	private Deck deckOriginal;
	private Deck jokers;
	private Deck deck;
	private MeldSprite discardPile;
	
	private Scene mScene;
	
	private boolean mustBuy;
	
	public int firstPlayer;

	private IPlayerHand[] players;

	private AIActionList savedActions;
	private Deck savedDiscard;

	private Card discardPileTop;

	private int turn;
	private int turnInc;
	private Deck potTop;
	private Deck potBottom;
	private Card potTopBackCard;
	private Card potBottomBackCard;

	private CardsAnimation cardsAnimation;
	private ChangeableText deckNumCards;
	private Text discardLegend;
	private boolean hasAIFinished;
	private boolean isLastTurn;
	private ChangeableText playerMeldPointsText;
	private MeldsOnTable playerMelds;
	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;
	private ChangeableText rivalMeldPointsText;
	private MeldsOnTable rivalMelds;
	private int screenOrientation;
	private int landscapeOrientation1;
	private int landscapeOrientation2;
	private boolean canChangeOrientation;
	private int prefOrientationType;
	private int roundNum;
	private MeldSprite playerRedThrees;
	private MeldSprite rivalRedThrees;
	private boolean playerWentOut;
	private boolean rivalWentOut;
	private int playerGotPot;
	private int rivalGotPot;
	private int minPointsToMeldPlayer;
	private int minPointsToMeldRival;
	private boolean hasGameStarted;
	private boolean doSaveStats;
	private int pointsPlayerRound;
	private int pointsRivalRound;
	private int pointsPlayerGame;
	private int pointsRivalGame;
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	private int prefNumPlayers;
	private int prefDirection;
	private int prefTotalPoints;
	private boolean prefAllowJoker;
	private boolean prefAllowGroup;
	private boolean prefOpenDiscard;
	private boolean prefDiscardFirstAuto;
	private boolean pref2AWorth500;
	private boolean prefAAWorth1000;
	private boolean prefAllowAA;
	private int prefAceUsage;
	private boolean prefAllowHalfCleanRuns;
	private int prefGoOutCond;
	private int prefMinPointsToMeldLowScore;
	private int prefMinPointsToMeldHighScore;
	
	//------------------------------------
	// AUTO-SAVE SYSTEM
	//------------------------------------
	private SavedGame savedGameState;

    public static float POT_X[] = { 0, 0 };
    public static float POT_Y[] = { 0, 0 };
    public static float POT_R[] = { 0, 0 };
    
	/**
	 * Rebuilds a saved game. Preferences are read first because the joker setup, rules and AI
	 * settings below depend on them, and the stock is loaded last, after every other pile has been
	 * restored from the same deck.
	 */
	private void loadGame()
    {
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
            // Returns jokers kept aside by an earlier no-joker game to deckOriginal, then empties
            // the jokers deck so they are not added twice.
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
            // Cards of rank -1 are moved out of deckOriginal into the jokers deck.
            while(deckOriginal.next())
                if(deckOriginal.card.rank == -1)
                {
                    jokers.addBottom(deckOriginal.remove(deckOriginal.card));
                }
        }
        // The working deck is rebuilt from deckOriginal only after the jokers have been added or
        // removed, so it matches the saved joker preference.
        deck.copyFrom(deckOriginal);
        
        //Set meld rules
        MeldsOnTable.RULES = 1;
        // RULES always ends up as 3 here.
        MeldsOnTable.RULES += 2;

        playerMelds.updateRules();
        rivalMelds.updateRules();
        
        if(prefOpenDiscard)
            discardPile.setType(1);
        else
            discardPile.setType(3);

        Points.doAKWorth500 = pref2AWorth500;
        Points.doAAWorth1000 = prefAAWorth1000;
        Points.isAAAlowed = prefAllowAA;
        Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

        AIManager.areGroupsAllowed = prefAllowGroup;
        AIManager.isDiscardOpen = prefOpenDiscard;
        AIManager.setType(savedGameState.aiType);
        AIManager.numPlayers = prefNumPlayers;

        updateOrientationConstants();

        pointsPlayerGame = 0;
        pointsRivalGame = 0;
        // Both per-round arrays are read with the player array's length, so they must be the same
        // length. Game totals are summed from the rounds, e.g. rounds of 300 and 450 give 750.
        for(int i = 0; i < savedGameState.pointsPlayerPerRound.length; i++)
        {
            pointsPlayerPerRound.add(savedGameState.pointsPlayerPerRound[i]);
            pointsRivalPerRound.add(savedGameState.pointsRivalPerRound[i]);

            pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
            pointsRivalGame += savedGameState.pointsRivalPerRound[i];
        }
        
        // A null or empty saved discard pile leaves the pile as it is.
        if(savedGameState.discardPile != null && savedGameState.discardPile.length() > 0)
            discardPile.load(savedGameState.discardPile, deck);
        
        potTop.load(savedGameState.potTop, deck);
        potBottom.load(savedGameState.potBottom, deck);

		// The first card of each pot is kept as its visible back card. It is moved into place
		// further down only when it is not null.
		potTopBackCard = potTop.first();
		potBottomBackCard = potBottom.first();
		
        // All four seats are loaded, even in a two-player game.
        for(int i = 0; i < 4; i++)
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

        deck.load(savedGameState.stock, deck);
        isLastTurn = false;
        // With two players only seats 0 and 2 play, so the step is 2. prefDirection sets the sign,
        // which gives the direction of play.
        if(prefNumPlayers == 2)
            turnInc = 2;
        else
            turnInc = 1;
        turnInc *= prefDirection;
        pointsPlayerRound = 0;
        pointsRivalRound = 0;
        savedActions.reset();
        checkEnableUndoButton();

        // Snapshot taken after the discard pile is restored and the saved actions are cleared.
        savedDiscard = discardPile.meld.cards.clone();
        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);
        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);

        minPointsToMeldPlayer = 0;
        minPointsToMeldRival = 0;
        // A player below half of prefTotalPoints gets the low-score minimum, otherwise the
        // high-score one. For example, with 3000 total, 1499 points uses the low value and 1500
        // the high one. A zero total or a zero minimum leaves the minimum at 0.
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
        
        // A value of 0 or more is the seat that took a pot. A negative value means no pot was
        // taken.
        if(playerGotPot >= 0)
            players[playerGotPot].showIcon(true);
        if(rivalGotPot >= 0)
            players[rivalGotPot].showIcon(true);

        // Orientation changes stay blocked while the cards animate into place. startTurnLoaded
        // allows them again.
        canChangeOrientation = false;
            
        updateScreenEntities();

        players[turn].highlightBackground(false);
        players[turn].resetTimeOut(30.0F);

        for(int i = 0; i < 4; i++)
            players[i].showBackground(true);

        // Pads to two digits, e.g. 7 is shown as "07".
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
        
        // Waits one card-move duration so the restore animation can finish. The handler
        // unregisters itself, so it fires only once.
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

	/**
	 * Resumes play after a restore. A round that was already over goes straight to endRound.
	 */
	private void startTurnLoaded()
	{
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
            if(mustBuy)
            {
                enableTouchStock(true);
                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowStock);
                
        		//Check if must show only arrow from stock
                discardPileTop = discardPile.meld.cards.last();
                // A discard top card of rank 8 in suit 1 or 3 shows only the stock arrow.
                if( discardPileTop.rank==8 &&
                		(discardPileTop.suit==1 || discardPileTop.suit==3) )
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
                // In four-player games seat 2 plays with seat 0. It uses the player melds and
                // minimum, and is given seat 0's card count as its partner's count.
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
                // With two players the other seat is always the rival and has no partner, so the
                // partner card count is passed as 0.
                AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds,
                        minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0,
                        0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
            }
        }
        
        // The screen refresh is deferred to the engine update thread.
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
    
    private TimerHandler				arrowTimerHandler;
    
    private Sprite sptArrowStock;
    private Sprite sptArrowDiscardPile;
    
    private boolean						isArrowTimeHandlerRegistered;
    
    /**
     * The arrow timer is registered only once, tracked by isArrowTimeHandlerRegistered. This keeps
     * repeated calls from adding it to the scene twice.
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
    
    /**
     * Unregisters the arrow timer only if it is registered, so calling this again is harmless.
     */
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
     * Expects turnNow in 0..3 and turnInc between -4 and 4. Only one wrap is applied. With a step
     * of -1, seat 0 goes to -1 + 4 = 3. With a step of 2, seat 2 goes to 4 % 4 = 0.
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
    
    private void updateOrientationConstants()
    {
		// Type 1 follows the device orientation, type 3 always uses landscape, and any other type
		// uses portrait.
		if(prefOrientationType == 1)
		{
			if(screenOrientation == landscapeOrientation1) //landscape
				setLandscapeConstants();
			else if(screenOrientation == landscapeOrientation2) //landscape
				setInvertedLandscapeConstants();
			else
				setPortraitConstants();
		}
		else if(prefOrientationType == 3)
			setLandscapeConstants();
		else
			setPortraitConstants();
	}

}
