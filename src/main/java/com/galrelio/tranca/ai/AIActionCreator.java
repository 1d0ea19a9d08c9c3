/*
 * Lists candidate bot plays as AIAction entries, built from the hand and the melds on the table
 * and collected in the singleton's shared actionList. The full search first takes the cards for
 * which isTwoOrJoker holds as a wild pool and buckets the hand by suit, and also by rank when
 * groups are allowed. It then builds new sequences and groups, extends table melds, and adds dirty
 * variants by inserting one wild into each clean candidate and each clean table meld. A candidate
 * is kept only when adding its cards to a fresh clone of MeldsOnTable.meldBase succeeds.
 */
package com.galrelio.tranca.ai;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Enum that allows you to generate all possible bot melds
 */
public enum AIActionCreator {
	INSTANCE;
	
	private static final int MIN_MELD_SIZE = 3;
	/**
	 * This is the total number of missing ranks a run may bridge; each missing rank takes one wild
	 * card, so gap filling puts at most one wild into a run.
	 */
	private static final int MAX_ALLOWED_GAPS = 1;
	
	private static final int FIRST_LIST_POS = 0;
	private static final int SECOND_LIST_POS = 1;
	
	/**
	 * Each public entry point replaces this list and every private builder appends to it, so its
	 * contents belong to the most recent call.
	 */
	public AIActionList actionList;
	
	
	
	public AIActionList createAllPossibleBotMelds(Deck availableCards, ArrayList<MeldSprite> meldsOnTable){
		actionList = new AIActionList(100);
		
		// The work happens on a separate deck because the separate methods below sort their input
		// in place.
		Deck availableCardsClone = new Deck();
		availableCardsClone.join(availableCards);
		
		// The wild pool is taken from the whole hand, and these cards also stay in the suit and
		// rank buckets as ordinary cards.
		Deck cardsWithRankTwoOrJoker = getAllTwosAndJokersAndSortThem(availableCardsClone);

		
		Map<Integer, Deck> cardsMappedBySuit = separateCardsBySuit(availableCardsClone);
		
		createNewSequenceBotMelds(cardsMappedBySuit, cardsWithRankTwoOrJoker);
		
		// This map stays null when groups are not allowed; the step below reads it only for table
		// melds whose isGroup flag is set.
		Map<Integer, Deck> cardsMappedByValue = null;
		
		if(AIManager.areGroupsAllowed){
			cardsMappedByValue = separateCardsByValue(availableCardsClone);
			createNewSameValueBotMelds(availableCardsClone);
		}
		
		createBotMeldsForAddingCardsToExistingMelds(meldsOnTable, cardsMappedBySuit, cardsMappedByValue, cardsWithRankTwoOrJoker);
		
		// This step must run after all clean candidates exist, since it builds its dirty variants
		// from the actions already in actionList.
		createAllDirtyBotMeldsForEachCleanBotMeld(cardsWithRankTwoOrJoker);
		
		createAllDirtyMeldsForEachExistingCleanMeld(meldsOnTable, cardsWithRankTwoOrJoker);
		
		actionList.sort(false);
		return actionList;
	}
	
	/**
	 * A lighter search that makes one candidate for each hand card that forms a valid meld when
	 * appended alone to a table meld; it builds no new melds.
	 */
	public AIActionList createBotMeldByAddingOneCardPerTime(Deck availableCards, ArrayList<MeldSprite> meldsOnTable){
		actionList = new AIActionList(100);
		
		Deck availableCardsClone = new Deck(availableCards);
		
		for (MeldSprite cur : meldsOnTable) {
			addSingleCardToExistingBotMeld(availableCardsClone, cur);
		}
		
		actionList.sort(false);
		return actionList;
	}
	
