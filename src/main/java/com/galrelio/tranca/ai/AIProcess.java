/*
 * Builds, for one hand, a list of candidate plays ranked by score. startProcess clears the shared
 * actionList and the per-suit decks, sorts the hand, and spreads it across separatedCards by suit,
 * with wild-rank cards copied into every suit deck from 1 to 4. processAddToMeld,
 * processNewSequence and processNewGroup then append AIAction entries. The list is finally sorted
 * highest score first and read afterwards through the public static actionList. All working
 * storage is static and reused, so each run overwrites the previous results.
 */
package com.galrelio.tranca.ai;

import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

/**
 * A process to study all possible and most profitable plays in a moment of the game given a hand of
 * cards.
 *
 */
public class AIProcess
{

    // ---------------------------------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------------------------------

    /** Sorted list of possible actions */
    public static AIActionList actionList;
    /** Array of decks with all cards separated by suits */
    private static Deck[] separatedCards;

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    /** Static constructor. */
    static
    {
        // initialize the action list, with a maximum size of 100
        actionList = new AIActionList(100);
        // create five decks, indexed by suit
        separatedCards = new Deck[5];
        // Index 0 collects cards whose suit is 0; the sequence pass in startProcess reads only
        // indexes 1 to 4.
        for (int i = 0; i < 5; i++)
        {
            separatedCards[i] = new Deck();
        }
    }

    /** Constructor. */
    private AIProcess()
    {
        // nothing to do
    }

    /** Builds the sorted list of possible actions for the given hand and team melds. */
    public static void startProcess(Deck playerCards, ArrayList<MeldSprite> arrayMeldsOnPlayerTeam)
    {
        int i;
        // With capacity 100, add stores nothing once the list is full, and its minScore of 0
        // refuses negative scores.
        actionList.reset();

        for (i = 0; i <= 4; i++)
        {
            separatedCards[i].reset();
        }

        // sortByValue(false) fixes the order in which cards reach the suit decks and
        // processNewGroup.
        playerCards.sortByValue(false);

        // separate cards by suit
        playerCards.startLoop();

        while (playerCards.next())
        {
            // wild ranks will be added to every separate deck
            if (MeldsOnTable.meldBase.wildRanks.contains(playerCards.card.rank))
            {
                for (i = 1; i <= 4; i++)
                {
                    separatedCards[i].addBottom(playerCards.card);
                }
            }
            else
            {
                separatedCards[playerCards.card.suit].addBottom(playerCards.card);
            }
        }

        for (i = 0; i < arrayMeldsOnPlayerTeam.size(); i++)
        {
            if (arrayMeldsOnPlayerTeam.get(i).meld.mainSuit != 0)
            {
                // A meld with a main suit is offered only cards of that suit plus wild ranks; a
                // clone is passed because processAddToMeld removes the cards it uses.
                processAddToMeld(separatedCards[ arrayMeldsOnPlayerTeam.get(i).meld.mainSuit ].clone(), arrayMeldsOnPlayerTeam.get(i));
            }
            else
            {
                // melds without a main suit
                processAddToMeld(playerCards.clone(), arrayMeldsOnPlayerTeam.get(i));
            }
        }

        for (i = 1; i <= 4; i++)
        {
            processNewSequence(separatedCards[i]);
        }

        // Groups are searched across the whole hand, since they are not tied to one suit.
        processNewGroup(playerCards);

        // sort the list of actions by descending score
        actionList.sort(false);
    }

    /** Adds actions for every card that can be added, one after another, to the given meld. */
    public static void processAddToMeld(Deck theseCards, MeldSprite selectedMeld)
    {
        // Nothing to offer, so no actions are added.
        if (theseCards.numCards <= 0)
        {
            return;
        }

        // The real meld is never changed; additions are tried on a clone.
        Meld cloneMeld = selectedMeld.meld.clone();
        Deck deckOfCardsUsed = new Deck();

        boolean addedACard = true;

        // Each greedy pass takes the first card the meld accepts and moves it from theseCards into
        // deckOfCardsUsed. It records an action holding all cards used so far with a snapshot of
        // the grown meld, then restarts the scan because the deck just changed. The loop ends
        // after a full pass adds nothing. Example: with 9 and 8 in hand and a 5-6-7 run, 8 is
        // taken first, then 9, giving two actions.
        while (addedACard)
        {
            addedACard = false;

            theseCards.startLoop();

            while (theseCards.next())
            {
                if (cloneMeld.add(theseCards.card))
                {
                    addedACard = true;
                    deckOfCardsUsed.addBottom(theseCards.remove(theseCards.card));
                    AIAction action = new AIAction(deckOfCardsUsed, selectedMeld, cloneMeld.clone());
                    actionList.add(action);
                    break;
                }
            }
        }
    }

