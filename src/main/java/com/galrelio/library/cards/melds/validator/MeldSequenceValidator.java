/*
 * Checks whether a hand of cards forms a same-suit run and returns a MeldValidatorResult with the
 * cards in meld order. validate copies the candidate, checks its size and suit, sorts it, and
 * pulls out aces (rank 19) and wild cards (rank 7 or -1). It then walks the rest, requiring each
 * rank to be one above the previous, with at most one wild card filling a gap; leftover wild cards
 * and then aces go at the run's ends. All working state sits in fields of the single enum instance
 * and is reset when validate starts, so the helpers only make sense in the order validate calls
 * them.
 */
package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

public enum MeldSequenceValidator {

    INSTANCE;

    /**
     * CONSTANTS
     */
    private static final int MINIMUN_MELD_SIZE = 2;
    /**
     * Inclusive bounds checked by validateCardsSize: 2 to 14 cards pass, 1 or 15 fail.
     */
    private static final int MAXIMUN_MELD_SIZE = 14;

    private static final int FIRST_POS = 0;
    private static final int SECOND_POS = 1;

    /**
     * VARIABLES
     */
    private transient Deck cards;
    /**
     * The one wild card standing in for a missing rank; null means none, which makes the result
     * clean.
     */
    private transient Card usedWildCard;

    /**
     * Aces and wild cards are taken out of cards before the sequence walk and added back
     * afterwards; more than two of either makes the meld fail.
     */
    private final transient Deck aces = new Deck();
    private final transient Deck wildCards = new Deck();

    /**
     * Not reset in validate; validateCardsSize overwrites it first, and every later step only sets
     * it to false.
     */
    private transient boolean validationResult = true;
    private transient boolean hasWildCard = false;

    /**
     * Meld suit from the first non-wild card, or 0x5 when every card is wild;
     * tryToFormAceTwoTwoMeld replaces it with the ace's suit.
     */
    private transient int suit;
    /**
     * Index of the walk in validate, read by isCardInSequence and used by addWildCard as the
     * insertion point.
     */
    private transient int currentCardPos;

    /**
     * METHODS
     */

    public final MeldValidatorResult validate(Deck candidate) {
        // Initializing
        this.hasWildCard = false;

        // Reset here because the enum instance keeps the values from the previous call.
        this.usedWildCard = null;

        this.aces.reset();
        this.wildCards.reset();

        // The sort and removals below act on this new Deck.
        this.cards = new Deck();
        this.cards.join(candidate);

        // Validating meld
        this.validateCardsSize();

        // Must run before validateSuit and before the wild-card helpers that compare suits against
        // it.
        this.setSuit();
        this.validateSuit();

        // The walk below requires each card's rank to be exactly one above the previous card's.
        this.cards.sortByValueSuit(true);
        this.removeAcesAndWildCard();

        this.currentCardPos = 0;

        // Example: ranks 10, 11, 13 plus one wild. At index 2, 13 does not follow 11, so the wild
        // is inserted at index 2; the index then moves to 3, where 13 follows the wild's
        // represented rank 12.
        for (; currentCardPos < this.cards.numCards
                && this.validationResult; currentCardPos++) {

            if (!this.isFirstCard() && !this.isCardInSequence()) {

                if (this.canAddWildCard()) {
                    this.addWildCard();
                } else {
                    this.validationResult = false;
                    break;
                }
            }
        }

        // Every card was an ace or a wild card; the only shape accepted then is one ace with two
        // wild cards.
        if (this.cards.numCards == 0) {

            boolean meldFormedOnlyWithAceAndTwos = (this.aces.numCards == 1 && this.wildCards.numCards == 2);

            if (meldFormedOnlyWithAceAndTwos) {
                this.tryToFormAceTwoTwoMeld();
            } else {
                this.validationResult = false;
            }

        } else {
            this.addWildCardsAndAces();
        }

        MeldValidatorResult result = new MeldValidatorResult();
        result.setValid(this.validationResult);
        result.setCards(this.cards);
        result.setWildCard(this.usedWildCard);
        // Clean means no wild card stands in for another rank; a same-suit wild placed as its own
        // rank is not counted.
        result.setClean(this.usedWildCard == null ? true : false);
        // Unlike validateSuit, this also checks wild cards, so a wild of another suit makes
        // sameSuit false even when the meld is valid.
        result.setSameSuit(this.areAllCardsSameSuit());
        result.setMainSuit(this.suit);

        return result;
    }