	private void addSingleCardToExistingBotMeld(Deck availableCards, MeldSprite meldOnTable){
		
		if(availableCards.numCards <= 0)
			return;
		
		Deck cardsPlusOneAvailableCard = new Deck();
		Deck singleCard = new Deck();
		for (Card cur : availableCards.cards) {
			cardsPlusOneAvailableCard.reset();
			cardsPlusOneAvailableCard.join(meldOnTable.meld.cards);
			cardsPlusOneAvailableCard.addBottom(cur);
			Meld meld = MeldsOnTable.meldBase.clone();
			if(meld.add(cardsPlusOneAvailableCard)){
				singleCard.reset();
				singleCard.addBottom(cur);
				AIAction action = new AIAction(singleCard, meldOnTable, meld);
				actionList.add(action);
			}
		}
	}
	
	private void createBotMeldsForAddingCardsToExistingMelds(ArrayList<MeldSprite> meldsOnTable, Map<Integer, Deck> cardsMappedBySuit, Map<Integer, Deck> cardsMappedByValue, Deck cardsWithRankTwoOrJoker){
		//Generate bot melds by adding available card to existing (on table) melds
		for (MeldSprite cur : meldsOnTable) {
			Meld curMeld = cur.meld;
			Integer suit = curMeld.mainSuit;
			Integer value = curMeld.mainRank;
			// Sequences are matched to the suit buckets through mainSuit, and groups to the rank
			// buckets through mainRank; a meld whose key has no bucket gets no candidate here.
			if(!curMeld.isGroup){
				if(cardsMappedBySuit.containsKey(suit)){
					createBotMeldsByAddingToExistingSequenceMelds(cardsMappedBySuit.get(suit), cardsWithRankTwoOrJoker, cur, suit);
				}
			}
			else{
				if(cardsMappedByValue.containsKey(value)){
					createBotMeldsByAddingToExistingSameValueMelds(cardsMappedByValue.get(value), cur);
				}
			}
		}
	}
	
	private void createNewSameValueBotMelds(Deck availableCards){
		createAllSameValueBotMelds(availableCards);
	}
	
	private Deck getAllTwosAndJokersAndSortThem(Deck availableCards){
		Deck cardsWithRankTwoOrJoker = new Deck();
		for (Card cur : availableCards.cards) {
			if(cur.isTwoOrJoker())
				cardsWithRankTwoOrJoker.addBottom(cur);
		}
		cardsWithRankTwoOrJoker.sortByRank(true);
		return cardsWithRankTwoOrJoker;
	}
	
	private void createNewSequenceBotMelds(Map<Integer, Deck> cardsMappedBySuit, Deck cardsWithRankTwoOrJoker){
		//First we will operate with the cards available for generating new melds
		for (Map.Entry<Integer, Deck> cur : cardsMappedBySuit.entrySet()) {
			Integer suit = cur.getKey();
			createAllSequenceBotMelds(cur.getValue(), cardsWithRankTwoOrJoker, suit);
		}
	}
	
	private void createAllDirtyBotMeldsForEachCleanBotMeld(Deck cardsWithRankTwoOrJoker){
		// The loop walks down from the count taken at the start, so dirty variants appended during
		// the loop are never revisited or dirtied again.
		for (int i = actionList.numActions - 1; i >= 0; i--) {
			AIAction cur = actionList.get(i);
			if(cur.newMeld.isClean){
				// The first rank 7 card in the action's own cards is skipped in the wild list
				// below, so the same physical card is not added twice.
				Card firstTwo = getCardTwoNotAsWild(cur.cards);
				for (Card cur2 : cardsWithRankTwoOrJoker.cards) {
					if(!cur2.isSameWithDeckId(firstTwo)){
						Deck meldCardsPlusDirtingCard = new Deck();
						meldCardsPlusDirtingCard.join(cur.newMeld.cards);
						meldCardsPlusDirtingCard.addBottom(cur2);
						// Table candidates are rebuilt against their dest so the dirty variant is
						// still scored as an extension; the others become new melds.
						if(isTableBotMeld(cur)){
							addCardsToExistingMeld(meldCardsPlusDirtingCard, cur.dest);
						}
						else{
							createBotMeldOfNewMeld(meldCardsPlusDirtingCard);
						}
					}
				}
			}
		}
	}
	