    /** Adds actions for the new sequences that can be made with the given cards. */
    public static void processNewSequence(Deck cards)
    {
        // Fewer than three cards cannot form a new sequence here, so no actions are added.
        if (cards.numCards < 3)
        {
            return;
        }

        int i;
        int j;
        int k;
        boolean useWild;
        boolean continueLoop;
        // Keeps this call's sequences for the wild-card variant pass at the end, with room for 30.
        AIActionList actions = new AIActionList(30);

        Deck sequenceCards = new Deck();
        Deck noWildCards = new Deck();
        Deck wildCards = new Deck();

        cards.startLoop();

        while (cards.next())
        {
            if (MeldsOnTable.meldBase.wildRanks.contains(cards.card.rank))
            {
                wildCards.addBottom(cards.card);
            }
            else
            {
                noWildCards.addBottom(cards.card);
            }
        }

        noWildCards.startLoop();

        // remove duplicated cards
        i = 0;
        // Drops later copies of the same suit and rank, so the run building below sees each card
        // once.
        while (noWildCards.next())
        {
            i++;

            if (i >= noWildCards.numCards)
            {
                break;
            }

            for (j = noWildCards.numCards - 1; j >= i; j--)
            {
                if ((noWildCards.card.suit == noWildCards.get(j).suit) && (noWildCards.card.rank == noWildCards.get(j).rank))
                {
                    noWildCards.remove(j);
                }
            }
        }

        // Ascending value order lets each start card be extended by its neighbours to the right.
        noWildCards.sortByValueSuit(true);

        // Each non-wild card is tried as the start of a run that grows one card at a time.
        // meldBase is reset and rechecked with the whole run at each step, and every valid run of
        // three or more cards becomes an action.
        for (j = 0; j < noWildCards.numCards; j++)
        {
            sequenceCards.reset();
            sequenceCards.addBottom(noWildCards.get(j));

            continueLoop = true;
            k = 1;
            useWild = false;
            while (continueLoop)
            {
                // Stops once get returns null past the last card.
                if (noWildCards.get(j + k) == null)
                {
                    break;
                }

                sequenceCards.addBottom(noWildCards.get(j + k));

                MeldsOnTable.meldBase.reset();

                if (MeldsOnTable.meldBase.add(sequenceCards))
                {
                    if (sequenceCards.numCards >= 3)
                    {
                        AIAction action = new AIAction(sequenceCards, MeldsOnTable.meldBase.clone());
                        actions.add(action);
                        actionList.add(action);
                    }
                }
                else if ((wildCards.numCards > 0) && (!useWild))
                {
                    // On the first rejection, the top card of wildCards is appended after the new
                    // card and the run is rechecked. A rejection then, or any rejection after the
                    // wild is used, ends this start card.
                    useWild = true;
                    sequenceCards.addBottom(wildCards.getTop());
                    MeldsOnTable.meldBase.reset();
                    if (MeldsOnTable.meldBase.add(sequenceCards))
                    {
                        if (sequenceCards.numCards >= 3)
                        {
                            AIAction action = new AIAction(sequenceCards, MeldsOnTable.meldBase.clone());
                            actions.add(action);
                            actionList.add(action);
                        }
                    }
                    else
                    {
                        continueLoop = false;
                    }
                }
                else
                {
                    continueLoop = false;
                }

                k++;
            }
        }

        // try the same sequences with the other wild cards
        if (wildCards.numCards > 1)
        {
            int wildPosition;
            Deck actionCards;
            for (j = 0; j < actions.numActions; j++)
            {
                // Only actions containing the top wild card are varied. That card is swapped, at
                // the same position, for each other wild card in turn, and each result that
                // meldBase accepts is added with a null meld.
                wildPosition = actions.actions[j].cards.indexOf(wildCards.getTop());
                if (wildPosition >= 0)
                {
                    actionCards = new Deck();
                    for (k = 1; k < wildCards.numCards; k++)
                    {
                        actionCards.reset();
                        actionCards.join(actions.actions[j].cards);
                        actionCards.replace(wildCards.get(k), wildPosition);
                        MeldsOnTable.meldBase.reset();
                        if (MeldsOnTable.meldBase.add(actionCards))
                        {
                            AIAction action = new AIAction(actionCards, null);
                            actionList.add(action);
                        }
                    }
                }
            }
        }
    }