    private boolean areAllCardsSameSuit() {
        for (Card card : this.cards.cards) {
            if (card.suit != this.suit) {
                return false;
            }
        }
        return true;
    }

    private void validateSuit() {
        for (Card card : this.cards.cards) {
            if (!card.isTwoOrJoker() && card.suit != this.suit) {
                this.validationResult = false;
                break;
            }
        }
    }

    /**
     * Builds ace, rank-7 card, wild. The card picked by tryToGetSameSuitWildCard must be rank 7 of
     * the ace's suit so it can sit as itself, and the other wild becomes usedWildCard.
     */
    private void tryToFormAceTwoTwoMeld() {
        this.suit = this.aces.get(FIRST_POS).suit;

        this.cards.addBottom(this.aces.remove(FIRST_POS));

        Card topCard = this.tryToGetSameSuitWildCard();

        if (topCard.suit == this.suit && topCard.rank == 7) {
            this.cards.addBottom(topCard);

            this.usedWildCard = this.getWildCard();
            this.hasWildCard = true;
            this.cards.addBottom(this.usedWildCard);

        } else {
            this.validationResult = false;
        }
    }

    /**
     * Leftover wild cards are placed before aces because addAces inspects the run's ends. When one
     * wild already fills a gap, a leftover one is accepted only where lastWildCardCanBeAddedAsTwo
     * allows it.
     */
    private void addWildCardsAndAces() {
        // Adding wild cards
        if (this.validationResult && this.wildCards.numCards != 0) {

            if (this.hasWildCard) {

                if (this.lastWildCardCanBeAddedAsTwo()) {
                    this.addRemainingJokers();
                } else {
                    this.validationResult = false;
                }
            } else {
                this.addRemainingJokers();
            }
        }

        // Adding aces
        if (this.validationResult && this.aces.numCards != 0) {
            this.addAces();
        }
    }

    /**
     * Each ace must match the meld suit. It goes to the front when the run starts with a wild
     * followed by rank 8, or with rank 7 followed by a wild. It goes to the back when the run ends
     * with rank 18, or with a wild after rank 17. Any other shape, or a run shorter than two
     * cards, fails.
     */
    private void addAces() {
        if (this.cards.numCards >= 2) {

            for (Card ace : this.aces.cards) {
                if (ace.suit != this.suit) {
                    this.validationResult = false;
                    break;
                }

                else {

                    Card secondLastCard = this.cards.get(this.cards.numCards - 2);
                    if (secondLastCard.isSame(this.usedWildCard)) {
                        secondLastCard = this.getCardBeingRepresentedByWildCard(this.cards.numCards - 2);
                    }
                    Card lastCard = this.cards.get(this.cards.numCards - 1);

                    if (lastCard.isSame(this.usedWildCard)) {
                        lastCard = this.getCardBeingRepresentedByWildCard(this.cards.numCards - 1);
                    }

                    // Checking if meld is *, 3, ...
                    if (this.cards.get(FIRST_POS).isTwoOrJoker()
                            && this.cards.get(SECOND_POS).rank == 8) {
                        this.cards.addAt(ace, FIRST_POS);
                        continue;

                    }

                    // Checking if meld is ..., K
                    else if (lastCard.rank == 18) {
                        this.cards.addBottom(ace);
                        continue;

                    }

                    // Checking if meld is 2, *, ...
                    else if (this.cards.get(FIRST_POS).rank == 7
                            && this.cards.get(SECOND_POS).isTwoOrJoker()) {
                        this.cards.addAt(ace, FIRST_POS);
                        continue;

                    }

                    // Checking if meld is ..., K or ..., Q, *
                    else if (lastCard.rank == 18
                            || (this.isWildCard(lastCard) && secondLastCard.rank == 17)) {
                        this.cards.addBottom(ace);
                        continue;
                    }

                    this.validationResult = false;
                    break;
                }
            }
        } else {
            this.validationResult = false;
        }
    }

    /**
     * Two leftover wild cards are placed one after the other, and the second sees the run as the
     * first left it.
     */
    private void addRemainingJokers() {

        // Adding two jokers to meld
        if (this.wildCards.numCards > 1) {
            this.addFirstWildCard();
            this.addSecondWildCard();
        }

        // Adding one joker to meld
        else {
            this.addFirstWildCard();
        }
    }

