/*
 * Converts cards between the server's card model (a value enum, a suit enum and a deck id) and the
 * local game Card, which uses the integer codes in the class comment. The methods share no state.
 * The three server-to-local methods each rebuild the same value and suit switches. The deck-aware
 * overload returns a Card object that already exists in a Deck, and it may rewrite that card's
 * deckId. The other two create new Card instances, and createCardFromGame maps in the opposite
 * direction.
 */
package com.galrelio.multiplayer;

import com.lormeren.tranca.model.card.CardValue;
import com.lormeren.tranca.model.card.Suit;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/*
 * Local card codes: ranks 7 (two) .. 18 (king), 19 (ace);
 * suits 1 (clubs), 2 (diamonds), 3 (spades), 4 (hearts).
 */
public class GameTranslator {

    /**
     * Returns the deck's own Card instance, so callers act on the object the game already holds. A
     * match needs the same suit, rank and deck id. With searchForInvertedDecks set, a miss falls
     * back to the same card in the other copy and relabels it; without it, a miss yields null.
     */
    public static Card convertCardFromServer(Deck deck, com.lormeren.tranca.model.card.Card serverCard, boolean searchForInvertedDecks) {
        if(serverCard == null) {
            return null;
        }

        // Rank stays 0 if the value matches no case, and then the search only matches a deck card
        // whose rank is also 0.
        int rank = 0;
        switch (serverCard.getValue()) {
            // TWO maps to 7 and each value up to KING adds one, so TEN gives 15; ACE sits above
            // KING at 19.
            case TWO:
                rank = 7;
                break;
            case THREE:
                rank = 8;
                break;
            case FOUR:
                rank = 9;
                break;
            case FIVE:
                rank = 10;
                break;
            case SIX:
                rank = 11;
                break;
            case SEVEN:
                rank = 12;
                break;
            case EIGHT:
                rank = 13;
                break;
            case NINE:
                rank = 14;
                break;
            case TEN:
                rank = 15;
                break;
            case JACK:
                rank = 16;
                break;
            case QUEEN:
                rank = 17;
                break;
            case KING:
                rank = 18;
                break;
            case ACE:
                rank = 19;
                break;
        }

        int suit = 0;
        // The cases are not in code order: HEARTS maps to 4 and SPADES to 3, the inverse of
        // createCardFromGame's suit switch.
        switch (serverCard.getSuit()) {
            case CLUBS:
                suit = 1;
                break;
            case DIAMONDS:
                suit = 2;
                break;
            case HEARTS:
                suit = 4;
                break;
            case SPADES:
                suit = 3;
                break;
        }

        // The deck id is part of the match, so the first search never returns the same rank and
        // suit from another copy.
        int deckId = serverCard.getDeckId();

        // startLoop resets the deck's iteration, and each next() advances it and exposes the
        // current card through deck.card until it returns false.
        deck.startLoop();
        while (deck.next()) {
            if (deck.card.suit == suit &&
                    deck.card.rank == rank &&
                    deck.card.deckId == deckId) {
                return deck.card;
            }


        }

        if (!searchForInvertedDecks) {
            return null;
        }
        /*
         * Procuro o ponteiro pra carta no baralho inverso e atualizo seu deckId para o esperado
         */
        int newDeckId = (deckId == 0) ? 1 : 0;
        // Only 0 and 1 are treated as paired copies: id 0 is searched under 1, and any other id,
        // such as 2, is searched under 0.
        Card ret = null;
        // The iteration is restarted because the first loop ran the deck to its end.
        deck.startLoop();
        while(deck.next()) {
            if (deck.card.suit == suit &&
                    deck.card.rank == rank &&
                    deck.card.deckId == newDeckId) {
                ret = deck.card;
                break;
            }
        }

        // The deck's card is changed in place. For example, a server ace of hearts with deckId 1
        // that exists only as the deckId 0 copy comes back with deckId 1, and that deck entry then
        // answers later lookups as deckId 1.
        if (ret != null) {
            ret.deckId = deckId;

        }
        return ret;
    }