	private void createAllDirtyMeldsForEachExistingCleanMeld(ArrayList<MeldSprite> meldsOnTable, Deck cardsWithRankTwoOrJoker){
		for (MeldSprite cur : meldsOnTable) {
			Meld curMeld = cur.meld;
			if(curMeld.isClean){
				for (Card cur2 : cardsWithRankTwoOrJoker.cards) {
					Deck meldCardsPlusDirtingCard = new Deck(curMeld.cards);
					meldCardsPlusDirtingCard.addBottom(cur2);
					addCardsToExistingMeld(meldCardsPlusDirtingCard , cur);
				}
			}
		}
	}
	
	private boolean isTableBotMeld(AIAction action){
		if(action.dest != null)
			return true;
		return false;
	}
	
	/**
	 * Returns the first card of rank 7 in the deck, or null when the deck has none.
	 */
	private Card getCardTwoNotAsWild(Deck deck){
		for (Card cur : deck.cards) {
			if(cur.rank == 7)
				return cur;
		}
		return null;
	}
	
	/**
	 * Also ignores invalid cards 
	 */
	private Map<Integer, Deck> separateCardsByValue(Deck availableCards){
		
		Map<Integer, Deck> mapCards = new HashMap<Integer, Deck>();
		// The shared hand copy is sorted in place, and createNewSameValueBotMelds then receives it
		// in this order.
		availableCards.sortByRank(true);
		int i = 0;
		for (int iLimit = availableCards.numCards; i < iLimit; i++) {
			Card cur = availableCards.get(i);
			
			if(cur.rank == -1)
				continue;
			
			Integer curValue = cur.rank;
			if(!mapCards.containsKey(curValue))
				mapCards.put(curValue, new Deck());
			
			mapCards.get(cur.rank).addBottom(cur);
		}
		
		return mapCards;
	}
	
	/**
	 * Also ignores invalid cards 
	 */
	private Map<Integer, Deck> separateCardsBySuit(Deck availableCards){
		
		Map<Integer, Deck> mapCards = new HashMap<Integer, Deck>();
		// The input is sorted in place first, so each suit bucket receives its cards in the order
		// sortByValueSuit gives.
		availableCards.sortByValueSuit(true);
		int i = 0;
		for (int iLimit = availableCards.numCards; i < iLimit; i++) {
			Card cur = availableCards.get(i);
			
			if(cur.rank == -1)
				continue;
			
			Integer curSuit = cur.suit;
			if(!mapCards.containsKey(curSuit))
				mapCards.put(curSuit, new Deck());
			
			mapCards.get(cur.suit).addBottom(cur);
		}
		
		return mapCards;
	}

	private void createBotMeldsByAddingToExistingSameValueMelds(Deck cardsWithSameValue, MeldSprite meldOnTable){
		// All hand cards of the group's rank are added at once, which gives a single candidate for
		// each group meld.
		Deck cardsPlusMelds = new Deck(meldOnTable.meld.cards);
		cardsPlusMelds.join(cardsWithSameValue);
		addCardsToExistingMeld(cardsPlusMelds, meldOnTable);
	}
	