    private void addFirstWildCard() {

        int lastPos = this.cards.numCards - 1;
        Card firstCard = this.cards.get(FIRST_POS);
        Card lastCard = this.cards.get(lastPos);

        // Checking if sequence starts with 3
        if (firstCard.rank == 8) {
            Card wildCard = this.tryToGetSameSuitWildCard();

            if (wildCard.suit != this.suit) {
                this.hasWildCard = true;
                this.usedWildCard = wildCard;
            }

            this.cards.addAt(wildCard, FIRST_POS);
        }

        // Checking if sequence ends with K
        else if (lastCard.rank == 18) {
            Card jokerAsKing = this.tryToGetDifferentSuitWildCard();
            this.cards.addAt(jokerAsKing, FIRST_POS);

            this.hasWildCard = true;
            this.usedWildCard = jokerAsKing;
        }

        // Checking if sequence starts with 4 and there are two wild cards
        else if (firstCard.rank == 9 && this.wildCards.numCards > 1) {
            Card jokerFromFirstPos = this.tryToGetDifferentSuitWildCard();
            this.cards.addAt(jokerFromFirstPos, FIRST_POS);

            this.hasWildCard = true;
            this.usedWildCard = jokerFromFirstPos;

        } else if (lastCard.rank == 17) {
            Card newCard = this.getWildCard();

            this.cards.addBottom(newCard);
            this.hasWildCard = true;
            this.usedWildCard = newCard;

        } else if (!this.hasWildCard) {
            Card newCard = this.getWildCard();

            this.cards.addBottom(newCard);
            this.hasWildCard = true;
            this.usedWildCard = newCard;

        } else {
            this.validationResult = false;
        }
    }

    private void addSecondWildCard() {

        int lastPos = this.cards.numCards - 1;

        Card firstCard = this.cards.get(FIRST_POS);
        Card secondCard = this.cards.get(SECOND_POS);
        Card lastCard = this.cards.get(lastPos);

        // Checking if it's a *, 4, ... sequence
        if (this.isWildCard(firstCard) && secondCard.rank == 9) {
            Card wildCard = this.getWildCard();

            if (wildCard.suit == this.suit) {
                this.cards.addAt(wildCard, FIRST_POS);

            } else {
                this.validationResult = false;
            }

            // Checking if it's ..., Q
        } else if (lastCard.rank == 17 && this.canAddWildCard()) {
            Card wildCard = this.getWildCard();
            this.cards.addBottom(wildCard);
            this.hasWildCard = true;
            this.usedWildCard = wildCard;

        } else if (this.canAddWildCard()) {
            Card wildCard = this.getWildCard();
            this.cards.addBottom(wildCard);
            this.hasWildCard = true;
            this.usedWildCard = wildCard;

        } else {
            this.validationResult = false;
        }
    }

    private boolean isWildCard(Card card) {
        return card.rank == 7 || card.rank == -1;
    }

    private void addWildCard() {
        Card newCard = this.tryToGetDifferentSuitWildCard();

        this.cards.addAt(newCard, this.currentCardPos);
        this.hasWildCard = true;
        this.usedWildCard = newCard;
    }

    /**
     * Takes the first remaining wild card whatever its suit.
     */
    private Card getWildCard() {
        return this.wildCards.remove(FIRST_POS);
    }

    private Card tryToGetSameSuitWildCard() {
        Card newCard;

        // If there is two wild cards, try to get a wild card with same suit as
        // the meld, otherwise get second card
        if (this.wildCards.numCards > 1) {
            // With two left, the first is taken if it matches the meld suit; otherwise the second
            // is taken, without checking its suit.
            newCard = (this.wildCards.get(FIRST_POS).suit == this.suit) ? this.wildCards
                    .remove(FIRST_POS) : this.wildCards.remove(SECOND_POS);
        }

        // If there is only one wild card, return this wild card
        else {
            newCard = this.wildCards.remove(FIRST_POS);
        }

        return newCard;
    }

    /**
     * Mirror of tryToGetSameSuitWildCard: it prefers a wild whose suit differs from the meld's,
     * taking the second when the first matches, without checking the second.
     */
    private Card tryToGetDifferentSuitWildCard() {
        Card newCard;

        if (this.wildCards.numCards > 1) {
            // Try to get a card with different suit from the meld suit,
            // otherwise, remove second card from deck
            newCard = (this.wildCards.get(FIRST_POS).suit == this.suit) ? this.wildCards
                    .remove(SECOND_POS) : this.wildCards.remove(FIRST_POS);
        }

        // If there is only one wild card, return this card
        else {
            newCard = this.wildCards.remove(FIRST_POS);
        }

        return newCard;
    }

