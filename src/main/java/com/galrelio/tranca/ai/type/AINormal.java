/*
 * Plays one bot turn as a chain of calls that share static fields on AIManager and AIProcess.
 * start picks the cards to study and tunes the buy and meld limits from the game stage and card
 * counts, then runs AIManager.process on a new thread. Later calls read the candidate actions left
 * in AIProcess.actionList. decideBuyFrom chooses stock or discard. decideActions queues the chosen
 * melds and hands them out one per call. decideDiscard returns ACTION_WAIT twice while it scores
 * each card against its own and the rival melds, then picks the card to throw.
 */
package com.galrelio.tranca.ai.type;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.analysis.SequenceAnalysis;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.tranca.Points;
import com.galrelio.tranca.ai.AIAction;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.ai.AIProcess;

/**
 * Bot that decides a turn in stages: start, buy, meld, discard. Each stage may start
 * AIManager.process on a new thread and return ACTION_WAIT while that runs.
 */
public class AINormal implements IAIType {

    /**
     * Values of discardProcessStage: decideDiscard scores against its own melds first, then
     * against rival melds, then picks a card.
     */
    public static final int PROCESS_OWN_MELDS = 1;
    public static final int PROCESS_RIVAL_MELDS = 2;

    //Processed cards and points
    private static final int[] minPointsNewMeld = new int[] {0, 0, 25, 25, 50, 50, 100, 100, 200, 200};
    /**
     * Both tables are indexed by retentionDegree and have 10 entries, so retentionDegree must stay
     * within 0 to 9. For example, degree 3 needs a new meld scoring at least 25 and forbids dirty
     * ones, while degree 0 allows any score and dirty melds.
     */
    private static final boolean[] allowNewDirtyMeld = new boolean[] {true, false, true, false, true, false, true, false, true, false};
    /**
     * Holds copies made by clone() of the hand cards, whose points decideDiscard raises or lowers
     * over three calls; while a card is being picked, cards are removed from its top.
     */
    private Deck cardsToDiscard = new Deck();

    //Private Variables
    private int[] discardPoints = new int[] {20, 0, 5, 10, 15, 20, 20, 15, 10, 5, 5, 0, 0};
    /**
     * A card's rank minus this value indexes discardPoints, so ranks 7 through 19 map to entries 0
     * to 12; rank 10 reads index 3, which is 10.
     */
    private int discardPointsIndexDifference = 7;

    //Limits
    private boolean isTryingToGoOut = false;
    /**
     * True once either team has got the pot, or when both pots are no longer available.
     */
    private boolean isSecondStage = false;
    /**
     * Minimum summed score of the actions that use open discard cards before decideBuyFrom
     * considers taking the pile; a value of zero also makes that take a coin flip.
     */
    private int pointsToByFromDiscard = 0;
    /**
     * Chance of taking an open discard pile that no action justified; every path of the open-pile
     * branch in decideBuyFrom assigns it again before it is used.
     */
    private float getDiscardProbability = 0.2F;
    /**
     * When false, new group melds are skipped, but actions that add to an existing meld still
     * pass.
     */
    private boolean allowGroup = false;
    /**
     * When positive, actions that add more than this many cards to an existing meld are skipped;
     * -1 means no limit. Only the four-player branches of start set it, so two-player games keep
     * the previous value.
     */
    private int cardsToMeldPerTime = -1;
    /**
     * True when a minimum number of points is needed and the team has no melds yet; queued melds
     * are then released only once their points reach AIManager.minPointsToMeld.
     */
    private boolean checkMinPoints = false;
    /**
     * Scratch reference that each scanning loop reuses.
     */
    private AIAction action;

