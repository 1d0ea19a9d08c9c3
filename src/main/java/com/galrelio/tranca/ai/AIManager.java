/*
 * Holds the game state the bot reasons over and steps it through one turn as buy, then meld, then
 * discard. init fixes the discard pile, stock, player count and callback and selects the easy
 * behaviour. start loads the current hand, melds and table facts into static fields and then calls
 * the chosen IAIType. The Runnables build candidate plays from a copy of playerCards without
 * rank-8 cards, then call onProcessEnd, which sets hasProcessed and notifies the callback; until
 * that flag is true, getNextAction answers ACTION_WAIT. Every field is static, so all callers
 * share one set of state.
 */
package com.galrelio.tranca.ai;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.tranca.ai.type.AIEasy;
import com.galrelio.tranca.ai.type.AIHard;
import com.galrelio.tranca.ai.type.AINormal;
import com.galrelio.tranca.ai.type.IAIType;

import java.util.ArrayList;

/**
 * This is the IA's brain.
 *
 */
public class AIManager
{
    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------

    /** AI state: The next action is buy. */
    public static final int STATE_BUY = 1;
    /** AI state: The next action is meld. */
    public static final int STATE_MELD = 2;
    /** AI state: The next action is discard. */
    public static final int STATE_DISCARD = 3;
    /** AI action: Wait. */
    public static final int ACTION_WAIT = 0;
    /** AI action: Discard. */
    public static final int ACTION_DISCARD = 1;
    /** AI action: Create Meld. */
    public static final int ACTION_CREATE_MELD = 2;
    /** AI action: Add to Meld. */
    public static final int ACTION_ADD_TO_MELD = 3;
    /** AI action: Used all cards. */
    public static final int ACTION_USED_ALL = 4;
    /** AI action: Buy Discard. */
    public static final int ACTION_BUY_DISCARD = 5;
    /** AI action: Buy Stock. */
    public static final int ACTION_BUY_STOCK = 6;
    /** AI action: Buy discard & use pair on top card. */
    public static final int ACTION_BUY_DISCARD_MELD_TOP_CARD = 7;
    /** AI type: easy. */
    public static final int TYPE_EASY = 1;
    /** AI type: normal. */
    public static final int TYPE_NORMAL = 2;
    /** AI type: hard. */
    public static final int TYPE_HARD = 3;

    // ---------------------------------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------------------------------

    public static Deck playerHandCards;
    public static ArrayList<MeldSprite> playerTeamMelds;
    public static ArrayList<MeldSprite> rivalTeamMelds;
    public static Deck stock;
    public static Meld discardPile;
    public static Deck deck;
    public static Card cardBought;
    public static MeldSprite meld;
    public static Card card;
    public static Deck playerCards;
    /**
     * getNextAction is the only method here that changes it, and only from STATE_BUY to
     * STATE_MELD.
     */
    public static int state = STATE_BUY;
    public static int numPlayers;
    public static int minPointsToMeld;
    public static int partnerNumCards;
    public static int nextRivalNumCards;
    public static boolean isDiscardOpen;
    public static boolean canUseAllCards;
    public static boolean playerTeamHasGotPot;
    public static boolean rivalTeamHasGotPot;
    public static boolean areGroupsAllowed;
    public static boolean bothPotAvailable;
    public static int type;
    public static IAIType AIBot;
    public static boolean mustStartProcess;
    /**
     * Read by getNextAction as its gate; onProcessEnd is the only method here that sets it, and
     * nothing in this class clears it.
     */
    public static boolean hasProcessed;
    public static IAIProcessFinished callBack;
    /** Runnable to be run like a thread process */
    public static Runnable process = new Runnable()
    {
        @Override
        public void run()
        {
            // Works on a clone so removing rank-8 cards leaves the real hand untouched; the team
            // melds are filtered into a new list for the same reason. AIProcess then fills its
            // static actionList before onProcessEnd signals completion.
            Deck cloneDeck = removeThreesFromPlayerHand(playerCards.clone());
            ArrayList<MeldSprite> meldsWithoutThrees = removeThreesFromPlayerMelds(playerTeamMelds);
            AIProcess.startProcess(cloneDeck, meldsWithoutThrees);
            onProcessEnd();
        }
    };

    public static Runnable processAllPossibleMelds = new Runnable()
    {
        @Override
        public void run()
        {
            Deck cloneDeck = removeThreesFromPlayerHand(playerCards.clone());
            ArrayList<MeldSprite> meldsWithoutThrees = removeThreesFromPlayerMelds(playerTeamMelds);
            // Same preparation as process, but hands the filtered cards to AIActionCreator to
            // build every meld the bot could lay down.
            AIActionCreator.INSTANCE.createAllPossibleBotMelds(cloneDeck, meldsWithoutThrees);
            onProcessEnd();
        }
    };

