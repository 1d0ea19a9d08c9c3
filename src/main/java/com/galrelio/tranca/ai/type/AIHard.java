/*
 * Runs one bot player's turn in the card game through the static state in AIManager, and is driven
 * by repeated calls. start() builds the set of cards to analyse, sets the strategy flags and
 * starts a background meld search. decideBuyFrom() uses that search's action list to choose
 * between stock and discard pile. decideActions() and decideDiscard() are polled state machines:
 * they return ACTION_WAIT while a background pass runs, then use its results. Because every pass
 * reads and writes AIManager.playerCards, AIActionCreator's action list and this object's fields,
 * the calls must run in that order.
 */
package com.galrelio.tranca.ai.type;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.analysis.SequenceAnalysis;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.tranca.ai.AIAction;
import com.galrelio.tranca.ai.AIActionCreator;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.ai.AIManager;
import com.galrelio.tranca.ai.DiscardCardHardSequenceRankedPoints;
import com.galrelio.tranca.ai.DiscardCardMeldingRankedPoints;
import com.galrelio.tranca.ai.DiscardCardPoints;

public class AIHard implements IAIType {
	/**
	 * Stages of decideDiscard: first score cards against the bot's own melds, then against the
	 * rival team's melds.
	 */
	public static final int PROCESS_OWN_MELDS   = 1;
	public static final int PROCESS_RIVAL_MELDS = 2;

	private AIAction action;

	/**
	 * Both tables are indexed by retentionDegree. At 0 a new meld needs no minimum score and may
	 * be dirty; at 3 it needs 25 points and must be clean unless it reaches CANASTA_SIZE; at 9 it
	 * needs 200 points and must be clean.
	 */
	private static final int[] minPointsNewMeld   = new int[] { 0, 0, 25, 25, 50, 50, 100, 100, 200, 200 };
	private static final boolean[] allowNewDirtyMeld = new boolean[] { true, false, true, false, true, false, true, false, true, false };

	/**
	 * Scored clones of the hand cards. Points build up over all three decideDiscard calls, and
	 * createCardsToDiscard rebuilds the set each turn.
	 */
	private Deck cardsToDiscard = new Deck();

	/**
	 * Indexed by rank minus discardPointsIndexDifference. Rank 7 reads index 0 (20 points) and
	 * rank 10 reads index 3 (10 points).
	 */
	private int[] discardPoints = new int[] { 20, 0, 5, 10, 15, 20, 20, 15, 10, 5, 5, 0, 0 };
	private int discardPointsIndexDifference = 7;

	private boolean isTryingToGoOut;
	private boolean isSecondStage;
	private boolean allowGroup = false;
	/**
	 * Only a value above 0 limits how many cards an add-to-meld action may use, so -1 sets no
	 * limit.
	 */
	private int cardsToMeldPerTime = -1;

	private static final int CANASTA_SIZE = 7;

	/**
	 * Working copy of the hand. Each accepted action's cards are removed, so later actions are
	 * checked only against the cards that are left.
	 */
	private Deck handCards = new Deck();
	/**
	 * Accepted actions, handed out one per decideActions call.
	 */
	private AIActionList necessaryActions = new AIActionList(50);
	/**
	 * Makes the filtering run once per analysis, even though decideActions is called once per
	 * action.
	 */
	private boolean hasProcessedActions = false;

	public int discardProcessStage = 0;

	private SequenceAnalysis sequences[];

	/**
	 * Index into minPointsNewMeld and allowNewDirtyMeld. It starts at 9, the strictest column,
	 * until calculateRetentionDegree runs.
	 */
	private int retentionDegree;

	public AIHard() {
		isTryingToGoOut = false;
		isSecondStage = false;
		retentionDegree = 9;
		// The loop fills slots 1 to 4, so each slot's index matches its constructor argument and
		// slot 0 stays null.
		sequences = new SequenceAnalysis[5];

		for (int i = 1; i <= 4; i++)
			sequences[i] = new SequenceAnalysis(i);

	}
	
