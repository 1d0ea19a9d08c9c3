/*
 * Maps an AIAction to a fixed score from the meld it produces: each method tests its conditions in
 * order and returns the value of the first one that matches. Both methods share the same tests and
 * differ only in some values. The rival version rates a dirty canasta at 300 instead of 100, a
 * six-card meld at 200 instead of 60, a five-card meld at 100, and its fallback at 90 instead of
 * 50.
 */
package com.galrelio.tranca.ai;

import com.galrelio.library.cards.melds.Meld;

public final class DiscardCardMeldingRankedPoints {

    /**
     * Clean 14- and 13-card melds are tested before the canasta transitions, so they score 1000 or
     * 800 whatever the action changed.
     */
    public static Integer getRankedPointsWhenAddingOnRivalMeld(AIAction action) {
        Meld newMeld = action.newMeld;
        Integer np;
        final Integer cardCount = newMeld.numCards;
        //Pontuação N Ranqueada, não é realmente a pontuação, é o "Melhor Para Oponente".
        if (newMeld.numCards == 14 && newMeld.isClean) {
            np = 1000;
        } else if (newMeld.numCards == 13 && newMeld.isClean) {
            np = 800;
        } else if (action.didMeldTurnIntoCleanCanasta()) {
            np = 500;
        } else if (action.didDirtyCanastaBecomeCleanCanasta()) {
            np = 400;
        } else if (action.didMeldTurnIntoDirtyCanasta()) {
            np = 300;
        } else if (cardCount > 10 && newMeld.areSameSuit && newMeld.numWildCards <= 1) {
            if (cardCount == 12) {
                np = 400;
            } else if (cardCount == 11) {
                np = 200;
            } else {
                np = 90;
            }
        } else if (cardCount == 6) {
            np = 200;
        } else if (cardCount == 5) {
            np = 100;
        } else {
            np = 90;
        }
        return np;
    }

    public static Integer getRankedPointsWhenAddingOnOwnMeld(AIAction action) {
        Meld newMeld = action.newMeld;
        Integer np;
        final Integer cardCount = newMeld.numCards;
        if (newMeld.numCards == 14 && newMeld.isClean) {
            np = 1000;
        } else if (newMeld.numCards == 13 && newMeld.isClean) {
            np = 800;
        } else if (action.didMeldTurnIntoCleanCanasta()) {
            np = 500;
        } else if (action.didDirtyCanastaBecomeCleanCanasta()) {
            np = 400;
        } else if (action.didMeldTurnIntoDirtyCanasta()) {
            np = 100;
        } else if (cardCount > 10 && newMeld.areSameSuit && newMeld.numWildCards <= 1) {
            if (cardCount == 12) {
                np = 400;
            } else if (cardCount == 11) {
                np = 200;
            } else {
                np = 50;
            }
        } else if (cardCount == 6) {
            np = 60;
        } else {
            np = 50;
        }
        return np;
    }
}
