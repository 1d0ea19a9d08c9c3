package com.galrelio.tranca;

import android.util.Log;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.sound.GameSoundsManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack {

    //***********************************************************************
    //		GAME STATE
    //***********************************************************************

    private CardsAnimation cardsAnimation;
    private Deck deck;
    private ChangeableText deckNumCards;
    private Text discardLegend;
    private MeldSprite discardPile;
    private boolean hasAIFinished;
    private boolean isLastTurn;
    private Scene mScene;
    private ChangeableText playerMeldPointsText;
    private MeldsOnTable playerMelds;
    private ArrayList<Integer> pointsPlayerPerRound;
    private ArrayList<Integer> pointsRivalPerRound;
    private Deck potBottom;
    private Deck potTop;
    private ChangeableText rivalMeldPointsText;
    private MeldsOnTable rivalMelds;
    private int turn;
    private Card potTopBackCard;
    private Card potBottomBackCard;
    private boolean canChangeOrientation;
    private int roundNum;
    private boolean mustBuy;
    public int firstPlayer;
    private IPlayerHand[] players;
    private MeldSprite playerRedThrees;
    private MeldSprite rivalRedThrees;
    private boolean playerWentOut;
    private boolean rivalWentOut;
    private int playerGotPot;
    private int rivalGotPot;
    private boolean hasGameStarted;
    private boolean remainingCards;
    private boolean doSaveStats;
    private int potTurn;

    //***********************************************************************
    //		AI
    //***********************************************************************

    private TimerHandler AITimer;

    public void handleAIPlayer() {
        updateMeldedPoints();

        // Second half of action 7. The previous call took only the discard pile's top card, and
        // this call moves the rest of the pile into the hand. It returns right away, so each timer
        // tick performs exactly one bot step.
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
            // Cleared before the search, so a hand without a matching card falls through to a
            // normal action in this same call instead of looping.
            mustMeldRedThree = false;
            Deck deck = getRedThreeFromAIHand();
            if (deck.numCards > 0) {
                // In a four-player game seat 2 uses the player's side of the table, as in
                // AICreateNewMeld.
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
            int nextAction = AIManager.getNextAction();

            switch (nextAction) {
                case 0:
                    if (AIManager.hasProcessed) {
                        Log.i("BOT_ACTION", "# The bot has just decided to wait.");
                    } else {
                        Log.i("BOT_ACTION", "Wait! I'm thinking...");
                    }
                    break;
                case 1:
                    Log.i("BOT_ACTION", "# The bot has decided to discard a card.");
                    AIDiscard();
                    break;
                case 2:
                    Log.i("BOT_ACTION", "# The bot has decided to create a new meld on table.");
                    AICreateNewMeld();
                    break;
                case 3:
                    Log.i("BOT_ACTION", "# The bot has decided to add card(s) to an existing meld.");
                    AIAddCardToMeld();
                    break;
                case 4:
                    Log.i("BOT_ACTION", "# The bot has used all his cards.");
                    handleEndCards(true, false);
                    break;
                case 5:
                    Log.i("BOT_ACTION", "# The bot has decided to buy from discard pile.");
                    AIBuyFromDiscardPile();
                    // The buy itself runs later on the update thread. The flag makes the next call
                    // check the newly bought cards for a matching card before any other action.
                    mustMeldRedThree = true;
                    break;
                case 6:
                    Log.i("BOT_ACTION", "# The bot has decided to buy from stock.");
                    AIBuyFromStock();
                    mustMeldRedThree = true;
                    break;
                case 7:
                    Log.i("BOT_ACTION", "# The bot has decided to meld the discard pile top card and buy remaining cards from the pile.");

                    // Tira a carta do topo do lixo pra jogar na mesa
                    // e marca pra pegar o resto do lixo
                    discardPile.meld.remove(discardPile.meld.cards.last());
                    remainingCards = true;
                    discardPile.update();

                    // Se nao ha jogo escolhido, cria um novo senao adiciona ao jogo escolhido
                    if (AIManager.meld == null) {
                        AICreateNewMeld();
                    } else {
                        AIAddCardToMeld();
                    }

                    // Taking the top card counts as this turn's buy.
                    mustBuy = false;
                    break;
                default:
                    Log.i("BOT_ACTION", "# What? The bot has decided to do nothing!");
            }
        }
    }

    /**
     * Returns at most one card, since the loop stops at the first card with rank 8 and suit 2 or
     * 4. Returns an empty deck when none is found.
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
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
                cardsAnimation.updateStockSprites();
                players[turn].add(deck.removeTop());
                players[turn].update();
                cardsAnimation.animate(players[turn], true, null);
                AITimer.reset();

                // Pads the counter to two digits, so 7 shows as "07" and 12 as "12". When the
                // stock empties this first shows "00", and the callbacks below rewrite it once a
                // pot has been joined.
                if (deck.numCards < 10) {
                    deckNumCards.setText("0" + deck.numCards);
                } else {
                    deckNumCards.setText("" + deck.numCards);
                }

                // A drained stock is refilled from potTop first, then from potBottom. Only when
                // both pots are empty is the round marked as its last turn. potTurn and the pot
                // achievements are recorded for the top pot only.
                if (deck.numCards == 0) {
                    if (potTop.numCards > 0) {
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
                                // Cleared so that dealCards and later refills skip a pot card that
                                // has already gone into the stock.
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
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // With no deck chosen, nothing is melded. The timer is only restarted so the bot
                // picks again.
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

                // createNewMeld returns null when it rejects the cards. The hand is then left
                // unchanged.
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

                // Read before addToMeld changes the meld. The sound check compares the old size
                // and clean state with the new ones.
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
                                                      // Orientation changes stay blocked until the hand
                                                      // animation has finished.
                                                      canChangeOrientation = true;
                                                  }
                                              });

                                              // The next timer tick sees hasAIFinished and ends
                                              // the turn 250 ms later.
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

    public static float STOCK_X, STOCK_Y, STOCK_R;
    /**
     * Index 0 is the bottom pot and index 1 the top pot, as used by dealCards.
     */
    public static float POT_X[] = {0, 0};
    public static float POT_Y[] = {0, 0};
    public static float POT_R[] = {0, 0};
    public static float DISCARD_X, DISCARD_Y, DISCARD_R;

    public void dealCards() {
        int i;
        discardPile.reset();
        // One card opens the discard pile, then each pot takes 11 cards. Each hand also takes 11,
        // which removes 67 cards from the stock in a four-player game and 45 in a two-player game.
        discardPile.add(deck.removeTop());
        potTop.join(deck.removeTopDeck(11));
        potBottom.join(deck.removeTopDeck(11));

        // The first card of each pot is kept as the back sprite that stands for the whole pot on
        // screen.
        potTopBackCard = potTop.first();
        potBottomBackCard = potBottom.first();

        if (prefNumPlayers == 4) {
            for (i = 0; i < 4; i++) {
                players[i].reset();
                players[i].add(deck.removeTopDeck(11));
            }
        } else {
            // In a two-player game only seats 0 and 2 receive cards. Seats 1 and 3 are not reset
            // here.
            players[0].reset();
            players[0].add(deck.removeTopDeck(11));
            players[2].reset();
            players[2].add(deck.removeTopDeck(11));
        }

        playerMelds.reset();
        rivalMelds.reset();

        for (i = 0; i < 4; i++) {
            players[i].showBackground(true);
        }
        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);
        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);
        hasGameStarted = false;

        updateMeldedPoints();

        deckNumCards.setText("" + deck.numCards);
        CardSpriteManager.resetLowLevel();

        // Orientation stays locked while the deal is animated.
        canChangeOrientation = false;

        // The table is laid out only after one card-move duration. The handler unregisters itself,
        // so it runs once.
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
                    // hasGameStarted becomes true only here. If anything above throws, the
                    // exception is only printed, and neither startTurn nor saveGame runs.
                    hasGameStarted = true;

                    deckNumCards.setText("" + deck.numCards);
                    deckNumCards.setVisible(true);
                    CardSpriteManager.setTop(deckNumCards);

                    for (int i = 0; i < 4; i++) {
                        players[i].showBackground(true);
                    }
                    startTurn();
                    // Saves after startTurn, so the stored state includes the first turn's setup.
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

    private SavedGame savedGameState;
    public boolean mustMeldRedThree;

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

    /**
     * Writes into the same savedGameState object on every save. Fields that are not assigned here
     * keep whatever the object held before.
     */
    private void saveGame() {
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
        // isLastTurn is stored under the name hasRoundFinished.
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

        // The score lists are copied into arrays of their current size, so an empty list becomes
        // an empty array. Each value is unboxed, and a null entry would throw.
        savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
        for (int i = 0; i < pointsPlayerPerRound.size(); i++) {
            savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
        }
        savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
        for (int i = 0; i < pointsRivalPerRound.size(); i++) {
            savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
        }

        // Always four entries, including the empty seats of a two-player game.
        savedGameState.playersCards = new String[4];
        for (int i = 0; i < 4; i++) {
            savedGameState.playersCards[i] = players[i].save();
        }

        savedGameState.playerMelds = playerMelds.save();
        savedGameState.rivalMelds = rivalMelds.save();
        // The red three piles are written only when their sprites exist.
        if (playerRedThrees != null) {
            savedGameState.playerRedThrees = playerRedThrees.save();
        }
        if (rivalRedThrees != null) {
            savedGameState.rivalRedThrees = rivalRedThrees.save();
        }

        SaveGameManager.saveGame(getApplicationContext(), savedGameState);
    }
}