	/**
	 * Slides a start index over the merged, sorted cards of the table meld and the same-suit hand
	 * cards, growing a run of consecutive ranks from each start. A candidate is emitted whenever
	 * the run is longer than the table meld and still holds all of its cards; one missing rank may
	 * be bridged with a wild.
	 */
	private void createBotMeldsByAddingToExistingSequenceMelds(Deck cardsWithSameSuit, Deck cardsRank7OrJoker, MeldSprite meldOnTable, Integer suit){
		Deck cardsWithSameSuitClone = new Deck(cardsWithSameSuit);
		Deck cards7OrJokerClone = new Deck(cardsRank7OrJoker);
		Deck cardsMeldOnTableClone = new Deck(meldOnTable.meld.cards);
		
		Deck generatedMeldCards = new Deck();
		generatedMeldCards.join(cardsMeldOnTableClone);
		generatedMeldCards.join(cardsWithSameSuitClone);
		generatedMeldCards.sortByRank(true);
		// Duplicate ranks are dropped so that a hand card equal to a table card does not break the
		// run.
		removeRepeatedCards(generatedMeldCards);
		organizeAcesCardAccordingToOldMeld(generatedMeldCards, cardsMeldOnTableClone);
		
		// Wild cards of this suit already sit in the merged list as plain cards, so only wilds of
		// other suits stay in the filler pool.
		removeAllCardsOfSuit(cards7OrJokerClone, suit);
		
		Deck validatedMeldCards = new Deck();
		
		int limit = generatedMeldCards.numCards - 1;
		int i = 0;
		for (; i < limit; i++) {
			int k = i;
			Card curCard = null, nextCard = null;
			int gaps = 0;
					
			for (; k < limit; k++) {
				curCard = generatedMeldCards.get(k);
				nextCard = generatedMeldCards.get(k + 1);
				int difference = calculateCardValueDifferenceIgnoringWildCards(curCard, nextCard);
				if(difference == 1){
					if(!validatedMeldCards.hasCard(curCard))
						validatedMeldCards.addBottom(curCard);
					if(!validatedMeldCards.hasCard(nextCard))
						validatedMeldCards.addBottom(nextCard);
					continue;
				}
				else{
					// After the decrement the difference is the number of missing ranks; for
					// example, ranks 11 and 13 give 1, which one wild can bridge.
					difference--;
					if(difference <= 2){
						gaps += difference;
						if(gaps <= MAX_ALLOWED_GAPS && cards7OrJokerClone.numCards != 0){
							if(!validatedMeldCards.hasCard(curCard))
								validatedMeldCards.addBottom(curCard);
							
							// The run is offered before the wild is added, so both the plain
							// extension and the bridged one become candidates.
							if(validatedMeldCards.numCards > meldOnTable.meld.numCards && validatedMeldCards.hasCards(cardsMeldOnTableClone)){
								addCardsToExistingMeld(validatedMeldCards, meldOnTable);
							}
							
							Card card7OrJoker = getBestWildCardForSuit(cards7OrJokerClone, suit, meldOnTable.meld.wildCard);
							validatedMeldCards.addBottom(card7OrJoker);
							
							if(!validatedMeldCards.hasCard(nextCard))
								validatedMeldCards.addBottom(nextCard);
							continue;
						}
					}
					
					// A gap that cannot be bridged ends the run from this start, and any valid run
					// built so far is offered first.
					if(validatedMeldCards.numCards > meldOnTable.meld.numCards && validatedMeldCards.hasCards(cardsMeldOnTableClone)){
						addCardsToExistingMeld(validatedMeldCards, meldOnTable);
					}
					validatedMeldCards.reset();
					break;
				}
			}
			
			if(validatedMeldCards.numCards > meldOnTable.meld.numCards && validatedMeldCards.hasCards(cardsMeldOnTableClone))
				addCardsToExistingMeld(validatedMeldCards, meldOnTable);
			else if(validatedMeldCards.numCards == meldOnTable.meld.numCards){
				Card card7OrJoker = cards7OrJokerClone.first();
				if(meldOnTable.meld.cards.hasCard(card7OrJoker)){
					validatedMeldCards.addBottom(card7OrJoker);
					if(validatedMeldCards.hasCards(cardsMeldOnTableClone)){
						addCardsToExistingMeld(validatedMeldCards, meldOnTable);
					}
				}
			}
			
			validatedMeldCards.reset();
			
			// A wild card at the start index is pushed onto the top of the pool so that later
			// starts can use it as filler.
			Card curCard2 = generatedMeldCards.get(i);
			if(curCard2.isTwoOrJoker())
				cards7OrJokerClone.addTop(curCard2);
		}
		
	}
	
