/*
 * Easy-level AI player that works through static state in AIManager and the action list in
 * AIProcess. start() gathers the playable cards, resets per-turn state and runs AIManager.process
 * on a new thread. decideBuyFrom reads AIProcess.actionList to choose stock or discard pile.
 * decideActions commits fitting actions into a queue and hands them back one per call through
 * AIManager.deck and AIManager.meld, and decideDiscard picks a card into AIManager.card. handCards
 * tracks the cards not yet committed, so later actions are checked only against free cards, and
 * meldedPoints sums committed cards against AIManager.minPointsToMeld.
 */
package com.galrelio.tranca.ai.type;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.tranca.Points;
import com.galrelio.tranca.ai.AIAction;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.ai.AIProcess;

public class AIEasy implements IAIType
{
    /**
     * Scratch reference to the action being examined; decideBuyFrom and decideActions overwrite it
     * on every loop step.
     */
    private AIAction action;
    /**
     * Sum of Points.cardsPoints over the cards of actions committed since the last reset, compared
     * with AIManager.minPointsToMeld.
     */
    private int meldedPoints;

    /**
     * The action that uses the closed discard pile's top card; once it is set, later actions
     * holding that card go through the supporting-action branch.
     */
    private AIAction targetAction;
    /**
     * True only when a minimum is configured and the player's team has no melds yet; set in start
     * and cleared once a target action meets the minimum.
     */
    private boolean checkMinPoints = false;

    /**
     * Cards still free for new actions; the cards of each committed action are removed from it.
     */
    private Deck handCards = new Deck();

    private AIActionList necessaryActions = new AIActionList(50);

    /**
     * Keeps the action-list filtering in decideActions to one pass per process run; it is reset
     * when the process restarts.
     */
    private boolean hasProcessedActions = false;

    /**
     * Whether queued actions may be played; false while checkMinPoints is set and meldedPoints is
     * below the minimum.
     */
    private boolean okToExecute = false;

    /**
     * Prepares a turn: with a closed pile only its top card joins the playable cards, otherwise
     * the whole pile does; the thread is started only after playerCards and the per-turn fields
     * are reset.
     */
    @Override
    public void start()
    {
        AIManager.cardBought = null;

        Deck deck = new Deck();
        deck.join(AIManager.playerHandCards);
        // A closed but empty pile falls to the else branch and joins nothing.
        if(!AIManager.isDiscardOpen && AIManager.discardPile.numCards > 0)
        {
            deck.addBottom(AIManager.discardPile.cards.last());
        }
        else
        {
            deck.join(AIManager.discardPile.cards);
        }

        AIManager.playerCards = deck;

        handCards.reset();
        handCards.join(deck);

        meldedPoints = 0;
        necessaryActions.reset();

        targetAction = null;

        checkMinPoints = false;
        if(AIManager.minPointsToMeld > 0)
        {
            checkMinPoints = AIManager.playerTeamMelds.size() == 0;
        }

        AIManager.hasProcessed = false;

        Log.i("BOT_ACTION", "Let me think...");

        (new Thread(AIManager.process)).start();
    }