    //General Variables
    private int meldedPoints;
    /**
     * Working copy of the cards still free. Each chosen action removes its cards here, so a later
     * action needing the same cards fails hasCards and is not chosen.
     */
    private Deck handCards = new Deck();
    /**
     * Queue of chosen actions; decideActions removes and returns one per call.
     */
    private AIActionList necessaryActions = new AIActionList(50);
    /**
     * Makes the filtering of AIProcess.actionList run once per process run; it is cleared when a
     * new process starts.
     */
    private boolean hasProcessedActions = false;
    /**
     * Action that melds the top discard card, held back while the other melds needed for the
     * minimum are counted.
     */
    private AIAction targetAction;
    private boolean okToExecute = false;
    /**
     * Holds PROCESS_OWN_MELDS or PROCESS_RIVAL_MELDS and tells decideDiscard which scoring round
     * to start next.
     */
    public int discardProcessStage = 0;

    /**
     * Entries 1 to 4 are filled in the constructor and used by decideDiscard; entry 0 stays null.
     */
    private SequenceAnalysis[] sequences = new SequenceAnalysis[5];

    /**
     * Index into minPointsNewMeld and allowNewDirtyMeld; higher values demand more points for a
     * new meld. start sets it only in some branches, so otherwise the last value remains.
     */
    private int retentionDegree = 9;

    /**
     Creates a new instance of a normal AI  */
    public AINormal() {
        super();

        //Reset Limits
        getDiscardProbability = 0.1F;
        // These values may be overwritten by start before every turn.
        pointsToByFromDiscard = 0;

        //Initialize Sequence Analysis
        for (int c = 1; c <= 4; c++) {
            // Builds one analyzer for each value 1 to 4, matching the loop in decideDiscard.
            sequences[c] = new SequenceAnalysis(c);
        }
    }