	private int calculateCardValueDifference(Card first, Card second){
		int valueDifference = second.rank - first.rank;
		
		//An ace (rank 19) can also sit at either end of a sequence
		if(first.rank == 19 && second.rank == 7)
			valueDifference = 1;
		else if(first.rank == 19 && second.rank == 8)
			valueDifference = 2;
		else if(first.rank == 18 && second.rank == 19)
			valueDifference = 1;
		else if(first.rank == 17 && second.rank == 19)
			valueDifference = 2;
		
		// Example: ranks 12 and 10 give 2 in either order, and an ace (19) followed by 8 also
		// gives 2, meaning one missing rank.
		if(valueDifference < 0)
			valueDifference *= -1;
		return valueDifference;
	}
	
	private int calculateCardValueDifferenceIgnoringWildCards(Card first, Card second){
		
		// A wild card already placed in the run counts as adjacent to the next card, so it never
		// opens a gap.
		if(first.isTwoOrJoker())
			return 1;
		
		return calculateCardValueDifference(first, second);
	}
	
	//Puts an ace at the top so it can also be used at the other end of a sequence
	private void organizeAcesCard(Deck generatedMeldCards){
		
		List<Integer> acePositions = new ArrayList<Integer>(2);
		for (int i = 0, iLimit = generatedMeldCards.numCards; i < iLimit; i++) {
			if(generatedMeldCards.get(i).rank == 19)
				acePositions.add(i);
		}
		// With two aces, the first is moved to the top; with one ace, it is added at the top
		// without being removed, so the same ace appears twice.
		if(acePositions.size() == 2){
			Card firstAce = generatedMeldCards.get(acePositions.get(0));
			generatedMeldCards.remove(acePositions.get(0).intValue());
			generatedMeldCards.addTop(firstAce);
		}
		else if(acePositions.size() == 1)
			generatedMeldCards.addTop(generatedMeldCards.get(acePositions.get(0)));
	}
	
	private void organizeAcesCardAccordingToOldMeld(Deck generatedMeldCards, Deck cardsMeldOnTableClone){
		
		List<Integer> acePositions = new ArrayList<Integer>(2);
		for (int i = 0, iLimit = generatedMeldCards.numCards; i < iLimit; i++) {
			if(generatedMeldCards.get(i).rank == 19)
				acePositions.add(i);
		}
		
		// If the table meld starts with an ace, the ace matching it by deck id stays and the other
		// moves to the top. If the table meld ends with an ace, the matching ace is the one moved.
		// Both checks read the table meld's first and last card, so the table meld is expected to
		// be non-empty.
		if(acePositions.size() == 2){
			
			boolean firstACardIsAce = false, lastCardIsAce = false;
			if(cardsMeldOnTableClone.get(0).rank == 19)
				firstACardIsAce = true;
			if(cardsMeldOnTableClone.get(cardsMeldOnTableClone.numCards - 1).rank == 19)
				lastCardIsAce = true;
			
			if(firstACardIsAce){
				if(generatedMeldCards.get(acePositions.get(0)).isSameWithDeckId(cardsMeldOnTableClone.get(0))){
					Card secondAce = generatedMeldCards.get(acePositions.get(1));
					generatedMeldCards.remove(acePositions.get(1).intValue());
					generatedMeldCards.addTop(secondAce);
				}
				else{
					Card firstAce = generatedMeldCards.get(acePositions.get(0));
					generatedMeldCards.remove(acePositions.get(0).intValue());
					generatedMeldCards.addTop(firstAce);
				}
			}
			else if(lastCardIsAce){
				if(generatedMeldCards.get(acePositions.get(0)).isSameWithDeckId(cardsMeldOnTableClone.get(cardsMeldOnTableClone.numCards - 1))){
					Card firstAce = generatedMeldCards.get(acePositions.get(0));
					generatedMeldCards.remove(acePositions.get(0).intValue());
					generatedMeldCards.addTop(firstAce);
				}
				else{
					Card secondAce = generatedMeldCards.get(acePositions.get(1));
					generatedMeldCards.remove(acePositions.get(1).intValue());
					generatedMeldCards.addTop(secondAce);
				}
			}
			else{
				Card firstAce = generatedMeldCards.get(acePositions.get(0));
				generatedMeldCards.remove(acePositions.get(0).intValue());
				generatedMeldCards.addTop(firstAce);
			}
		}
		else if(acePositions.size() == 1)
			generatedMeldCards.addTop(generatedMeldCards.get(acePositions.get(0)));
	}
	