    /**
     * Returns the source to draw from; the first three checks send the player to stock no matter
     * what the action list says.
     */
    @Override
    public int decideBuyFrom()
    {
        if(AIManager.discardPile.numCards == 0)
        {
            return AIManager.ACTION_BUY_STOCK;
        }
        else
        if(AIManager.discardPile.numCards == 1 && AIManager.playerHandCards.numCards == 1 && AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)))
        {
            // A lone discard identical to the lone hand card is not taken.
            return AIManager.ACTION_BUY_STOCK;
        }
        else
        if(AIManager.discardPile.cards.last().rank == 8 && (AIManager.discardPile.cards.last().suit == 1 || AIManager.discardPile.cards.last().suit == 3))
        {
            // A rank 8 top card in suit 1 or 3 is never taken.
            return AIManager.ACTION_BUY_STOCK;
        }

        // Closed pile: the discard is bought only when an action containing its top card fits, and
        // the result is ACTION_BUY_DISCARD_MELD_TOP_CARD with that action's cards and meld;
        // otherwise stock.
        if(!AIManager.isDiscardOpen)
        {
            if(AIProcess.actionList.numActions > 0)
            {
                Card card = AIManager.discardPile.cards.last();

                for(int i = 0; i < AIProcess.actionList.numActions; i++)
                {
                    action = AIProcess.actionList.actions[i];

                    if(targetAction == null && action.cards.indexOf(card) >= 0)
                    {
                        // The score must be positive, and the action must be a same-suit run, a
                        // group, or an addition to a meld that is not same-suit.
                        if(action.score > 0 && (action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit)))
                        {
                            if(handCards.hasCards(action.cards))
                            {
                                // Unless all cards may be used, the action must be smaller than
                                // handCards plus pile size minus 2: 9 free cards and a 4-card pile
                                // allow at most 10 cards.
                                if(AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2)
                                {
                                    // Without a minimum, the first fitting action is enough to
                                    // return ACTION_BUY_DISCARD_MELD_TOP_CARD.
                                    if(!checkMinPoints)
                                    {
                                        AIManager.deck = action.cards;
                                        AIManager.meld = action.dest;

                                        return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                    }
                                    else
                                    {
                                        // With a minimum to reach, the target is held back and its
                                        // cards and points are booked so the remaining actions can
                                        // make up the difference.
                                        targetAction = action;

                                        meldedPoints += Points.cardsPoints(action.cards);

                                        action.cards.startLoop();
                                        while(action.cards.next())
                                        {
                                            handCards.remove(action.cards.card);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    if((meldedPoints < AIManager.minPointsToMeld || !checkMinPoints) && (action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit)))
                    {
                        // Supporting actions are gathered only while the minimum is unmet, or
                        // always when no minimum applies, and are queued in necessaryActions for
                        // decideActions to play.
                        if(handCards.hasCards(action.cards))
                        {
                            if(AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2)
                            {
                                meldedPoints += Points.cardsPoints(action.cards);

                                action.cards.startLoop();
                                while(action.cards.next())
                                {
                                    handCards.remove(action.cards.card);
                                }

                                necessaryActions.add(action);
                            }
                        }
                    }
                }

                // The buy goes ahead only if a target exists and the booked points reach the
                // minimum; with a minimum of 100 and 60 booked, the player buys from stock
                // instead.
                if(targetAction != null && (meldedPoints >= AIManager.minPointsToMeld || !checkMinPoints))
                {
                    checkMinPoints = false;

                    AIManager.deck = targetAction.cards;
                    AIManager.meld = targetAction.dest;

                    return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                }

                // Without a workable target the queued supporting actions are dropped.
                necessaryActions.reset();
            }

            return AIManager.ACTION_BUY_STOCK;
        }
        else
        if(AIProcess.actionList.numActions > 0)
        {
            // Open pile: the actions are sorted, and the first positive-score one that shares any
            // card with the pile decides, taking the discard with about 95% chance and stock
            // otherwise.
            AIProcess.actionList.sort(false);

            for(int i = 0; i < AIProcess.actionList.numActions; i++)
            {
                action = AIProcess.actionList.actions[i];

                if(action.score > 0)
                {
                    AIManager.discardPile.cards.startLoop();
                    while(AIManager.discardPile.cards.next())
                    {
                        if(action.cards.indexOf(AIManager.discardPile.cards.card) >= 0)
                        {
                            if(Math.random() > 0.05)
                            {
                                if(AIManager.discardPile.numCards == 1)
                                {
                                    // cardBought is recorded only for a one-card pile, so
                                    // decideActions and decideDiscard can avoid leaving that card
                                    // as the discard.
                                    AIManager.cardBought = AIManager.discardPile.get(0);
                                }

                                return AIManager.ACTION_BUY_DISCARD;
                            }
                            else
                            {
                                return AIManager.ACTION_BUY_STOCK;
                            }
                        }
                    }
                }
            }
        }
        // Reached only with an open pile and no matching action: a 20% chance of taking the pile
        // anyway.
        if(Math.random() < 0.2)
        {
            if(AIManager.discardPile.numCards == 1)
            {
                AIManager.cardBought = AIManager.discardPile.get(0);
            }

            return AIManager.ACTION_BUY_DISCARD;
        }

        return AIManager.ACTION_BUY_STOCK;
    }

    /**
     * Called repeatedly, returning one step per call. While mustStartProcess is set, queued
     * actions are replayed one per call; once the queue is empty, the process reruns on the hand
     * alone and ACTION_WAIT is returned.
     */
    @Override
    public int decideActions()
    {
        if(AIManager.mustStartProcess)
        {
            if(necessaryActions.numActions > 0)
            {
                action = necessaryActions.removeFirst();

                AIManager.deck = action.cards;
                AIManager.meld = action.dest;

                if(AIManager.meld == null)
                {
                    return AIManager.ACTION_CREATE_MELD;
                }
                else
                {
                    return AIManager.ACTION_ADD_TO_MELD;
                }
            }
            else
            {
                AIManager.mustStartProcess = false;
                AIManager.hasProcessed = false;

                Log.i("BOT_ACTION", "Let me think...");

                // playerCards now refers to the hand itself, without discard cards, for the new
                // run.
                AIManager.playerCards = AIManager.playerHandCards;

                handCards.reset();
                handCards.join(AIManager.playerHandCards);

                meldedPoints = 0;
                hasProcessedActions = false;

                necessaryActions.reset();

                (new Thread(AIManager.process)).start();

                return AIManager.ACTION_WAIT;
            }
        }
        else
            if(!hasProcessedActions)
        {
            // Drains actionList and keeps new melds or actions with a non-negative score that are
            // same-suit or add to a meld that is not same-suit; groups are not accepted here.
            while(AIProcess.actionList.numActions > 0)
            {
                action = AIProcess.actionList.removeFirst();

                if((action.dest == null || action.score >= 0) && (action.areSameSuit || (action.dest != null && !action.dest.meld.areSameSuit)))
                {
                    if(handCards.hasCards(action.cards))
                    {
                        // Keeps at least two cards in hand unless all may be used: with 8 free
                        // cards an action may hold at most 6.
                        if(AIManager.canUseAllCards || action.cards.numCards < handCards.numCards - 1)
                        {
                            // When all cards may be used and the action would leave exactly one
                            // card, it is skipped if that card is the one just bought, since
                            // decideDiscard avoids discarding it.
                            if(AIManager.cardBought != null && action.cards.numCards == handCards.numCards - 1)
                            {
                                Deck deck = handCards.clone();
                                action.cards.startLoop();
                                while(action.cards.next())
                                {
                                    deck.remove(action.cards.card);
                                }
                                if(deck.getBottom().isSame(AIManager.cardBought))
                                {
                                    continue;
                                }
                            }

                            // Skips actions with more than one wild card when they make a new
                            // meld, or add to a meld that already holds one wild card or has 7 or
                            // more cards.
                            if(action.numWildCards > 1 && (action.dest == null || action.dest.meld.numWildCards == 1 || action.dest.meld.numCards >= 7))
                            {
                                continue;
                            }

                            meldedPoints += Points.cardsPoints(action.cards);
                            necessaryActions.add(action);

                            action.cards.startLoop();
                            while(action.cards.next())
                            {
                                handCards.remove(action.cards.card);
                            }
                        }
                    }
                }
            }

            hasProcessedActions = true;

            okToExecute = true;
            // With a minimum pending, nothing queued is played unless the summed points reach it;
            // the turn then goes straight to the discard.
            if(checkMinPoints)
            {
                okToExecute = meldedPoints >= AIManager.minPointsToMeld;
            }
        }

        // Plays one queued action per call: no target meld means create, otherwise add.
        if(okToExecute && necessaryActions.numActions > 0)
        {
            action = necessaryActions.removeFirst();

            AIManager.deck = action.cards;

            AIManager.meld = action.dest;

            if(AIManager.meld == null)
            {
                return AIManager.ACTION_CREATE_MELD;
            }
            else
            {
                return AIManager.ACTION_ADD_TO_MELD;
            }
        }
        else
        if(AIManager.playerHandCards.numCards == 0)
        {
            // Hand emptied by melding: return ACTION_USED_ALL and make the next call start a new
            // run.
            AIManager.mustStartProcess = true;
            return AIManager.ACTION_USED_ALL;
        }
        else
        {
            // Nothing left to meld: switch to STATE_DISCARD and pick the discard here.
            AIManager.state = AIManager.STATE_DISCARD;
            return decideDiscard();
        }
    }

    @Override
    public int decideDiscard()
    {
        // Takes the first hand card, in hand order, that is neither a wild rank nor the bought
        // card.
        for(int i = 0; i < AIManager.playerHandCards.numCards; i++)
        {
            if(!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank) && !AIManager.playerHandCards.get(i).isSame(AIManager.cardBought))
            {
                AIManager.card = AIManager.playerHandCards.get(i);
                return AIManager.ACTION_DISCARD;
            }
        }

        AIManager.card = null;

        // Every card is wild or the bought card: pick at random, retrying while the pick matches
        // cardBought, unless every card in hand matches it.
        while(AIManager.card == null)
        {
            AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));

            if(AIManager.card != null && AIManager.card.isSame(AIManager.cardBought) && !AIManager.onlyBoughtCards())
            {
                AIManager.card = null;
            }
        }

        return AIManager.ACTION_DISCARD;
    }
}