    /**
     * Builds a new Card that is not attached to any deck, using the same mapping, with 0 as the
     * third and fourth constructor arguments. An unmatched value or suit leaves rank or suit at 0.
     */
    public static Card convertCardFromServer(com.lormeren.tranca.model.card.Card serverCard) {
        if(serverCard == null) {
            return null;
        }

        int rank = 0;
        switch (serverCard.getValue()) {
            case TWO:
                rank = 7;
                break;
            case THREE:
                rank = 8;
                break;
            case FOUR:
                rank = 9;
                break;
            case FIVE:
                rank = 10;
                break;
            case SIX:
                rank = 11;
                break;
            case SEVEN:
                rank = 12;
                break;
            case EIGHT:
                rank = 13;
                break;
            case NINE:
                rank = 14;
                break;
            case TEN:
                rank = 15;
                break;
            case JACK:
                rank = 16;
                break;
            case QUEEN:
                rank = 17;
                break;
            case KING:
                rank = 18;
                break;
            case ACE:
                rank = 19;
                break;
        }

        int suit = 0;
        switch (serverCard.getSuit()) {
            case CLUBS:
                suit = 1;
                break;
            case DIAMONDS:
                suit = 2;
                break;
            case HEARTS:
                suit = 4;
                break;
            case SPADES:
                suit = 3;
                break;
        }



        int deckId = serverCard.getDeckId();

        Card card = new Card(suit, rank, 0, 0, deckId);

        return card;
    }

    /**
     * Reverses the server mapping. Ranks 7 to 19 become TWO to ACE, and suit codes 1 to 4 become
     * CLUBS, DIAMONDS, SPADES and HEARTS. The game card's deckId is kept. A code outside these
     * cases leaves value or suit null in the server card.
     */
    public static  com.lormeren.tranca.model.card.Card createCardFromGame(Card card) {
        CardValue value = null;
        switch(card.rank) {
            case 7:
                value = CardValue.TWO;
                break;
            case 8:
                value = CardValue.THREE;
                break;
            case 9:
                value = CardValue.FOUR;
                break;
            case 10:
                value = CardValue.FIVE;
                break;
            case 11:
                value = CardValue.SIX;
                break;
            case 12:
                value = CardValue.SEVEN;
                break;
            case 13:
                value = CardValue.EIGHT;
                break;
            case 14:
                value = CardValue.NINE;
                break;
            case 15:
                value = CardValue.TEN;
                break;
            case 19:
                value = CardValue.ACE;
                break;
            case 16:
                value = CardValue.JACK;
                break;
            case 18:
                value = CardValue.KING;
                break;
            case 17:
                value = CardValue.QUEEN;
                break;
        }

        Suit suit = null;
        switch(card.suit) {
            case 1:
                suit = Suit.CLUBS;
                break;
            case 4:
                suit = Suit.HEARTS;
                break;
            case 3:
                suit = Suit.SPADES;
                break;
            case 2:
                suit = Suit.DIAMONDS;
                break;
        }
        // The server card constructor takes the deck id first, then value and suit.
        return new com.lormeren.tranca.model.card.Card(card.deckId, value, suit);
    }

    /**
     * Uses the same mapping as the single-argument convertCardFromServer, except that the fourth
     * Card constructor argument receives the suit code instead of 0. For example, a server spade
     * with a deck id of 1 yields new Card(3, rank, 0, 3, 1).
     */
    public static Card createCardFromServer(com.lormeren.tranca.model.card.Card serverCard) {
        if(serverCard == null) {
            return null;
        }

        int rank = 0;
        switch (serverCard.getValue()) {
            case TWO:
                rank = 7;
                break;
            case THREE:
                rank = 8;
                break;
            case FOUR:
                rank = 9;
                break;
            case FIVE:
                rank = 10;
                break;
            case SIX:
                rank = 11;
                break;
            case SEVEN:
                rank = 12;
                break;
            case EIGHT:
                rank = 13;
                break;
            case NINE:
                rank = 14;
                break;
            case TEN:
                rank = 15;
                break;
            case JACK:
                rank = 16;
                break;
            case QUEEN:
                rank = 17;
                break;
            case KING:
                rank = 18;
                break;
            case ACE:
                rank = 19;
                break;
        }

        int suit = 0;
        switch (serverCard.getSuit()) {
            case CLUBS:
                suit = 1;
                break;
            case DIAMONDS:
                suit = 2;
                break;
            case HEARTS:
                suit = 4;
                break;
            case SPADES:
                suit = 3;
                break;
        }

        int deckId = serverCard.getDeckId();

        return new Card(suit, rank, 0, suit, deckId);
    }

}