    /**
     * Builds the cards the process will study: the hand plus only the top discard card when the
     * pile is closed, or plus the whole pile when it is open. It stores them in
     * AIManager.playerCards and in handCards, resets the per-turn state, sets the limits by player
     * count and stage, then starts the process thread and returns without waiting.
     */
    @Override
    public void start() {
        // Cleared so a card bought on an earlier turn no longer blocks its discard.
        AIManager.cardBought = null;

        //Updates player's hand cards
        Deck cards = new Deck();
        cards.join(AIManager.playerHandCards);
        // A closed pile offers only its top card, so that card alone joins the study set.
        if (!AIManager.isDiscardOpen && AIManager.discardPile.numCards > 0)
            cards.addBottom(AIManager.discardPile.cards.last());
        else
            cards.join(AIManager.discardPile.cards);
        AIManager.playerCards = cards;

        //Reset variables
        handCards.reset();
        handCards.join(cards);
        meldedPoints = 0;
        necessaryActions.reset();

        targetAction = null;
        checkMinPoints = false;
        // Only a team with no melds must reach the minimum.
        if (AIManager.minPointsToMeld > 0)
            checkMinPoints = AIManager.playerTeamMelds.size() == 0;

        isSecondStage = false;
        if (AIManager.playerTeamHasGotPot || AIManager.rivalTeamHasGotPot)
            isSecondStage = true;
        else if (!AIManager.bothPotAvailable)
            isSecondStage = true;

        // Two players: the limits depend on how many cards the next rival holds and how many
        // remain in the stock.
        if (AIManager.numPlayers == 2)
        {
            if (isSecondStage)
            {
                isTryingToGoOut = false;

                // The rival is close to going out. With more than five stock cards, new melds need
                // 25 points; otherwise everything is melded, and the bot tries to go out only if
                // canUseAllCards allows it.
                if (AIManager.nextRivalNumCards < 6)
                {
                    if (AIManager.stock.numCards > 5)
                        retentionDegree = 3;
                    else
                    {
                        isTryingToGoOut = AIManager.canUseAllCards;
                        retentionDegree = 0;
                        pointsToByFromDiscard = 50;
                        getDiscardProbability = 0.0F;
                    }
                    allowGroup = true;
                }
                else
                {
                    // The rival still holds six or more cards: when the stock is nearly empty, any
                    // meld is allowed and taking the pile needs 25 points.
                    if (AIManager.stock.numCards < 5)
                    {
                        retentionDegree = 0;
                        pointsToByFromDiscard = 25;
                        allowGroup = true;
                    }
                    else
                    {
                        retentionDegree = 2;
                        pointsToByFromDiscard = 5;
                        allowGroup = false;
                    }
                }
            }
            else
            {
                // First stage: new melds need 25 points and must be clean, unless the rival holds
                // five cards or fewer.
                retentionDegree = 3;
                isTryingToGoOut = false;
                allowGroup = false;
                if (AIManager.nextRivalNumCards <= 5)
                {
                    retentionDegree = 0;
                    isTryingToGoOut = true;
                    allowGroup = true;
                }
                getDiscardProbability = 0.1F;
                pointsToByFromDiscard = 0;
            }
            // This block runs after the branches above and overrides them: for example, when the
            // rival holds 22 cards, every limit is lifted and the pile is taken whenever an action
            // using it scores 50.
            if (AIManager.nextRivalNumCards >= 20)
            {
                if (isSecondStage)
                    isTryingToGoOut = AIManager.canUseAllCards;
                allowGroup = true;
                retentionDegree = 0;
                pointsToByFromDiscard = 50;
                getDiscardProbability = 0.0F;
            }
        }
        else if (!isSecondStage)
        {
            // Four players in the first stage: when the partner holds fewer than 11 cards, the bot
            // plays slowly, adding one card to a meld at a time and taking the open pile with 70%
            // odds.
            if (AIManager.partnerNumCards < 11)
            {
                isTryingToGoOut = false;
                retentionDegree = 2;
                pointsToByFromDiscard = 0;
                getDiscardProbability = 0.7F;
                allowGroup = false;
                cardsToMeldPerTime = 1;
            }
            else
            {
                // With under five cards in hand, the bot tries to go out and groups are allowed.
                if (AIManager.playerHandCards.numCards<5)
                {
                    isTryingToGoOut = true;
                    allowGroup = true;
                }
                else
                    isTryingToGoOut = false;
                cardsToMeldPerTime = -1;
                retentionDegree = 0;
                pointsToByFromDiscard = 50;
                getDiscardProbability = 0.0F;
            }
        }
        else
        {
            // Four players in the second stage: the base limits are set first and then tightened
            // or loosened by the tests below.
            pointsToByFromDiscard = 15;
            getDiscardProbability = 0.3F;
            if (AIManager.nextRivalNumCards < 6)
            {
                if (AIManager.stock.numCards > 5)
                    retentionDegree = 3;
                else
                    retentionDegree = 0;
                getDiscardProbability = 0.2F;
                allowGroup = true;
                cardsToMeldPerTime = -1;
            }
            else
            {
                allowGroup = false;
                isTryingToGoOut = false;
                cardsToMeldPerTime = 1;
            }
            // Set last so it wins over the rival test: when the bot or its partner holds fewer
            // than five cards, it tries to go out with no per-meld card limit.
            if (AIManager.playerHandCards.numCards<5 || AIManager.partnerNumCards < 5)
            {
                allowGroup = true;
                isTryingToGoOut = true;
                cardsToMeldPerTime = -1;
            }
        }

        //Start thinking
        AIManager.hasProcessed = false;
        Log.i("BOT_ACTION", "Let me think...");
        // The process runs at the same time as the caller; hasProcessed is cleared just before, so
        // it doesn't still report the previous run.
        new Thread(AIManager.process).start();
    }