    private boolean canAddWildCard() {
        return !this.hasWildCard && this.wildCards.numCards != 0;
    }

    /**
     * Example: ranks 10, wild, 12. At the 12, the wild is read as the rank it represents when it
     * is usedWildCard. If 12 still does not follow that reference, it passes only when the
     * reference is a wild and 12 is two above the card before it, here 10.
     */
    private boolean isCardInSequence() {

        // If previous card is a wild card, check if sequence is valid
        // when it stands between the current card and the one before it
        int currentCardPos = this.currentCardPos;

        int referencePos = currentCardPos - 1;

        Card current = this.cards.get(currentCardPos);
        Card reference = this.cards.get(currentCardPos - 1);

        if (reference.isSame(this.usedWildCard)) {
            reference = this.getCardBeingRepresentedByWildCard(referencePos);
        }

        if (!this.isNormalCardInSequence(current, reference)) {
            boolean canInsertNaturalCard;

            // Index 1 has no card two places back, so a gap there cannot be bridged.
            if (currentCardPos < 2) {
                canInsertNaturalCard = false;

            } else {
                Card formerCard = this.cards.get(currentCardPos - 2);
                canInsertNaturalCard = this.isWildCard(reference)
                        && this.isWildCardInSequence(current, formerCard);
            }

            if (!canInsertNaturalCard) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a card in the neighbour's suit. After a card it is one rank above that card, with
     * rank 18 giving 19. At index 0 it is one rank below the next card, which needs at least three
     * cards. Otherwise it returns null. Example: a wild after rank 11 represents rank 12.
     */
    private Card getCardBeingRepresentedByWildCard(int currentCardPos) {
        Card card = null;

        if (currentCardPos > 0) {
            Card referenceCard = this.cards.get(currentCardPos - 1);

            int rank = referenceCard.rank != 18 ? referenceCard.rank + 1 : 19;
            card = new Card(referenceCard.suit, rank);

        } else if (currentCardPos < this.cards.numCards - 2) {
            Card referenceCard = this.cards.get(currentCardPos + 1);

            int rank = referenceCard.rank != 18 ? referenceCard.rank - 1 : 19;
            card = new Card(referenceCard.suit, rank);
        }

        return card;
    }

    private boolean isNormalCardInSequence(Card card, Card referenceCard) {
        int lastCardRank = card.rank - 1;
        return lastCardRank == referenceCard.rank;
    }

    private boolean isWildCardInSequence(Card card, Card formerCard) {
        int formerCardRank = card.rank - 2;
        return formerCardRank == formerCard.rank;
    }

    /**
     * The first non-wild card decides the suit; 0x5 remains only when every card is wild.
     */
    private void setSuit() {
        this.suit = 0x5;

        for (Card card : this.cards.cards) {
            if (!card.isTwoOrJoker()) {
                this.suit = card.suit;
                break;
            }
        }
    }

    private boolean isFirstCard() {
        return this.currentCardPos == FIRST_POS;
    }

    private void removeAcesAndWildCard() {

        Card currentCard;

        // The index steps back after each removal so the card shifted into that slot is still
        // checked.
        for (int i = 0; i < this.cards.numCards; i++) {
            currentCard = this.cards.get(i);

            if (this.isWildCard(currentCard)) {
                this.wildCards.addBottom(this.cards.remove(i));
                i--;

            } else if (this.isAce(currentCard)) {
                this.aces.addBottom(this.cards.remove(i));
                i--;
            }
        }

        // More than two of either kind cannot be placed, so the meld fails.
        if (this.aces.numCards > 2 || this.wildCards.numCards > 2) {
            this.validationResult = false;
        }
    }

    private boolean isAce(Card card) {
        return card.rank == 19;
    }

    private void validateCardsSize() {
        this.validationResult = (this.cards.numCards >= MINIMUN_MELD_SIZE && this.cards.numCards <= MAXIMUN_MELD_SIZE);
    }

    /**
     * Accepts the single leftover wild only when it is rank 7 in the meld suit and the run starts
     * with rank 8, so it sits as its own rank before that card. With two left it returns false.
     */
    private boolean lastWildCardCanBeAddedAsTwo() {
        if (this.wildCards.numCards <= 1) {
            Card wildCard = this.wildCards.get(0);

            Card lastCard = this.cards.get(0);

            if (wildCard.rank == 7 && wildCard.suit == this.suit && lastCard.rank == 8) {
                return true;
            }
        }

        return false;
    }
}
