/*
 * Adds ranking points in place to the Card objects of a deck according to how they form same-suit
 * runs. Each public entry sorts the deck by rank and splits it into one deck per suit 1 to 4,
 * collapsing adjacent identical cards. It then scans each suit either for strictly consecutive
 * runs or for runs broken by at most MAX_ALLOWED_GAPS missing ranks. Points are only ever added,
 * so calling both entries, or one of them twice, stacks bonuses on the same cards.
 */
package com.galrelio.tranca.ai;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;
import java.util.List;

/**
 * Baseado em Pontuação Ranqueada de Sequências Completas ou Incompletas
 */
public final class DiscardCardHardSequenceRankedPoints {
    /**
     * Upper bound on the total number of missing ranks one gapped run may span; it also sets the
     * gapped canasta scaling, 1 - 0.2 per gap.
     */
    private static final int MAX_ALLOWED_GAPS = 2;

    /**
     * Scores runs whose ranks rise by exactly one between neighbours; the passed deck is left
     * sorted by rank.
     */
    public static void addPointsToSequencedCards(Deck cards) {
        List<Deck> cardsBySuitWithoutJoringsAndRepeatedCards = separateCardsBySuitWithoutJokersOrRepeatedCards(cards);
        for (Deck decks : cardsBySuitWithoutJoringsAndRepeatedCards) {
            separateSequencesAndAddPointsToCards(decks);
        }
    }
    /**
     * Scores gapped runs only: a run with no missing rank gets nothing from this path, since every
     * scoring call below needs gapSize above zero.
     */
    public static void addPointsToSequencedWithGapCards(Deck cards) {
        List<Deck> cardsBySuitWithoutJoringsAndRepeatedCards = separateCardsBySuitWithoutJokersOrRepeatedCards(cards);
        for (Deck decks : cardsBySuitWithoutJoringsAndRepeatedCards) {
            separateSequencesWithGapsAndAddPointsToCards(decks);
        }
    }
    private static List<Deck> separateCardsBySuitWithoutJokersOrRepeatedCards(Deck cards) {
        Deck cardsBySuit;
        //Ordered
        cards.sortByRank(true);
        //Separa as cartas por naipe removendo coringas ou repetidas
        List<Deck> cardsBySuit_WithoutJoringsAndRepetead = new ArrayList<>();
        // Only suits 1 to 4 are gathered, so a card with any other suit value never reaches the
        // sequence scans; a suit with no cards adds no deck, so the list can hold fewer than four
        // entries.
        for (int s = 1; s <= 4; s++) {
            if (s == 5 || s == 6) {
                continue;
            }
            cardsBySuit = null;
            for (int i = 0; i < cards.numCards; i++) {
                Card card = cards.get(i);
                if (card.suit == s) {
                    // A card is skipped when the card right after it in the sorted deck isSame, so
                    // of two adjacent copies only the later one is kept.
                    if (!nextCardHasSameValueAndSuit(i, card, cards)) {
                        if (cardsBySuit == null) {
                            cardsBySuit = new Deck();
                        }
                        cardsBySuit.addBottom(card);
                    }
                }
            }
            if (cardsBySuit != null) {
                cardsBySuit_WithoutJoringsAndRepetead.add(cardsBySuit);
            }
        }
        return cardsBySuit_WithoutJoringsAndRepetead;
    }

    private static boolean nextCardHasSameValueAndSuit(Integer actualIndex, Card card, Deck cards) {
        Integer nextCardIndex = actualIndex + 1;
        // The bounds check makes the last card of the deck always count as having no duplicate
        // after it.
        return nextCardIndex < cards.numCards && card.isSame(cards.get(nextCardIndex));
    }

    /**
     * Walks neighbouring pairs: a pair one rank apart extends the current run, and any other step
     * scores and clears it. The hasCard checks stop the card shared by two overlapping pairs from
     * being added twice. Example: ranks 3,4,5,9,10 give run 3,4,5, scored at the 5 to 9 step, then
     * run 9,10, scored after the loop; a lone card never forms a run.
     */
    private static void separateSequencesAndAddPointsToCards(Deck cards) {
        Deck cardsSeq = new Deck();
        Card currentCard;
        Card nextCard;

        // size is numCards - 1 because each step reads positions i and i + 1; a one-card suit
        // skips the loop entirely.
        for (int i = 0, size = cards.numCards - 1; i < size; ) {
            currentCard = cards.get(i++);
            nextCard = cards.get(i);
            if ((nextCard.rank - currentCard.rank) == 1) {
                if (!cardsSeq.hasCard(currentCard)) {
                    cardsSeq.addBottom(currentCard);
                }
                if (!cardsSeq.hasCard(nextCard)) {
                    cardsSeq.addBottom(nextCard);
                }
            } else {
                if (cardsSeq.numCards > 0) {
                    addSequencePoints(cardsSeq);
                }
                cardsSeq.reset();
            }
        }
        if (cardsSeq.numCards > 0) {
            addSequencePoints(cardsSeq);
        }
        // The canasta bonus is applied to cardsSeq as it stands after the loop: the run that
        // reached the last card, or an empty deck when the last step broke the run.
        addCanastaPointsToCards(cardsSeq);
    }

    /**
     * Flat bonus per card by run length: 14 cards get 1000 each, 13 get 500, 7 to 12 get 200, and
     * shorter runs get nothing.
     */
    private static void addCanastaPointsToCards(Deck cardsSeq) {
        if (cardsSeq.numCards == 14) {
            for (Card card : cardsSeq.cards) {
                card.points += 1000;
            }
        } else if (cardsSeq.numCards == 13) {
            for (Card card : cardsSeq.cards) {
                card.points += 500;
            }
        } else if (cardsSeq.numCards >= 7) {
            for (Card card : cardsSeq.cards) {
                card.points += 200;
            }
        }
    }