    /**
     * Returns ACTION_BUY_STOCK to buy from the stock and ACTION_BUY_DISCARD to take the discard
     * pile. It returns ACTION_BUY_DISCARD_MELD_TOP_CARD to take it with AIManager.deck and
     * AIManager.meld already set for the meld that uses the top card.
     * cardBought is set only when a single card is taken, so it can never be discarded back.
     */
    @Override
    public int decideBuyFrom() {
        // An empty pile leaves nothing to take.
        if (AIManager.discardPile.numCards == 0)
        {
            return AIManager.ACTION_BUY_STOCK;
        }
        // When the only discard card matches the only card in hand, the stock is taken instead.
        if (AIManager.discardPile.numCards == 1 && AIManager.playerHandCards.numCards == 1){
            if (AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)))
            {
                return AIManager.ACTION_BUY_STOCK;
            }
        }
        // A top card of rank 8 in suit 1 or 3 is never taken.
        if (AIManager.discardPile.cards.last().rank==8 && (AIManager.discardPile.cards.last().suit==1 || AIManager.discardPile.cards.last().suit==3))
        {
            return AIManager.ACTION_BUY_STOCK;
        }

        // Closed pile: it is taken only when an action that melds the top card can be played at
        // once.
        if (!AIManager.isDiscardOpen)
        {
            if (AIProcess.actionList.numActions>0)
            {
                Card lastCardDiscarded = AIManager.discardPile.cards.last();
                for (int i=0; i<AIProcess.actionList.numActions; i++)
                {
                    action = AIProcess.actionList.actions[i];

                    // The first action found that uses the top card becomes the candidate; any
                    // other action is handled by the branch below.
                    if (targetAction==null && action.cards.indexOf(lastCardDiscarded)>=0)
                    {
                        if (action.score>0)
                        {
                            // The meld must be same-suit or a group, or it must add to an existing
                            // mixed meld.
                            if (action.areSameSuit || action.isGroup || (action.dest!=null && !action.dest.meld.areSameSuit))
                            {
                                // Unless all cards may be used, the action must leave cards over.
                                // For example, 11 cards in handCards with 5 in the pile allow
                                // actions of up to 13 cards, since 11 + 5 - 2 = 14.
                                if (handCards.hasCards(action.cards) && (AIManager.canUseAllCards || action.cards.numCards<handCards.numCards+AIManager.discardPile.numCards-2))
                                {
                                    // With no minimum to reach, the top card is bought and melded
                                    // right away.
                                    if (!checkMinPoints)
                                    {
                                        AIManager.deck = action.cards;
                                        AIManager.meld = action.dest;
                                        return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                    }
                                    else
                                    {
                                        // With a minimum to reach, the candidate's cards are
                                        // removed from handCards and its points counted, so other
                                        // actions can add toward the total.
                                        targetAction = action;
                                        meldedPoints+=Points.cardsPoints(targetAction.cards);
                                        targetAction.cards.startLoop();
                                        while (targetAction.cards.next())
                                            handCards.remove(targetAction.cards.card);
                                    }
                                }
                            }
                        }
                    }
                    else if (meldedPoints < AIManager.minPointsToMeld || !checkMinPoints)
                    {
                        // Other actions are collected while the minimum is still unmet.
                        // necessaryActions keeps them, and decideActions returns them first on its
                        // next call while mustStartProcess is set.
                        if (action.areSameSuit || action.isGroup || (action.dest!=null && !action.dest.meld.areSameSuit))
                        {
                            if (handCards.hasCards(action.cards) && (AIManager.canUseAllCards || action.cards.numCards<handCards.numCards+ AIManager.discardPile.numCards-2))
                            {
                                meldedPoints+=Points.cardsPoints(action.cards);
                                action.cards.startLoop();
                                while (action.cards.next())
                                    handCards.remove(action.cards.card);
                                necessaryActions.add(action);
                            }
                        }
                    }
                }
                // For example, with a minimum of 50, a 30-point candidate plus 25 points of other
                // melds makes 55, so the pile is bought. Otherwise the collected actions are
                // dropped and the stock is taken.
                if (targetAction != null && (meldedPoints >= AIManager.minPointsToMeld || !checkMinPoints))
                {
                    // The queued melds already meet the minimum, so it no longer needs checking.
                    checkMinPoints = false;
                    AIManager.deck = targetAction.cards;
                    AIManager.meld = targetAction.dest;
                    return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                }
                else
                    necessaryActions.reset();
            }
            // A closed pile without a meld that uses its top card is never taken.
            return AIManager.ACTION_BUY_STOCK;
        }
        else
        {
            if (AIProcess.actionList.numActions>0)
            {
                AIProcess.actionList.sort(false);
                int totalPoints = 0;
                // Hand plus whole pile. Each counted action removes its cards, so actions that
                // share cards are not counted twice.
                Deck tempCards = AIManager.playerHandCards.clone();
                tempCards.join(AIManager.discardPile.cards);

                for (int i=0; i<AIProcess.actionList.numActions; i++)
                {
                    action = AIProcess.actionList.actions[i];
                    if (tempCards.hasCards(action.cards) && action.score>0)
                    {
                        //Only count actions that use a card from the discard pile
                        AIManager.discardPile.cards.startLoop();
                        while (AIManager.discardPile.cards.next())
                        {
                            if (action.cards.indexOf(AIManager.discardPile.cards.card)>=0)
                            {
                                // Only the first discard card that the action uses triggers the
                                // count, so each action adds its score once.
                                totalPoints+=action.score;
                                action.cards.startLoop();
                                while (action.cards.next())
                                    tempCards.remove(action.cards.card);
                                break;
                            }
                        }
                    }
                }
                // For example, a threshold of 15 with 20 points counted takes the pile, since
                // Math.random() is rarely above zero. A threshold of zero passes even with no
                // points counted, and then the choice is a coin flip.
                if (totalPoints >= pointsToByFromDiscard)
                {
                    float probability = 0.0F;
                    if (pointsToByFromDiscard==0)
                        probability = 0.5F;
                    if (Math.random()>probability)
                    {
                        // cardBought marks a single taken card so decideDiscard won't throw it
                        // straight back.
                        if (AIManager.discardPile.numCards == 1)
                            AIManager.cardBought = AIManager.discardPile.get(0);
                        return AIManager.ACTION_BUY_DISCARD;
                    }
                    else
                        return AIManager.ACTION_BUY_STOCK;
                }
            }
            Deck cards = AIManager.discardPile.cards;
            // In the first stage, a pile holding any wild-rank card is always taken.
            if (!isSecondStage)
            {
                cards.startLoop();
                while (cards.next())
                {
                    if (MeldsOnTable.WILD_RANKS.contains(cards.card.rank))
                    {
                        if (AIManager.discardPile.numCards == 1)
                            AIManager.cardBought = AIManager.discardPile.get(0);
                        return AIManager.ACTION_BUY_DISCARD;
                    }
                }
            }


            // Without a scoring action, the pile is taken by chance: 50% for four or more cards in
            // the first stage, otherwise 25%. A lone card has a 25% chance when its rank is 9
            // through 16, and none otherwise.
            if (cards.numCards>1)
            {
                if (isSecondStage)
                    getDiscardProbability = 0.25F;
                else if (cards.numCards>=4)
                    getDiscardProbability = 0.5F;
                else
                    getDiscardProbability = 0.25F;
            }
            else
            {
                if (cards.getTop().rank>=9 && cards.getTop().rank<=16)
                    getDiscardProbability = 0.25F;
                else
                    getDiscardProbability = 0.0F;
            }

            // Late in the round, with four or fewer cards and no plan to go out, a pile of more
            // than one card is taken 80% of the time.
            if (!isTryingToGoOut && AIManager.playerHandCards.numCards<=4 && isSecondStage && AIManager.discardPile.numCards>1)
                getDiscardProbability = 0.8F;

            if ((float)Math.random()<getDiscardProbability)
            {
                if (AIManager.discardPile.numCards == 1)
                    AIManager.cardBought = AIManager.discardPile.get(0);
                return AIManager.ACTION_BUY_DISCARD;
            }
            else
            {
                return AIManager.ACTION_BUY_STOCK;
            }
        }
    }

    /**
     * With mustStartProcess set, it first returns the melds queued by decideBuyFrom one per call.
     * It then resets the working state to the real hand, starts a new process and returns
     * ACTION_WAIT. On later calls it filters the results into necessaryActions once and returns
     * one meld per call; when none remain it returns ACTION_USED_ALL for an empty hand, or hands
     * over to decideDiscard.
     */
    @Override
    public int decideActions() {
        if (AIManager.mustStartProcess)
        {
            if (necessaryActions.numActions>0)
            {
                action = necessaryActions.removeFirst();
                AIManager.deck = action.cards;
                AIManager.meld = action.dest;
                if (AIManager.meld==null)
                    return AIManager.ACTION_CREATE_MELD;
                else
                    return AIManager.ACTION_ADD_TO_MELD;
            }

            // The study set is now the hand alone, since the pile has already been taken or left.
            handCards.reset();
            handCards.join(AIManager.playerHandCards);
            meldedPoints=0;
            hasProcessedActions = false;
            necessaryActions.reset();
            AIManager.mustStartProcess = false;
            AIManager.hasProcessed = false;
            AIManager.playerCards = AIManager.playerHandCards;

            //Start thinking
            new Thread(AIManager.process).start();
            return AIManager.ACTION_WAIT;
        }
        else
        {
            // With no candidate actions, the buy threshold drops to zero.
            if (AIProcess.actionList.numActions==0)
                pointsToByFromDiscard = 0;
            if (!hasProcessedActions)
            {
                // Removing each action uses up the list, so the filtering cannot run twice on the
                // same results.
                while (AIProcess.actionList.numActions>0)
                {
                    action = AIProcess.actionList.removeFirst();
                    // For example, with cardsToMeldPerTime 1, an action adding two cards to a meld
                    // is skipped.
                    if (action.dest != null && cardsToMeldPerTime > 0)
                        if (action.dest != null)
                            if (action.cards.numCards>cardsToMeldPerTime)
                                continue;
                    if (action.score<0)
                        continue;
                    if (action.dest == null)
                    {
                        // break, not continue: the first new meld scoring below the minimum for
                        // retentionDegree ends the scan, and no later action is considered. At
                        // degree 4, for example, a 40-point new meld stops it.
                        if (action.score<minPointsNewMeld[retentionDegree])
                            break;
                        else if (!action.isClean && !allowNewDirtyMeld[retentionDegree])
                            continue;
                    }
                    //Mixed suits only when going out with few cards or when adding to an unfinished mixed meld
                    if (action.areSameSuit || (isTryingToGoOut && AIManager.playerHandCards.numCards<5) || (action.dest != null && !action.dest.meld.areSameSuit && action.dest.meld.numCards<7))
                    {
                        // Groups pass only when allowed, but adding to an existing meld is always
                        // allowed.
                        if(allowGroup || !action.isGroup || action.dest != null)
                        {
                            if (handCards.hasCards(action.cards))
                            {
                                if (!AIManager.canUseAllCards)
                                {
                                    // Without canUseAllCards, the hand must keep at least two
                                    // cards. For example, with six cards in hand, a five-card
                                    // action is skipped, since 5 >= 6 - 1.
                                    if (action.cards.numCards>=handCards.numCards-1)
                                        continue;
                                }
                                else if (AIManager.cardBought!=null && action.cards.numCards==(handCards.numCards-1))
                                {
                                    // When the action would leave exactly one card and that card
                                    // is the bought one, it is skipped, since the bought card
                                    // cannot be discarded.
                                    Deck tempCards = handCards.clone();
                                    action.cards.startLoop();
                                    while (action.cards.next())
                                        tempCards.remove(action.cards.card);
                                    if (tempCards.getBottom().isSame(AIManager.cardBought))
                                        continue;
                                }
                                // Actions with more than one wild card are skipped unless the bot
                                // is going out with under five cards. An exception is adding to a
                                // meld with fewer than seven cards whose own wild count is not
                                // exactly one.
                                if (action.numWildCards>1 && (AIManager.playerHandCards.numCards>=5 || !isTryingToGoOut))
                                    if (action.dest == null || action.dest.meld.numWildCards == 1 || action.dest.meld.numCards >= 7)
                                        continue;
                                meldedPoints+=Points.cardsPoints(action.cards);
                                necessaryActions.add(action);
                                action.cards.startLoop();
                                while (action.cards.next())
                                    handCards.remove(action.cards.card);
                            }
                        }
                    }
                }
                hasProcessedActions = true;
                okToExecute = true;
                // When the queued melds fall short of the minimum, none is returned and the flow
                // goes on to discarding.
                if (checkMinPoints)
                    okToExecute = meldedPoints >= AIManager.minPointsToMeld;
            }
            // Each call returns one queued action, with AIManager.deck and AIManager.meld set for
            // the caller to carry out.
            if (okToExecute && necessaryActions.numActions>0)
            {
                action = necessaryActions.removeFirst();
                AIManager.deck = action.cards;
                AIManager.meld = action.dest;
                if (AIManager.meld==null)
                    //It's a new meld
                    return AIManager.ACTION_CREATE_MELD;
                else
                    //It's adding to an existing meld
                    return AIManager.ACTION_ADD_TO_MELD;
            }
            // An empty hand after melding returns ACTION_USED_ALL instead of discarding.
            if (AIManager.playerHandCards.numCards == 0)
            {
                // Set so the next call starts a fresh process instead of reusing these results.
                AIManager.mustStartProcess = true;
                return AIManager.ACTION_USED_ALL;
            }
            //Move on to discarding
            AIManager.state = AIManager.STATE_DISCARD;
            // With mustStartProcess set and the stage at PROCESS_OWN_MELDS, decideDiscard starts
            // its first scoring round and returns ACTION_WAIT.
            AIManager.mustStartProcess = true;
            discardProcessStage = PROCESS_OWN_MELDS;
            return decideDiscard();
        }
    }

    /**
     * Runs over three calls. The first scores copies of the hand for sequences, groups and wild
     * ranks, then starts a process on them. The second adds the scores of actions that extend the
     * bot's own melds, puts the rival melds into AIManager.playerTeamMelds, and starts another
     * process. The third adds the scores of the actions on those melds, then picks a hand card
     * from the top of cardsToDiscard after sortByPoints(true).
     */
    @Override
    public int decideDiscard() {
        if (AIManager.mustStartProcess)
        {
            if (discardProcessStage==PROCESS_OWN_MELDS)
            {
                // The copies are scored, so the hand cards' own points are not written here.
                cardsToDiscard.reset();
                AIManager.playerHandCards.startLoop();
                while (AIManager.playerHandCards.next())
                    cardsToDiscard.addBottom(AIManager.playerHandCards.card.clone());

                for (int i=1; i<=4; i++)
                {
                    sequences[i].analyze(cardsToDiscard);
                    Deck cards = sequences[i].sequenced;
                    cards.startLoop();
                    while (cards.next())
                    {
                        // Each card in a run gains 10 for every card in that run: a three-card run
                        // adds 30 to each.
                        cards.card.points+=cards.numCards*10;
                    }
                    cards = sequences[i].separated;
                    cards.startLoop();
                    while (cards.next())
                    {
                        if (cards.card.rank!=-1)
                            cards.card.points-= discardPoints[cards.card.rank-discardPointsIndexDifference]* sequences[i].gap.numCards/7.0F;
                        else
                            //Cards without rank lose no points
                            cards.card.points-= sequences[i].gap.numCards*0/7.0F;
                    }
                }
                // Each card gains its rank's discardPoints once for every other card of the same
                // rank, and once more if any exists; three rank-10 cards gain 10 + 10 + 10 = 30
                // each. The != test compares objects, so a card never counts itself.
                if (AIManager.areGroupsAllowed)
                {
                    boolean found;
                    for (int i=0; i<cardsToDiscard.numCards; i++)
                    {
                        found = false;
                        cardsToDiscard.startLoop();
                        while (cardsToDiscard.next())
                        {
                            if (cardsToDiscard.get(i)!=cardsToDiscard.card && cardsToDiscard.get(i).rank==cardsToDiscard.card.rank)
                            {
                                if (cardsToDiscard.get(i).rank!=-1)
                                    cardsToDiscard.get(i).points+=discardPoints[cardsToDiscard.get(i).rank-discardPointsIndexDifference];
                                else
                                    cardsToDiscard.get(i).points+=0;

                                found = true;
                            }
                        }
                        if (found)
                        {
                            if (cardsToDiscard.get(i).rank!=-1)
                                cardsToDiscard.get(i).points+=discardPoints[cardsToDiscard.get(i).rank-discardPointsIndexDifference];
                            else
                                cardsToDiscard.get(i).points+=0;
                        }
                    }
                }

                cardsToDiscard.startLoop();
                while (cardsToDiscard.next()) {
                    if (MeldsOnTable.WILD_RANKS.contains(cardsToDiscard.card.rank)) {
                        // Wild-rank cards gain a flat 50.
                        cardsToDiscard.card.points += 50;
                    }
                }

                // The next process studies these scored copies.
                AIManager.playerCards = cardsToDiscard;
                discardProcessStage = PROCESS_RIVAL_MELDS;
            }
            else if (discardProcessStage==PROCESS_RIVAL_MELDS)
            {
                // These are results of the process on the copies against the bot's own melds; only
                // additions to existing melds raise a card's points.
                while (AIProcess.actionList.numActions>0)
                {
                    action = AIProcess.actionList.removeFirst();
                    if (action.dest == null)
                        continue;
                    action.cards.startLoop();
                    while (action.cards.next())
                    {
                        for (int i=0; i<cardsToDiscard.numCards; i++)
                        {
                            if (cardsToDiscard.get(i).isSame(action.cards.card))
                            {
                                cardsToDiscard.get(i).points+=action.score;
                            }
                        }
                    }
                }
                AIManager.playerCards = cardsToDiscard;
                // The team melds are swapped for the rival melds, so the next process measures how
                // well each card fits the rival melds.
                AIManager.playerTeamMelds = AIManager.rivalTeamMelds;
                AIManager.mustStartProcess = false;
            }
            //Start thinking
            AIManager.hasProcessed = false;
            Log.i("BOT_ACTION", "Let me think...");
            new Thread(AIManager.process).start();
            return AIManager.ACTION_WAIT;
        }
        else
        {
            // These results come from the process against the rival melds; each matching card
            // gains the action's score.
            while (AIProcess.actionList.numActions>0)
            {
                action = AIProcess.actionList.removeFirst();
                if (action.dest == null)
                    continue;
                action.cards.startLoop();
                while (action.cards.next())
                {
                    for (int i=0; i<cardsToDiscard.numCards; i++)
                    {
                        if (cardsToDiscard.get(i).isSame(action.cards.card))
                        {
                            cardsToDiscard.get(i).points+=action.score;
                        }
                    }
                }
            }

            cardsToDiscard.sortByPoints(true);
            // A pile of zero or one card makes wild-rank cards off limits when possible.
            boolean avoidWildCards = AIManager.discardPile.numCards<=1;

            AIManager.card = null;
            while (AIManager.card==null)
            {
                AIManager.playerHandCards.startLoop();
                while (AIManager.playerHandCards.next())
                {
                    // The hand card matching the top copy is taken, unless it is the bought card
                    // or a wild rank that must be avoided; otherwise the top copy is removed and
                    // the loop tries the next one.
                    if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop()) && !AIManager.playerHandCards.card.isSame(AIManager.cardBought) && (!avoidWildCards || !MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank)))
                    {
                        AIManager.card = AIManager.playerHandCards.card;
                        break;
                    }
                }
                if (AIManager.card == null)
                {
                    cardsToDiscard.removeTop();
                    // Once no copies are left, the first non-wild card that was not bought is
                    // thrown, if such a card exists.
                    if (cardsToDiscard.numCards<=0)
                    {
                        if (avoidWildCards)
                        {
                            for (int i=0; i<AIManager.playerHandCards.numCards; i++)
                            {
                                if (!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank) && !AIManager.playerHandCards.get(i).isSame(AIManager.cardBought))
                                {
                                    AIManager.card = AIManager.playerHandCards.get(i);
                                    return AIManager.ACTION_DISCARD;
                                }
                            }
                        }
                        // Otherwise a random card is picked. If it is the bought card, the pick is
                        // cleared and the loop runs again, unless every card in hand matches it.
                        AIManager.card = AIManager.playerHandCards.get((int)(Math.random()*AIManager.playerHandCards.numCards));
                        if (AIManager.card!=null && AIManager.card.isSame(AIManager.cardBought) && !AIManager.onlyBoughtCards())
                            AIManager.card = null;
                    }
                }
            }
            return AIManager.ACTION_DISCARD;
        }
    }
}