	private void removeRepeatedCards(Deck generatedMeldCards){
		for (int i = generatedMeldCards.numCards - 1; i >= 0 ; i--) {
			Card curCard = generatedMeldCards.get(i);
			// Relies on the sort having placed equal cards side by side; walking down leaves the
			// unvisited lower indices unchanged after a removal. Aces are kept so the
			// ace-organizing step can use one at each end.
			if(i > 0 && curCard.isSame(generatedMeldCards.get(i - 1)) && curCard.rank != 19)
				generatedMeldCards.remove(i);
		}
	}
	
	/**
	 * Preference order: the pool card with the table meld wild card's deck id, then the first card
	 * of the given suit, then the pool's first card. Both callers check that the pool is not empty
	 * before calling.
	 */
	private Card getBestWildCardForSuit(Deck cards7OrJoker, Integer suit, Card wildCard){
		Card chosenCard = null;
		
		if(wildCard != null){
			for (Card cur : cards7OrJoker.cards) {
				if(cur.isSameWithDeckId(wildCard))
					chosenCard = cur;
			}
		}
		
		if(chosenCard == null){
			for (Card cur : cards7OrJoker.cards) {
				if(cur.suit == suit){
					chosenCard = cur;
					break;
				}
			}
		}
		
		if(chosenCard == null)
			chosenCard = cards7OrJoker.get(0);
		
		return chosenCard;
	}
	
	private void removeAllCardsOfSuit(Deck availableCards, Integer suit){
		for (int i = availableCards.numCards - 1; i >= 0; i--) {
			Card cur = availableCards.get(i);
			if(cur.suit == suit)
				availableCards.remove(i);
		}
	}
	
	private void addCardsToExistingMeld(Deck cardsPlusMelds, MeldSprite meldOnTable){
		
		// meld.add receives the full card list, while the copy is stripped of the table cards so
		// that the action holds only the cards played from the hand and the caller's deck stays
		// intact for further growth.
		Deck cardsPlusMeldsClone = new Deck(cardsPlusMelds);
		
		Meld meld = MeldsOnTable.meldBase.clone();
		if(meld.add(cardsPlusMelds)){
			removeOldMeldCardFromGeneratedMeldCards(cardsPlusMeldsClone, meldOnTable.meld);
			AIAction action = new AIAction(cardsPlusMeldsClone, meldOnTable, meld);
			actionList.add(action);
		}
	}
	