	@Override
	public void start() {
		// Nothing is held back as "just bought" until decideBuyFrom records a card.
		AIManager.cardBought = null;

		Deck d = new Deck();
		d.join(AIManager.playerHandCards);

		// While the discard pile is closed, only its top card can be analysed; an open pile adds
		// every card.
		if (!AIManager.isDiscardOpen && AIManager.discardPile.numCards > 0)
			d.addBottom(AIManager.discardPile.cards.last());
		else d.join(AIManager.discardPile.cards);

		AIManager.playerCards = d;

		handCards.reset();
		handCards.join(d);
		necessaryActions.reset();

		isSecondStage = false;
		// The second stage starts once either team has taken its pot, or once both pots are no
		// longer available.
		if (AIManager.playerTeamHasGotPot || AIManager.rivalTeamHasGotPot) {
			isSecondStage = true;
		} else if (!AIManager.bothPotAvailable) {
			isSecondStage = true;
		}
		calculateRetentionDegree();

		// hasProcessed is cleared before the thread starts, so the finished search can be told
		// apart from stale results.
		AIManager.hasProcessed = false;
		Log.i("BOT_ACTION", "Let me think...");
		new Thread(AIManager.processAllPossibleMelds).start();
	}

	@Override
	public int decideBuyFrom() {
		// An empty discard pile leaves the stock as the only source.
		if (AIManager.discardPile.numCards == 0)
			return AIManager.ACTION_BUY_STOCK;

		// If there is only a card in the discard pile and that card is already
		// on the player's hand, buy from stock
		if (AIManager.discardPile.numCards == 1 
				&& AIManager.playerHandCards.numCards == 1
				&& AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)))
			return AIManager.ACTION_BUY_STOCK;

		if (AIManager.discardPile.cards.last().rank == 8
				&& (AIManager.discardPile.cards.last().suit == 1 || AIManager.discardPile.cards
						.last().suit == 3)) {
			return AIManager.ACTION_BUY_STOCK;
		}

		// A closed pile is bought only through the first action, in list order, that uses the top
		// card and passes the buy checks. AIManager.deck and AIManager.meld are set so the caller
		// can play that meld at once.
		if (!AIManager.isDiscardOpen) {
			if (AIActionCreator.INSTANCE.actionList.numActions > 0) { // Check if the discard should be opened
				Card d = AIManager.discardPile.cards.last();
				for (int i = 0; i < AIActionCreator.INSTANCE.actionList.numActions; i++) {
					action = AIActionCreator.INSTANCE.actionList.actions[i];
					if (action.cards.hasCard(d) 
							&& checkIfDecideBuyFromActionCanBeUsed(action)) {
						AIManager.deck = action.cards;
						AIManager.meld = action.dest;
						return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					}
				}
			}
			return AIManager.ACTION_BUY_STOCK;
		}

		// Any two or joker in an open pile makes the bot buy the pile. cardBought is recorded only
		// for a single-card pile; later steps keep that card from being discarded.
		for (Card d : AIManager.discardPile.cards.cards) {
			if (d.isTwoOrJoker()) {
				if (AIManager.discardPile.numCards == 1)
					AIManager.cardBought = AIManager.discardPile.get(0);
				return AIManager.ACTION_BUY_DISCARD;
			}
		}

		AIAction usableAction = null;
		// Finds the first action in list order that uses any card of the pile.
		for (int i = 0; i < AIActionCreator.INSTANCE.actionList.numActions; i++) {
			action = AIActionCreator.INSTANCE.actionList.actions[i];
			// Verify it by checking all cards on discard pile
			for (Card d : AIManager.discardPile.cards.cards) {
				if (action.cards.hasCard(d)) {
					usableAction = action;
					break;
				}
			}
			if (usableAction != null)
				break;
		}

		// When going out, the bot buys only for an action scoring 50 or more, or for a pile of at
		// least 5 cards.
		if (isTryingToGoOut) {
			if (usableAction != null && usableAction.score >= 50) {
				if (AIManager.discardPile.numCards == 1)
					AIManager.cardBought = AIManager.discardPile.get(0);
				return AIManager.ACTION_BUY_DISCARD;
			} else if (AIManager.discardPile.numCards >= 5)
				return AIManager.ACTION_BUY_DISCARD;
			else return AIManager.ACTION_BUY_STOCK;
		}
		if (usableAction != null) {
			if (AIManager.discardPile.numCards == 1)
				AIManager.cardBought = AIManager.discardPile.get(0);
			return AIManager.ACTION_BUY_DISCARD;
		}	
		// Otherwise a pile of 4 or more is always bought, and a pile of 2 or 3 with a 70% chance.
		// A single card with no usable action goes to stock.
		if (AIManager.discardPile.numCards >= 4)
			return AIManager.ACTION_BUY_DISCARD;
		if (AIManager.discardPile.numCards >= 2 && Math.random() < 0.7f) {
			return AIManager.ACTION_BUY_DISCARD;
		}
		return AIManager.ACTION_BUY_STOCK;
	}

	@Override
	public int decideActions() {
		// The first call only starts the analysis thread and returns ACTION_WAIT. Later calls filter
		// the results once, then hand out one action per call.
		if (AIManager.mustStartProcess) {
			handCards.reset();
			handCards.join(AIManager.playerHandCards);
			hasProcessedActions = false;
			necessaryActions.reset();
			AIManager.mustStartProcess = false;
			AIManager.hasProcessed = false; // Force a process before first
											// discard action
			Log.i("BOT_ACTION", "Let me think...");

			AIManager.playerCards = AIManager.playerHandCards;
			new Thread(AIManager.processAllPossibleMelds).start();
			return AIManager.ACTION_WAIT;
		}

		if (!hasProcessedActions) {
			checkIfEachDecideActionsActionCanBeUsed();
			hasProcessedActions = true;
		}
		// A null destination means the cards form a new meld; otherwise they are added to that
		// meld.
		if (necessaryActions.numActions > 0) {
			action = necessaryActions.removeFirst();
			AIManager.deck = action.cards;
			AIManager.meld = action.dest;
			if(AIManager.meld == null){
				return AIManager.ACTION_CREATE_MELD;
			}else{
				return AIManager.ACTION_ADD_TO_MELD;	
			}			
		}

		// mustStartProcess is set again so the next turn starts a fresh analysis.
		if(AIManager.playerHandCards.numCards == 0){
			AIManager.mustStartProcess = true;
			return AIManager.ACTION_USED_ALL;
		} else {
			// Setting the own-melds stage and mustStartProcess lets decideDiscard start its first
			// pass within this same call.
			AIManager.state = AIManager.STATE_DISCARD;
			AIManager.mustStartProcess = true;
			discardProcessStage = PROCESS_OWN_MELDS;
			return decideDiscard();
		}
	}

	@Override
	public int decideDiscard() {
		// The first call scores the hand and searches the bot's own melds. The second call adds
		// those results, switches to the rival melds and searches again; each returns ACTION_WAIT.
		// The third call adds the rival results and picks the card.
		if (AIManager.mustStartProcess) {
			if (discardProcessStage == PROCESS_OWN_MELDS) {
				createCardsToDiscard();
				DiscardCardHardSequenceRankedPoints.addPointsToSequencedCards(cardsToDiscard);
				DiscardCardHardSequenceRankedPoints.addPointsToSequencedWithGapCards(cardsToDiscard);

				// Add points to cards that form groups
				if (AIManager.areGroupsAllowed) {
					// The identity check stops a card from matching itself, while an identical
					// card from another deck still matches. Each same-rank partner adds the table
					// value, plus one more when any partner matched. Two rank-10 cards each gain
					// 10 + 10 = 20; three gain 20 + 10 = 30.
					for (int i = 0; i < cardsToDiscard.numCards; i++) {
						boolean added = false;
						cardsToDiscard.startLoop();
						Card cardAtI = cardsToDiscard.get(i);
						while(cardsToDiscard.next()) {
							if (cardAtI.rank == cardsToDiscard.card.rank && 
									cardsToDiscard.get(i) != cardsToDiscard.card ) {
								if (cardAtI.rank != -1)
									cardsToDiscard.get(i).points += discardPoints[cardAtI.rank - discardPointsIndexDifference];
								else cardsToDiscard.get(i).points += 0;
								added = true;
							}
						}
						if (added) {
							if (cardAtI.rank != -1) {
								cardsToDiscard.get(i).points += discardPoints[cardAtI.rank - discardPointsIndexDifference];
							} else cardsToDiscard.get(i).points += 0;
						}
					}
				}

				AIManager.playerCards = cardsToDiscard;
				discardProcessStage = PROCESS_RIVAL_MELDS;
			} else if (discardProcessStage == PROCESS_RIVAL_MELDS) {
				while(AIActionCreator.INSTANCE.actionList.numActions > 0) {
					action = AIActionCreator.INSTANCE.actionList.removeFirst();
					// Only actions that add to an existing meld count; new-meld actions are
					// dropped. A card that fits several melds gains points once per action.
					if (action.dest == null) {
						continue;
					}
					action.cards.startLoop();
					while (action.cards.next()) {
						for (int i = 0; i < cardsToDiscard.numCards; i++) {
							if (cardsToDiscard.get(i).isSame(action.cards.card)) {
								cardsToDiscard.get(i).points += DiscardCardMeldingRankedPoints.getRankedPointsWhenAddingOnOwnMeld(action).intValue();
							}
						}
					}
				}
				AIManager.playerCards = cardsToDiscard;
				// The next background pass then searches the rival team's melds for cards from the
				// same scored set.
				AIManager.playerTeamMelds = AIManager.rivalTeamMelds; // Process the rival melds next
				AIManager.mustStartProcess = false;
			}

			AIManager.hasProcessed = false;
			Log.i("BOT_ACTION", "Let me think...");
			new Thread(AIManager.processAddOneCardToMelds).start();
			return AIManager.ACTION_WAIT;
		}

		while(AIActionCreator.INSTANCE.actionList.numActions > 0) {
			action = AIActionCreator.INSTANCE.actionList.removeFirst();
			if (action.dest == null) {
				continue;
			}
			action.cards.startLoop();
			while (action.cards.next()) {
				for (int i = 0; i < cardsToDiscard.numCards; i++) {
					if (cardsToDiscard.get(i).isSame(action.cards.card)) {
						cardsToDiscard.get(i).points += DiscardCardMeldingRankedPoints.getRankedPointsWhenAddingOnRivalMeld(action).intValue();
					}
				}
			}
		}

		cardsToDiscard.sortByPoints(true);

		// Wild ranks may be discarded only when the pile already holds more than one card.
		boolean useWildCards = (AIManager.discardPile.numCards > 1);
		AIManager.card = null;

		// The scored cards are clones, so each one is matched to the real hand card with isSame. A
		// top entry that is the bought card, or a barred wild card, is dropped and the next one is
		// tried.
		while (AIManager.card == null) {
			AIManager.playerHandCards.startLoop();
			while (AIManager.playerHandCards.next()) {
				if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop()) 
						&& !AIManager.playerHandCards.card.isSame(AIManager.cardBought)
						&& (useWildCards || !MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank))) {
					AIManager.card = AIManager.playerHandCards.card;
					break;
				}
			}
			if (AIManager.card == null) {
				cardsToDiscard.removeTop();
				if (cardsToDiscard.numCards <= 0) {
					// When the list runs out and wild cards are barred, the first non-wild card in
					// hand that was not bought is used.
					if (!useWildCards) {
						for (int i = 0; i < AIManager.playerHandCards.numCards; i++) {
							if (!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank)
									&& !AIManager.playerHandCards.get(i).isSame(AIManager.cardBought)) {
								AIManager.card = AIManager.playerHandCards.get(i);
								return AIManager.ACTION_DISCARD;
							}
						}
					}
					// No preferred card left: pick a random one that was not just bought, unless
					// every card in hand was
					AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
					if (AIManager.card != null &&
							AIManager.card.isSame(AIManager.cardBought) && !AIManager.onlyBoughtCards())
						AIManager.card = null;
				}
			}
		}

		return AIManager.ACTION_DISCARD;
	}
	
	/**
	 * Cloning lets the scoring change points without touching the real hand cards.
	 */
	private void createCardsToDiscard() {
		cardsToDiscard.reset();
		AIManager.playerHandCards.startLoop();
		while (AIManager.playerHandCards.next()) {
			Card c = AIManager.playerHandCards.card.clone(); 
			c.points = DiscardCardPoints.getRankedPoints(c);
			cardsToDiscard.addBottom(c);
		}
	}


	private void calculateRetentionDegree() {
		int numPlayers = AIManager.numPlayers;
		int rivalNumCards = AIManager.nextRivalNumCards;
		int stockCount = AIManager.stock.numCards;
		int partnerNumCards = AIManager.partnerNumCards;

		// With two players, a rival holding fewer than 6 cards makes the bot try to go out.
		// Example: second stage, rival at 4 cards, stock at 3 gives retention 0, and going out
		// only if canUseAllCards.
		if (numPlayers == 2) {
			if (isSecondStage) {
				if (rivalNumCards < 6) {
					isTryingToGoOut = true; // Alavanca!
					allowGroup = true;
					if (stockCount > 5) {
						retentionDegree = 3;
					} else { // Go for the kill
						isTryingToGoOut = AIManager.canUseAllCards;
						retentionDegree = 0;
					}
				} else {
					if (stockCount > 5) {
						retentionDegree = 5;
						isTryingToGoOut = false;
						allowGroup = false;
					} else {
						retentionDegree = 0;
						isTryingToGoOut = true; // Alavanca!
						allowGroup = true;
					}
				}
			} else {
				retentionDegree = 3;
				isTryingToGoOut = false;
				allowGroup = false;
				if (rivalNumCards <= 5) {
					retentionDegree = 0;
					isTryingToGoOut = true;
					allowGroup = true;
				}
			}

			// A rival holding 20 or more cards overrides the choices above with retention 0 and
			// groups allowed.
			if (rivalNumCards >= 20 ) {
				if(isSecondStage){
					isTryingToGoOut = AIManager.canUseAllCards;
				}
				allowGroup = true;
				retentionDegree = 0;
			}
		} else if (numPlayers == 4) {
			if (isSecondStage) {
				retentionDegree = 3;
				allowGroup = false;
				isTryingToGoOut = false;
				if (rivalNumCards < 6) {
					retentionDegree = 0;
					allowGroup = true;
					isTryingToGoOut = true;
				}
				// In the second stage, a hand or partner hand under 5 cards turns on going out but
				// keeps the retention already chosen. Player counts other than 2 and 4 keep the
				// previous values.
				if (AIManager.playerHandCards.numCards < 5 || partnerNumCards < 5) {
					isTryingToGoOut = true;
					allowGroup = true;
				}
			} else {
				if (partnerNumCards < 11) {
					isTryingToGoOut = false;
					allowGroup = true; // Help partner
					if(AIManager.playerHandCards.numCards > 20){
						retentionDegree = 3;
					}else{
						retentionDegree = 4;
					}
				} else {
					if (AIManager.playerHandCards.numCards < 5) {
						isTryingToGoOut = true;
					} else isTryingToGoOut = false;
					allowGroup = true;
					retentionDegree = 0;
				}
			}
		}
	}

	private boolean checkIfDecideBuyFromActionCanBeUsed(AIAction a) {
		boolean usable = true;
		usable &= (a.score > 0);

		// Rules for actions that are neither same-suit nor groups, sized against CANASTA_SIZE;
		// going out lifts each limit.
		if (!a.areSameSuit && !a.isGroup) {
			if (a.dest == null) {
				usable &= (a.cards.numCards >= CANASTA_SIZE || isTryingToGoOut);
			} else if (!a.dest.meld.areSameSuit) {
				usable &= (a.cards.numCards < CANASTA_SIZE || isTryingToGoOut);
			} else {
				usable &= (a.dest.meld.numCards >= CANASTA_SIZE || isTryingToGoOut);
			}
		}

		// More than one wild card is accepted only when added to a meld that already has more than
		// one wild card and fewer than CANASTA_SIZE cards.
		if (a.numWildCards > 1 && (a.dest == null || a.dest.meld.numWildCards <= 1 || a.dest.meld.numCards >= CANASTA_SIZE))
			return false;

		usable &= handCards.hasCards(a.cards);

		// Without canUseAllCards the action must leave cards behind. With 8 hand cards and 3 in
		// the pile, it may use at most 8 cards.
		usable &= (AIManager.canUseAllCards || (a.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2));
		return usable;
	}

	private void checkIfEachDecideActionsActionCanBeUsed() {
		// Drains the shared action list, so the actions are gone from it afterwards.
		while(AIActionCreator.INSTANCE.actionList.numActions > 0) {
			action = AIActionCreator.INSTANCE.actionList.removeFirst();

			if (cardsToMeldPerTime > 0 && (action.dest != null && action.cards.numCards > cardsToMeldPerTime) || action.score < 0)
				continue;
			if (action.dest == null) {
				// break, not continue: the first new meld below the minimum ends filtering for
				// every action left in the list.
				if (action.score < minPointsNewMeld[retentionDegree])
					break;
				if (!action.isClean && !allowNewDirtyMeld[retentionDegree] && action.cards.numCards < CANASTA_SIZE)
					continue;
			}
			
			if (!action.areSameSuit && !action.isGroup) {
				if (action.dest == null) {
					// A new mixed meld is skipped whenever canUseAllCards is false, or when it is
					// short of CANASTA_SIZE and the bot is not going out.
					if (action.cards.numCards < CANASTA_SIZE && !isTryingToGoOut || !AIManager.canUseAllCards)
						continue;
				} else if (!action.dest.meld.areSameSuit && action.cards.numCards >= CANASTA_SIZE && !isTryingToGoOut
						|| action.dest.meld.numCards < CANASTA_SIZE && !isTryingToGoOut
						|| action.cards.numCards == 1 && action.dest.meld.numCards >= 5 && !AIManager.canUseAllCards)
					continue;
			}

			if (action.numWildCards > 1 && (action.dest == null || action.dest.meld.numWildCards <= 1 || action.dest.meld.numCards >= CANASTA_SIZE))
				continue;
			if (!allowGroup && action.isGroup) {
				if (action.dest == null)
					continue;
			}

			if (!handCards.hasCards(action.cards))
				continue;

			if (AIManager.canUseAllCards) {
				// When the action would leave exactly one card, it is rejected if that card equals
				// the bought card.
				if (AIManager.cardBought!= null && action.cards.numCards == handCards.numCards-1) {
					Deck d = new Deck();
					d.join(handCards);
					for (Card c : action.cards.cards)
						d.remove(c);
					if (d.get(0).equals(AIManager.cardBought))
						continue;
				}
			} else {
				// Otherwise at least two cards must remain: with 6 cards, an action may use at
				// most 4.
				if (action.cards.numCards >= handCards.numCards - 1)
					continue;
			}

			necessaryActions.add(action);
			removeUsedCardFromPlayerHandCopy();
			// Once fewer than 5 cards are left in the copy, later actions in this same pass are
			// judged in going-out mode, and the flag stays set.
			if (handCards.numCards < 5) {
				isTryingToGoOut = true;
			}
			
		}
	}

	/**
	 * Remove the cards used to accomplish one action from the handCards copy
	 * object.
	 */
	private void removeUsedCardFromPlayerHandCopy() {
		for (Card c : action.cards.cards) {
			handCards.remove(c);
		}
	}

}