    public static Runnable processAddOneCardToMelds = new Runnable()
    {
        @Override
        public void run()
        {
            Deck cloneDeck = removeThreesFromPlayerHand(playerCards.clone());
            ArrayList<MeldSprite> meldsWithoutThrees = removeThreesFromPlayerMelds(playerTeamMelds);
            // Same preparation again; this variant asks AIActionCreator to grow melds by adding
            // one card at a time.
            AIActionCreator.INSTANCE.createBotMeldByAddingOneCardPerTime(cloneDeck, meldsWithoutThrees);
            onProcessEnd();
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    /** Constructor. */
    private AIManager()
    {
        // nothing to do
    }

    /** Initialize the class. */
    public static void init(Meld discardPile, Deck stock, int numPlayers,
                            IAIProcessFinished callBack)
    {
        AIManager.discardPile = discardPile;
        AIManager.stock = stock;
        AIManager.numPlayers = numPlayers;
        AIManager.callBack = callBack;

        // Every init resets the behaviour to easy, replacing any type chosen earlier with setType.
        type = TYPE_EASY;
        AIBot = new AIEasy();
    }

    /** Start AI. */
    public static void start(Deck playerHandCards, ArrayList<MeldSprite> playerTeamMelds,
                             ArrayList<MeldSprite> rivalTeamMelds, int minPointsToMeld,
                             boolean canUseAllCards, boolean playerTeamHasGotPot,
                             boolean rivalTeamHasGotPot, int partnerNumCards,
                             int nextRivalNumCards, boolean bothPotAvailable)
    {
        // Each turn begins at the buy step, wherever the previous turn stopped.
        state = STATE_BUY;

        // These are reference assignments, so later changes to the caller's hand or meld lists are
        // visible through these fields.
        AIManager.playerHandCards = playerHandCards;
        AIManager.playerTeamMelds = playerTeamMelds;
        AIManager.rivalTeamMelds = rivalTeamMelds;
        AIManager.minPointsToMeld = minPointsToMeld;
        AIManager.canUseAllCards = canUseAllCards;
        AIManager.playerTeamHasGotPot = playerTeamHasGotPot;
        AIManager.rivalTeamHasGotPot = rivalTeamHasGotPot;
        AIManager.partnerNumCards = partnerNumCards;
        AIManager.nextRivalNumCards = nextRivalNumCards;
        AIManager.bothPotAvailable = bothPotAvailable;

        AIBot.start();
    }

    /** Marks the thinking process as done and notifies the callback. */
    public static void onProcessEnd()
    {
        hasProcessed = true;

        Log.i("BOT_ACTION", "# The bot has finished to think.");

        // callBack is set only by init, so init must have run before any Runnable finishes or this
        // call throws a NullPointerException.
        callBack.onProcessFinished();
    }

    /** Sets a new type to AI. */
    public static void setType(int type)
    {
        // Unknown values fall into the default branch shared with TYPE_EASY, so setType(7) leaves
        // type at TYPE_EASY with a new AIEasy. A new bot object is created even when the type does
        // not change.
        switch(type)
        {
            case TYPE_EASY:
            default:
                AIManager.type = TYPE_EASY;
                AIBot = new AIEasy();
                break;
            case TYPE_NORMAL:
                AIManager.type = TYPE_NORMAL;
                AIBot = new AINormal();
                break;
            case TYPE_HARD:
                AIManager.type = TYPE_HARD;
                AIBot = new AIHard();
                break;
        }
    }

    /** Decides the bot's next action according to the current state. */
    public static int getNextAction()
    {
        if (!hasProcessed) {
            Log.i("BOT_ACTION", "Wait! I'm thinking...");
            return ACTION_WAIT;
        }

        switch (state)
        {
            case STATE_BUY:
                Log.i("BOT_ACTION", "# getNextAction - state [STATE_BUY]");
                // The state advances before the buy decision is returned, so the next call goes to
                // decideActions.
                state = STATE_MELD;
                mustStartProcess = true;
                return AIBot.decideBuyFrom();
            case STATE_MELD:
                Log.i("BOT_ACTION", "# getNextAction - state [STATE_MELD]");
                // The meld and discard branches leave state unchanged, so repeated calls keep
                // reaching the same decide method until something else sets state.
                return AIBot.decideActions();
            case STATE_DISCARD:
                Log.i("BOT_ACTION", "# getNextAction - state [STATE_DISCARD]");
                return AIBot.decideDiscard();
            default:
                Log.i("BOT_ACTION", "# The bot is waiting (state: " + state + ")");
                return ACTION_WAIT;
        }
    }

    /** True when every card in the hand matches the card just bought. */
    public static boolean onlyBoughtCards()
    {
        // An empty hand has no mismatch and returns true; isSame decides what counts as the same
        // card.
        for (int i = 0; i < playerHandCards.numCards; i++)
        {
            if (!playerHandCards.get(i).isSame(cardBought))
                return false;
        }
        return true;
    }

    /** Removes all 3s from player's hand. */
    private static Deck removeThreesFromPlayerHand(Deck clone)
    {
        // Returns the same clone it was given, now without rank-8 cards.
        clone.startLoop();

        while (clone.next())
        {
            // 8 is the rank value of the 3s
            if (clone.card.rank == 8)
            {
                clone.remove(clone.card);
            }
        }

        return clone;
    }

    /** Removes melds starting with 3s from player's team melds. */
    private static ArrayList<MeldSprite> removeThreesFromPlayerMelds(ArrayList<MeldSprite> melds)
    {
        ArrayList<MeldSprite> result = new ArrayList<MeldSprite>();

        for (int i =0; i < melds.size(); i++)
        {
            // Only the first card of each meld is checked, and the kept MeldSprite objects are
            // shared with the input list rather than copied.
            if (melds.get(i).meld.cards.first().rank != 8)
            {
                result.add(melds.get(i));
            }
        }

        return result;
    }
}