	private void removeOldMeldCardFromGeneratedMeldCards(Deck generatedCards, Meld oldMeld){
		// Removes one copy for each table card, matched by deck id, so a second physical copy from
		// the hand remains.
		for (Card oldCard: oldMeld.cards.cards) {
			for (int i = generatedCards.numCards - 1; i >= 0; i--) {
				Card generatedCard = generatedCards.get(i);
				if(generatedCard.isSameWithDeckId(oldCard)){
					generatedCards.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Builds new sequences from one suit bucket. Each pass grows a run from index i and offers
	 * every run of three or more just before a wild is inserted, and again at the end of the pass.
	 * The first gap of a pass sets repeatPoint to the card after it, and the next pass starts
	 * there; a pass with no gap ends the while loop.
	 */
	private void createAllSequenceBotMelds(Deck tempCardsWithSameSuit, Deck cardsRank7OrJoker, Integer suit){
		
		Deck tempCardsWithSameSuit2 = new Deck(tempCardsWithSameSuit);
		Deck cardsRank7OrJoker2 = new Deck(cardsRank7OrJoker);
		
		tempCardsWithSameSuit2.sortByRank(true);
		removeRepeatedCards(tempCardsWithSameSuit2);
		organizeAcesCard(tempCardsWithSameSuit2);
		removeAllCardsOfSuit(cardsRank7OrJoker2, suit);
		
		Deck validatedMeldCards = new Deck();
		
		int limit = tempCardsWithSameSuit2.numCards - 1;
		boolean loop = true;
		int i = 0;
		while (loop) {
			int repeatPoint = i;
			int k = -1;
			Card curCard = null, nextCard = null;
			int gaps = 0;
			loop = false;
					
			for (k = i; k < limit; k++) {
				curCard = tempCardsWithSameSuit2.get(k);
				nextCard = tempCardsWithSameSuit2.get(k + 1);
				int difference = calculateCardValueDifference(curCard, nextCard);
				if(difference == 1){
					if(!validatedMeldCards.hasCard(curCard))
						validatedMeldCards.addBottom(curCard);
					if(!validatedMeldCards.hasCard(nextCard))
						validatedMeldCards.addBottom(nextCard);
					continue;
				}
				
				// Example with ranks 3,4,5,7,8 and one wild: the gap from 5 to 7 sets repeatPoint
				// to 3 and [3,4,5] is offered. The run then grows to [3,4,5,W,7,8] and is offered
				// at the end. The pass from 7 finds two cards and no gap, so the loop stops.
				if(gaps == 0){
					repeatPoint = k + 1;
					loop = true;
				}
				
				difference--;
				// A jump past two missing ranks, a total of more than one missing rank, or an
				// empty wild pool ends the pass.
				if(difference > 2)
					break;
				
				gaps += difference;
				if(gaps > MAX_ALLOWED_GAPS || cardsRank7OrJoker2.numCards == 0)
					break;
				
				if(!validatedMeldCards.hasCard(curCard))
					validatedMeldCards.addBottom(curCard);
				
				if(validatedMeldCards.numCards >= MIN_MELD_SIZE)
					createBotMeldOfNewMeld(validatedMeldCards);	
				
				Card card7OrJoker = getBestWildCardForSuit(cardsRank7OrJoker2, suit, null);
				
				validatedMeldCards.addBottom(card7OrJoker);
				
				if(!validatedMeldCards.hasCard(nextCard))
					validatedMeldCards.addBottom(nextCard);
			}
			
			if(validatedMeldCards.numCards >= MIN_MELD_SIZE)
				createBotMeldOfNewMeld(validatedMeldCards);
			
			validatedMeldCards.reset();
			
			// A wild card at the restart index is pushed onto the pool so the next pass can use it
			// as filler.
			i = repeatPoint;
			Card curCard2 = tempCardsWithSameSuit2.get(i);
			
			if(curCard2.isTwoOrJoker())
				cardsRank7OrJoker2.addTop(curCard2);
		}
	}
	
	private AIAction createBotMeldOfNewMeld(Deck generatedMeldCards){
		
		AIAction action = null;
		
		Meld meld = MeldsOnTable.meldBase.clone();
		if(meld.add(generatedMeldCards)){
			action = new AIAction(generatedMeldCards, meld);
			actionList.add(action);
		}
		return action;
	}
	
	/**
	 * Builds groups from cards of equal rank. Each natural card collects every later card of its
	 * rank and removes them, so that rank is not grouped again. A pair is completed with the first
	 * wild, and a group of three or more is offered both alone and with that wild. These
	 * candidates are also kept in generatedBotMelds for the multi-wild pass.
	 */
	private void createAllSameValueBotMelds(Deck availableCards){
		AIActionList generatedBotMelds = new AIActionList(100);
		
		Deck generatedMeldCards = new Deck();
		Deck availableCards2 = new Deck();
		Deck wildCardsTwosOrJokers = new Deck();
		
		for (Card cur : availableCards.cards) {
			if(cur.isTwoOrJoker())
				wildCardsTwosOrJokers.addBottom(cur);
			else
				availableCards2.addBottom(cur);
		}
		

		int curSame, curCheckCard;
		curSame = curCheckCard = 0;
		for (int i = 0; i < availableCards2.numCards; i++) {
			Card cur = availableCards2.get(i);
			curSame++;
			// curSame equals i + 1 here, so the last remaining card never starts a group because
			// nothing after it can match.
			if(curSame >= availableCards2.numCards)
				break;
			generatedMeldCards.reset();
			generatedMeldCards.addBottom(cur);
	
			curCheckCard = curSame;
			//Iterates backwards since matching cards are removed from the list
			for (int k = availableCards2.numCards - 1; k >= curCheckCard ; k--) {
				Card cur2 = availableCards2.get(k);
				if(cur.rank == cur2.rank){
					generatedMeldCards.addBottom(availableCards2.remove(k));
				}
			}
			
			// Example with three cards of one rank, two of another and one wild: the first rank
			// yields a group of three and a group of four with the wild, and the second yields the
			// pair plus the wild. A single card plus a wild stays under three and is skipped.
			if(generatedMeldCards.numCards < MIN_MELD_SIZE){
				if(wildCardsTwosOrJokers.numCards == 0){
					continue;
				}
				generatedMeldCards.addBottom(wildCardsTwosOrJokers.get(0));
				if(generatedMeldCards.numCards >= MIN_MELD_SIZE){
					AIAction action = createBotMeldOfNewMeld(generatedMeldCards);
					if(action != null)
						generatedBotMelds.add(action);
				}
			}
			else{
				AIAction action = createBotMeldOfNewMeld(generatedMeldCards);
				if(action != null)
					generatedBotMelds.add(action);
				
				if(wildCardsTwosOrJokers.numCards != 0){
					Card wildCard = wildCardsTwosOrJokers.get(0);
					generatedMeldCards.addBottom(wildCard);
					
					action = createBotMeldOfNewMeld(generatedMeldCards);
					if(action != null)
						generatedBotMelds.add(action);
				}
			}
		}
		
		
		//Create groups with multiple wildcards
		//In the generated groups, replace the first wild card with each other available wild card
		if(wildCardsTwosOrJokers.numCards > 1){
			// For each collected group that holds the first wild, a candidate is made with each
			// other wild in its place, so every wild is tried in the same slot.
			for (int i = 0, iLimit = generatedBotMelds.numActions; i < iLimit; i++) {
				Card firstWildCard = wildCardsTwosOrJokers.get(0);
				int indexFirstWildCard = generatedBotMelds.get(i).cards.indexOf(firstWildCard);
				if(indexFirstWildCard >= 0){
					Deck generatedMeldCardsClone = new Deck();
					for (int k = 1, kLimit = wildCardsTwosOrJokers.numCards; k < kLimit; k++) {
						
						generatedMeldCardsClone.reset();
						generatedMeldCardsClone.join(generatedBotMelds.get(i).cards);
						generatedMeldCardsClone.replace(wildCardsTwosOrJokers.get(k), indexFirstWildCard);
						
						createBotMeldOfNewMeld(generatedMeldCardsClone);
					}
				}
			}
		}
	}
}
