/*
 * Gives a fixed discard score for each card rank from 7 to 19 and for rank -1; any other rank
 * throws IllegalStateException.
 */
package com.galrelio.tranca.ai;

import com.galrelio.library.cards.Card;

/**
 * Baseado em Pontuação Imediata
 */
public final class DiscardCardPoints {

    /**
     * Looks up the points by card.rank alone, except for rank 8, where the suit also decides the
     * value.
     */
    public static Integer getRankedPoints(Card card) {
        Integer points;
        switch (card.rank) {
            case -1:
                points = 250;
                break;
            case 19:
                points = 19;
                break;
            case 18:
                points = 20;
                break;
            case 17:
                points = 30;
                break;
            case 16:
                points = 40;
                break;
            case 15:
                points = 50;
                break;
            case 14:
                points = 60;
                break;
            case 13:
                points = 90;
                break;
            case 12:
                points = 90;
                break;
            case 11:
                points = 80;
                break;
            case 10:
                points = 70;
                break;
            case 9:
                points = 59;
                break;
            case 8:
                // Rank 8 in suit 1 or 3 scores 0, the lowest value in the table; in any other suit
                // it scores 200, like rank 7.
                if (card.suit == 1 || card.suit == 3) {
                    points = 0;
                } else {
                    points = 200;
                }
                break;
            case 7:
                points = 200;
                break;
            // Ranks 0 to 6, ranks above 19 and negatives other than -1 have no entry and raise an
            // exception rather than get a default score.
            default:
                throw new IllegalStateException("Unknown card value (" + card.rank + ")");
        }
        return points;
    }
}