    /** Adds actions for the new groups that can be made with the given cards. */
    public static void processNewGroup(Deck cards)
    {
        // Keeps this call's groups for the wild-card variant pass at the end.
        AIActionList actions = new AIActionList(30);

        Deck groupCards = new Deck();
        Deck noWildCards = new Deck();
        Deck wildCards = new Deck();

        cards.startLoop();

        while (cards.next())
        {
            if (MeldsOnTable.meldBase.wildRanks.contains(cards.card.rank))
            {
                wildCards.addBottom(cards.card);
            }
            else
            {
                noWildCards.addBottom(cards.card);
            }
        }

        noWildCards.startLoop();

        int i = 0;
        int j = 0;
        // For each remaining non-wild card, all later cards of the same rank are pulled out of
        // noWildCards into groupCards, so each rank is gathered once.
        while (noWildCards.next())
        {
            i++;

            // The last card has no later cards to pair with, so the scan stops before it.
            if (i >= noWildCards.numCards)
            {
                break;
            }

            groupCards.reset();
            groupCards.addBottom(noWildCards.card);

            for (j = noWildCards.numCards - 1; j >= i; j--)
            {
                if (noWildCards.card.rank == noWildCards.get(j).rank)
                {
                    groupCards.addBottom(noWildCards.remove(j));
                }
            }

            // Two same-rank cards plus the top wild card make three and are checked, while a
            // single card plus a wild reaches only two and is skipped.
            if (groupCards.numCards < 3)
            {
                if (wildCards.numCards > 0)
                {
                    groupCards.addBottom(wildCards.getTop());

                    if (groupCards.numCards >= 3)
                    {
                        MeldsOnTable.meldBase.reset();
                        if (MeldsOnTable.meldBase.add(groupCards))
                        {
                            AIAction action = new AIAction(groupCards, MeldsOnTable.meldBase.clone());
                            actions.add(action);
                            actionList.add(action);
                        }
                    }
                }
            }
            else
            {
                MeldsOnTable.meldBase.reset();

                // Three or more natural cards are checked as they are, then again with the top
                // wild card appended, so both versions can be offered.
                if (MeldsOnTable.meldBase.add(groupCards))
                {
                    AIAction action = new AIAction(groupCards, MeldsOnTable.meldBase.clone());
                    actions.add(action);
                    actionList.add(action);
                }

                if (wildCards.numCards > 0)
                {
                    groupCards.addBottom(wildCards.getTop());
                    MeldsOnTable.meldBase.reset();

                    if (MeldsOnTable.meldBase.add(groupCards))
                    {
                        AIAction action = new AIAction(groupCards, MeldsOnTable.meldBase.clone());
                        actions.add(action);
                        actionList.add(action);
                    }
                }
            }
        }

        // try the same groups with the other wild cards
        if (wildCards.numCards > 1)
        {
            int wildPosition;
            Deck actionCards;
            for (j = 0; j < actions.numActions; j++)
            {
                // Same wild swap as for sequences, except that the varied groups go into
                // actionList without a check by meldBase.
                wildPosition = actions.actions[j].cards.indexOf(wildCards.getTop());
                if (wildPosition >= 0)
                {
                    actionCards = new Deck();
                    for (int k = 1; k < wildCards.numCards; k++)
                    {
                        actionCards.reset();
                        actionCards.join(actions.actions[j].cards);
                        actionCards.replace(wildCards.get(k), wildPosition);
                        AIAction action = new AIAction(actionCards, null);
                        actionList.add(action);
                    }
                }
            }
        }
    }
}