    /**
     * Gives the middle of the run size*10 points and each step toward either end 10 fewer. Size 5
     * gives 30,40,50,40,30; size 4 starts at 40 - 10 = 30 and gives 30,40,40,30; size 2 gives
     * 20,20.
     */
    private static void addSequencePoints(Deck cardsSeq) {
        int size = cardsSeq.numCards;
        int maxPoints = size * 10;
        int minPoints = 0;
        if (size % 2 == 0) {
            int indexMiddleLeft = (size / 2) - 1;
            int indexMiddleRight = size / 2;
            minPoints = maxPoints - (indexMiddleLeft * 10);
            for (int i = 0; i < size; i++) {
                cardsSeq.get(i).points += minPoints;
                if (i < indexMiddleLeft) {
                    minPoints += 10;
                } else if (i >= indexMiddleRight) {
                    minPoints -= 10;
                }
            }
        } else {
            int indexMiddle = (size / 2);
            minPoints = maxPoints - (indexMiddle * 10);
            for (int i = 0; i < size; i++) {
                cardsSeq.get(i).points += minPoints;
                if (i < indexMiddle) {
                    minPoints += 10;
                } else if (i >= indexMiddle) {
                    minPoints -= 10;
                }
            }
        }
    }

    /**
     * For every start index i the inner scan runs to the end of the suit, so one card can be
     * scored by several overlapping windows, with gapSize counting the missing ranks in the
     * current window. Example with 3,4,6,7: from i=0 the one-gap window of 4 cards gives 32 each,
     * from i=1 the window 4,6,7 gives 24 each, and from i=2 the window 6,7 has no gap and gets
     * nothing.
     */
    private static void separateSequencesWithGapsAndAddPointsToCards(Deck cards) {
        Deck cardsSeq = new Deck();
        Card currentCard;
        Card nextCard;
        int gapSize = 0;

        for (int i = 0, size = cards.numCards - 1; i < size; i++) {
            gapSize = 0;
            for (int j = i; j < size; ) {
                currentCard = cards.get(j++);
                nextCard = cards.get(j);
                int sequenceDiff = (nextCard.rank - currentCard.rank);
                if (sequenceDiff == 1) {
                    if (!cardsSeq.hasCard(currentCard)) {
                        cardsSeq.addBottom(currentCard);
                    }
                    if (!cardsSeq.hasCard(nextCard)) {
                        cardsSeq.addBottom(nextCard);
                    }
                } else {
                    // A step that misses sequenceDiff - 1 ranks stays in the window only if the
                    // window's total stays within MAX_ALLOWED_GAPS; with gapSize 1, a step of 3
                    // (two missing ranks) ends the window.
                    if ((sequenceDiff - 1) <= MAX_ALLOWED_GAPS && ((sequenceDiff - 1) + gapSize) <= MAX_ALLOWED_GAPS) {
                        //BreakSegment
                        if (!cardsSeq.hasCard(currentCard)) {
                            cardsSeq.addBottom(currentCard);
                        }

                        // When a second gap joins a window that already has one, the cards
                        // gathered so far are scored first as a one-gap run; the window then goes
                        // on with gapSize 2 and is scored again when it ends.
                        if (gapSize == 1 && cardsSeq.numCards > 0) {
                            addSequencePointsWithGap(cardsSeq, gapSize);
                        }

                        gapSize += (sequenceDiff - 1);
                    } else {
                        // continuidade maior que 2 ou soma gapSize +diff maior que 2
                        if (cardsSeq.numCards > 0 && gapSize > 0) {
                            addSequencePointsWithGap(cardsSeq, gapSize);
                        }
                        cardsSeq.reset();
                        gapSize = 0;
                        // nextCard is not added here; it becomes currentCard of the next step and
                        // can start a fresh window.
                        continue;
                    }
                    if (!cardsSeq.hasCard(nextCard)) {
                        cardsSeq.addBottom(nextCard);
                    }
                }
            }
            if (cardsSeq.numCards > 0 && gapSize > 0) {
                addSequencePointsWithGap(cardsSeq, gapSize);
            }
            cardsSeq.reset();
        }

    }

    /**
     * Per-card bonus of size*8 for one missing rank or size*6 for two, so 5 cards with one gap get
     * 40 each; any other gapSize adds no run bonus but still reaches the canasta check.
     */
    private static void addSequencePointsWithGap(Deck cardsSeq, int gapSize) {
        int bonusPoint = 0;
        int size = cardsSeq.numCards;
        if (gapSize == 1) {
            bonusPoint = size * 8;
        } else if (gapSize == 2) {
            bonusPoint = size * 6;
        }
        for (Card card : cardsSeq.cards) {
            card.points += bonusPoint;
        }

        addCanastaWithGapPointsToCards(cardsSeq, gapSize);
    }

    /**
     * Uses the same length thresholds as the gapless canasta bonus, scaled by 0.8 for one gap or
     * 0.6 for two, then truncated to int.
     */
    private static void addCanastaWithGapPointsToCards(Deck cardsSeq, int gapSize) {
        float bonusCardPoints = 0;
        float ratio = MAX_ALLOWED_GAPS / 10f;
        bonusCardPoints = 1 - (ratio * gapSize);

        if (cardsSeq.numCards == 14) {
            for (Card card : cardsSeq.cards) {
                card.points += (int) (bonusCardPoints * 1000);
            }
        } else if (cardsSeq.numCards == 13) {
            for (Card card : cardsSeq.cards) {
                card.points += (int) (bonusCardPoints * 500);
            }
        } else if (cardsSeq.numCards >= 7) {
            for (Card card : cardsSeq.cards) {
                card.points += (int) (bonusCardPoints * 200);
            }
        }
    }
}
