package com.galrelio.tranca;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.login.GameServerConnection;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.tranca.ai.AIAction;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import java.util.HashMap;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack {

	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;

	private Card cardBought; // needed to check against discard abuse
	private AIActionList savedActions;
	private Deck savedDiscard;
	private Card discardPileTop;

	private IPlayerHand[] players;
	private Deck deck;
	private Deck potTop; // first pot to join the stock when it runs out
	private Deck potBottom; // second pot to join the stock when none is left
	private MeldSprite discardPile;
	private MeldSprite playerRedThrees, rivalRedThrees;
	private ChangeableText deckNumCards;
	private Sprite sptArrowStock;
	private Card potTopBackCard; // back card moved to the stock when the top pot is taken
	private Card potBottomBackCard; // back card moved to the stock when the bottom pot is taken
	/**
	 * A value of zero or more means the player took a pot; calculatePoints treats a negative value
	 * as no pot.
	 */
	private int playerGotPot;
	private int rivalGotPot;
	private int potTurn;
	private CardsAnimation cardsAnimation;
	private int turn;
	private boolean isFirstTurn;
	private boolean mustBuy;
	private int playerMeldedPoints;
	private int minPointsToMeldPlayer;
	private boolean isLastTurn;
	private boolean canChangeOrientation;
	private boolean playerWentOut;
	private boolean rivalWentOut;
	private int pointsPlayerGame;
	private int pointsPlayerRound;
	private int pointsRivalGame;
	private int pointsRivalRound;
	private int pointsPlayerGoingOut;
	private int pointsPlayerCleanRuns;
	private int pointsPlayerDirtyRuns;
	private int pointsPlayerCardsMelded;
	private int pointsPlayerCardsHands;
	private int pointsPlayerPot;
	private int pointsPlayerRedThree;
	private int pointsPlayerRunsAK;
	private int pointsPlayerRunsAA;
	private int pointsRivalGoingOut;
	private int pointsRivalCleanRuns;
	private int pointsRivalDirtyRuns;
	private int pointsRivalCardsMelded;
	private int pointsRivalCardsHands;
	private int pointsRivalPot;
	private int pointsRivalRedThree;
	private int pointsRivalRunsAK;
	private int pointsRivalRunsAA;
	private int prefNumPlayers;
	private int prefGoOutCond;
	private int numberLocksBlackThree;
	private boolean prefOpenDiscard;
	private boolean prefDiscardFirstAuto;
	private boolean prefAllowHalfCleanRuns;


	public static float STOCK_X, STOCK_Y, STOCK_R;
	

	public void calculatePoints() {
		if (playerWentOut)
			pointsPlayerGoingOut = 100;
		else
			pointsPlayerGoingOut = 0;

		if (rivalWentOut)
			pointsRivalGoingOut = 100;
		else
			pointsRivalGoingOut = 0;

		// A side loses 100 only when it never took a pot (a negative value here) while the other
		// side did. Taking a pot scores nothing in this step.
		if (playerGotPot >= 0)
			pointsPlayerPot = 0;
		else if (rivalGotPot >= 0)
			pointsPlayerPot = -100;

		if (rivalGotPot >= 0)
			pointsRivalPot = 0;
		else if (playerGotPot >= 0)
			pointsRivalPot = -100;

		// The round parts are rebuilt from zero on every call, but the game totals below keep
		// accumulating. Calling this twice in one round adds the round twice.
		pointsPlayerCleanRuns = pointsPlayerDirtyRuns = pointsPlayerRunsAK = pointsPlayerRunsAA = pointsPlayerCardsMelded = pointsPlayerRedThree = 0;
		int numPlayerMelds = playerMelds.melds.size();
		boolean hasLargePlayerMelds = false;
		for (int i = 0; i < numPlayerMelds; i++) {
			final Deck meld = playerMelds.melds.get(i).meld.cards;
			meld.startLoop();
			while (meld.next())
				pointsPlayerCardsMelded += meld.card.points;
			// Only melds of seven or more cards earn a bonus: 100 when dirty, 200 when clean.
			// Clean 13- and 14-card runs are booked under their own totals. When half-clean runs
			// are allowed, a half-clean meld earns neither bonus.
			if (playerMelds.melds.get(i).meld.numCards >= 7) {
				if (!playerMelds.melds.get(i).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (!playerMelds.melds.get(i).meld.isHalfClean)
							pointsPlayerDirtyRuns += 100;
					} else {
						pointsPlayerDirtyRuns += 100;
					}
				} else {
					if (playerMelds.melds.get(i).meld.numCards == 14)
						pointsPlayerRunsAA += 200;
					else if (playerMelds.melds.get(i).meld.numCards == 13)
						pointsPlayerRunsAK += 200;
					else
						pointsPlayerCleanRuns += 200;
				}
				// the meld was at least seven cards long
				hasLargePlayerMelds = true;
			}
		}
		// Red threes pay 100 each when the side has at least one meld of seven or more cards, and
		// cost 100 each otherwise. For example, two red threes with no such meld give -200.
		if (playerRedThrees != null) {
			if (hasLargePlayerMelds)
				pointsPlayerRedThree += 100 * playerRedThrees.meld.numCards;
			else
				pointsPlayerRedThree += -100 * playerRedThrees.meld.numCards;
		}

		pointsRivalCleanRuns = pointsRivalDirtyRuns = pointsRivalRunsAK = pointsRivalRunsAA = pointsRivalCardsMelded = pointsRivalRedThree = 0;
		int rivalMeldsSize = rivalMelds.melds.size();
		boolean hasLargeRivalMelds = false;
		for (int i = 0; i < rivalMeldsSize; i++) {
			final Deck meld = rivalMelds.melds.get(i).meld.cards;
			meld.startLoop();
			while (meld.next())
				pointsRivalCardsMelded += meld.card.points;
			if (rivalMelds.melds.get(i).meld.numCards >= 7) {
				if (!rivalMelds.melds.get(i).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (!rivalMelds.melds.get(i).meld.isHalfClean)
							pointsRivalDirtyRuns += 100;
					} else {
						pointsRivalDirtyRuns += 100;
					}
				} else {
					if (rivalMelds.melds.get(i).meld.numCards == 14)
						pointsRivalRunsAA += 200;
					else if (rivalMelds.melds.get(i).meld.numCards == 13)
						pointsRivalRunsAK += 200;
					else
						pointsRivalCleanRuns += 200;
				}
				hasLargeRivalMelds = true;
			}
		}
		if (rivalRedThrees != null) {
			if (hasLargeRivalMelds)
				pointsRivalRedThree += 100 * rivalRedThrees.meld.numCards;
			else
				pointsRivalRedThree += -100 * rivalRedThrees.meld.numCards;
		}

		pointsPlayerCardsHands = pointsRivalCardsHands = 0;
		// With four players, seats 0 and 2 are the player's team and seats 1 and 3 are the rivals.
		// With two players, only seats 0 and 2 are read.
		if (prefNumPlayers == 4) {
			// tranca 4 players
			for (int i = 0; i < prefNumPlayers; i++) {
				final Deck cards = players[i].getCards();
				if (i == 0 || i == 2) {
					// includes real player
					cards.startLoop();
					while (cards.next())
						pointsPlayerCardsHands -= cards.card.points;
				} else {
					cards.startLoop();
					while (cards.next())
						pointsRivalCardsHands -= cards.card.points;
				}
			}
		} else {
			// tranca 2 players
			Deck cards = players[0].getCards();
			cards.startLoop();
			while (cards.next())
				pointsPlayerCardsHands -= cards.card.points;
			cards = players[2].getCards();
			cards.startLoop();
			while (cards.next())
				pointsRivalCardsHands -= cards.card.points;
		}

		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanRuns;
		pointsPlayerRound += pointsPlayerDirtyRuns;
		pointsPlayerRound += pointsPlayerPot;
		pointsPlayerRound += pointsPlayerRunsAA;
		pointsPlayerRound += pointsPlayerRunsAK;
		pointsPlayerRound += pointsPlayerRedThree;
		// A losing round is floored at zero before it is added to the game total. For example, 120
		// melded plus -250 left in hand gives 0, not -130.
		if (pointsPlayerRound < 0)
			pointsPlayerRound = 0;
		pointsPlayerGame += pointsPlayerRound;

		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanRuns;
		pointsRivalRound += pointsRivalDirtyRuns;
		pointsRivalRound += pointsRivalPot;
		pointsRivalRound += pointsRivalRunsAA;
		pointsRivalRound += pointsRivalRunsAK;
		pointsRivalRound += pointsRivalRedThree;
		if (pointsRivalRound < 0)
			pointsRivalRound = 0;
		pointsRivalGame += pointsRivalRound;
	}

	public void undoLast() {
		// A missing history is logged as a non-fatal report, while the player only sees the
		// can't-undo hint.
		if (savedActions == null) {
			showToast(getResources().getString(R.string.hint_cant_undo));
			Crashlytics.logException(new Exception("Tranca > undoLast > savedActions"));
			return;
		} else {
			// This guards both an empty history and a count beyond the array, keeping the index
			// below within the array.
			if (savedActions.numActions > 0 && savedActions.numActions <= savedActions.actions.length) {
				final AIAction action = savedActions.actions[savedActions.numActions - 1];
				// A null destination means the action opened a new meld, so that meld is removed
				// whole. Otherwise, only the action's cards leave the existing meld.
				if (action.dest != null) {
					action.dest.meld.remove(action.cards);
					final Deck onlyCards = new Deck();
					MeldSprite p = null;
					for (int j = 0; j < playerMelds.melds.size(); j++) {
						if (playerMelds.melds.get(j).meld == action.dest.meld) {
							p = playerMelds.melds.get(j);
							break;
						}
					}
					if (p != null)
						playerMelds.addToMeld(p, onlyCards);
				} else {
					playerMelds.removeMeld(action.createdMeld);
				}
				players[0].add(action.cards);
				CardSpriteManager.setScale(action.cards, 1f);
				// cards used from discard abuse?
				if (action.hasDiscardUsed == 1) {
					final Deck tempCardHand = players[0].getCards();
					savedDiscard.startLoop();
					while (savedDiscard.next()) {
						if (tempCardHand.indexOf(savedDiscard.card) >= 0) {
							players[0].remove(savedDiscard.card);
							discardPile.add(savedDiscard.card);
						}
					}
					mustBuy = true;
					enableTouchDiscardPile(true);
					enableTouchStock(true);
					discardPile.update();
					cardsAnimation.animate(discardPile, true, true, null);
				}
				if (action.hasOnlyOneRedThree) {
					playerRedThrees = null;
				}
				// Any undo cancels a pending go-out, because the hand is no longer empty.
				isLastTurn = false;
				playerWentOut = false;
				players[0].deselectAll();
				savedActions.remove(action);
				checkEnableUndoButton();
			} else {
				showToast(getResources().getString(R.string.hint_cant_undo));
				return;
			}
		}
		updateMeldedPoints();
		playerMelds.update();
		cardsAnimation.animate(playerMelds, true, null);
		players[0].update();
		cardsAnimation.animate(players[0], true, null);
	}

	public void onTouchStock() {
		if (turn == 0) {
			// A tap after the buy only shows a hint. With an empty stock, the tap is ignored
			// silently.
			if (mustBuy && deck.numCards > 0) {
				cardsAnimation.updateStockSprites();
				if (discardPileTop != null) {
					CardSpriteManager.get(discardPileTop).setColor(1f, 1f, 1f);
					discardPileTop = null;
				}
				players[0].add(deck.removeTop());
				players[0].update();
				cardsAnimation.animate(players[0], true, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						canChangeOrientation = true;
					}
				});
				mustBuy = false;
				// card bought, showing only the discard pile arrow
				showOnlyDiscardArrow();
				enableTouchMelds(true);
				// Keeps the counter two digits wide, so 7 shows as "07".
				if (deck.numCards < 10)
				deckNumCards.setText("0" + deck.numCards);
				else
					deckNumCards.setText("" + deck.numCards);
				GameSoundsManager.INSTANCE.playCard();
				// When the stock runs out, the top pot refills it first and the bottom pot after
				// that. With both pots gone, this becomes the last turn.
				if (deck.numCards == 0) {
					// flip the pot if there is any
					if (potTop.numCards > 0) {
						deck.join(potTop);
						// The pot is reset after joining, so the next empty stock finds the top
						// pot spent and moves on to the bottom one.
						potTop.reset();
						cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R,
								new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										CardSpriteManager.setBottomLowLevel(potTopBackCard);
										// The counter is refreshed again once the back card has
										// landed, so it shows the refilled stock.
										if (Tranca.this.deck.numCards < 10)
											deckNumCards.setText("0" + deck.numCards);
										else
											deckNumCards.setText("" + deck.numCards);
										potTopBackCard = null;
									}
								});
						// Only taking the top pot records the pot turn and counts toward pot
						// achievements.
						potTurn = turn;
						incrementPotAchievements();
						// Returning here skips saveGame for the buy that refilled the stock.
						return;
					} else if (potBottom.numCards > 0) {
						deck.join(potBottom);
						potBottom.reset();
						cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R,
								new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										CardSpriteManager.setBottomLowLevel(potBottomBackCard);
										if (deck.numCards < 10)
											deckNumCards.setText("0" + deck.numCards);
										else
											deckNumCards.setText("" + deck.numCards);
										potBottomBackCard = null;
									}
								});
						return;
					} else {
						isLastTurn = true;
					}
				}

				saveGame();
			} else {
				if (deck.numCards > 0) {
					showToast(getString(R.string.text_view_already_card_bought));
				}
			}
		} else {
			showToast(getString(R.string.text_view_wait_for_your_turn));
		}
	}// onTouchStock

	public void onTouchDiscardPile() {
		if (turn == 0) {
			try {
				if (mustBuy) {
					if (discardPile.meld.numCards == 0) {
						return;
					}
					if (prefOpenDiscard) {
						cardBought = null;
						// a single discarded card can't be picked when it matches the player's only card
						if (discardPile.meld.numCards == 1) {
							if (players[0].getNumCards() == 1
									&& players[0].get(0).isSame(discardPile.meld.get(0))) {
								showToast(getResources().getString(
										R.string.hint_cant_pick_discard_single));
								return;
							}
							// cardBought is kept only when exactly one card is picked up. The
							// discard check below uses it to refuse throwing that same card
							// straight back.
							cardBought = discardPile.meld.get(0);
						}
						discardPile.showFrame(true);
						// brings all cards from the discard pile
						// and adds to the player's hand
						players[0].add(discardPile.meld.removeAll());
						players[0].update();
						discardPile.update();
						cardsAnimation.animate(players[0], true, null);
						cardsAnimation.animate(discardPile, false, false, null);
						GameSoundsManager.INSTANCE.playCard();
						// the card has been bought
						mustBuy = false;
						// card bought from the discard pile, showing only the discard pile arrow
						showOnlyDiscardArrow();
					} else {
						// closed pile, flipping the card
						if (discardPileTop != null) {
							// first, flipping the card on the image
							CardSpriteManager.get(discardPileTop).setColor(1f, 1f, 1f);
							discardPileTop = null;
							// second, changing the arrow indicating to buy a card
							CardSpriteManager.setTop(sptArrowStock);
						} else {
							discardPileTop = discardPile.meld.cards.last();
							if (isDiscardPileTopABlackThree()) {
								// resetting so the user can make a normal buy
								discardPileTop = null;
								showOnlyStockArrow();
								showToast(getResources().getString(R.string.closed_discard_pile));
								return;
							}
							CardSpriteManager.get(discardPileTop).setColor(0.83f, 0.75f, 0.43f);
						}
					}// else: closed pile
				}// buy a card
				else {
					// discarding one or more cards
					if (minPointsToMeldPlayer > 0) {
						// cannot discard yet
						if (savedActions.numActions > 0) {
							// is not the first time the player melds
							if (playerMeldedPoints < minPointsToMeldPlayer) {
								// This returns with no hint while the points melded this turn are
								// still below the minimum needed to meld.
								return;
							}
						}
					}
					// Exactly one selected card can be discarded; zero or several cards only show
					// a hint.
					if (players[0].getSelectedCards().numCards == 1) {
						if (players[0].getNumCards() == 1) {
							// the last card in the hand
							if (!canUseAllCards(true, false)) {
								showDialogCantGoOut();
								return;
							}
						}
						// cardBought is null unless a single open discard was picked up this turn,
						// so this check only applies to that case.
						if (players[0].getSelectedCards().getTop().isSame(cardBought)) {
							// player bought a card and the card has been discarded
							if (isFirstTurn) {
								// On the first turn with automatic first discard enabled, throwing
								// back the bought card is refused. Otherwise it is forced onto the
								// pile and the player must buy again.
								if (prefDiscardFirstAuto) {
									if (savedActions.numActions == 0) {
										showToast(getResources().getString(
												R.string.hint_cant_discard));
									} else {
										showDialogCantDiscard();
									}
								} else {
									// re-enabling the buy card button
									mustBuy = true;
									// Showing the [Stock] arrow on top
									CardSpriteManager.setTop(sptArrowStock);
									// Hiding the arrows since the player discarded from his hand
									hideStockAndDiscardArrows();
									showToast(getResources().getString(R.string.hint_buy_again));
									// Forcing the discard of the bought card
									if (discardPile.meld.add(players[0].getSelectedCards())) {
										players[0].removeSelectedCards();
										players[0].update();
										discardPile.update();
										cardsAnimation.animate(players[0], false, null);
										canChangeOrientation = false;
										cardsAnimation.animate(discardPile, true, false,
												new IAnimationCallBack() {
													@Override
													public void onAnimationEnd() {
														canChangeOrientation = true;
													}
												});
									}
								}
							} else {
								// action not allowed, let user know it wasn't done by mistake
								if (savedActions.numActions == 0) {
									// The toast is used when nothing was melded this turn.
									// Otherwise the dialog is shown, which offers undo.
									showToast(getResources().getString(R.string.hint_cant_discard));
								} else {
									showDialogCantDiscard();
								}
							}
							return;
						}
						if (discardPile.meld.add(players[0].getSelectedCards())) {
							// counts the discards that lock the pile
							if (discardPile.meld.cards.last().rank == 8
									&& (discardPile.meld.cards.last().suit == 1 || discardPile.meld.cards.last().suit == 3)) {
								numberLocksBlackThree++;
							}

							// Touch on the pile is turned off at once, because endTurn only runs
							// later from the animation callback.
							enableTouchDiscardPile(false);
							players[0].removeSelectedCards();
							players[0].update();
							discardPile.update();
							cardsAnimation.animate(players[0], false, null);
							canChangeOrientation = false;
							cardsAnimation.animate(discardPile, true, false,
									new IAnimationCallBack() {
										@Override
										public void onAnimationEnd() {
											canChangeOrientation = true;
											// real player ends turn
											endTurn();
										}
									});
							// handleEndCards runs right away, before the animation ends and calls
							// endTurn.
							if (players[0].getNumCards() == 0) {
								// real player went out
								handleEndCards(false, false);
							}
							cardBought = null;
							players[0].deselectAll();
							// hiding the arrows after the discard of a single card
							hideStockAndDiscardArrows();
							// A finished discard clears the undo history, so earlier moves can no
							// longer be undone.
							savedActions.reset();
							checkEnableUndoButton();
							GameSoundsManager.INSTANCE.playCard();
						}
					} else {
						if (players[0].getSelectedCards().numCards == 0) {
							showToast(getResources().getString(
									R.string.hint_discard_one_you_have_zero));
						} else {
							showToast(getResources().getString(
									R.string.hint_discard_one_you_have_more));
						}
						return;
					}
				}
			} catch (Exception e) {
				// Any exception in this handler is printed and swallowed, and the touch has no
				// further effect.
				e.printStackTrace();
			}
		} else {
			showToast(getString(R.string.text_view_wait_for_your_turn));
		}
	}// onTouchDiscard

	private void showDialogCantGoOut() {
		String messageStr;
		// A prefGoOutCond of 2 shows the clean-run hint; any other value shows the dirty-run hint.
		if (prefGoOutCond == 2) {
			messageStr = getResources().getString(R.string.hint_clean_run);
		} else {
			messageStr = getResources().getString(R.string.hint_dirty_run);
		}
		GameSoundsManager.INSTANCE.playWarning();
		final HashMap<Object, Object> parameters = new HashMap<>();
		parameters.put(DialogMaker.Values.TITLE, R.string.dialog_cant_go_out);
		parameters.put(DialogMaker.Values.TEXT_INFO, messageStr);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
		// Both buttons undo only the last action.
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				undoLast();
			}
		});
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_undo_last);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				undoLast();
			}
		});
		parameters.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				showBannerIfPossible();
			}
		});
		parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				showBannerIfPossible();
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(this, parameters);
	}

	private void showDialogConnectionLost() {
		GameSoundsManager.INSTANCE.playWarning();
		GameSoundsManager.INSTANCE.playWarning();
		final HashMap<Object, Object> parameters = new HashMap<>();
		parameters.put(DialogMaker.Values.TITLE, R.string.lost_connection);
		parameters.put(DialogMaker.Values.TEXT_INFO, R.string.try_again_lost_connection);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.ok);
		parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showBannerIfPossible();
				GameSoundsManager.INSTANCE.playAction();
				cancelPlayerTimeoutLimit();
				// returns to the [GameServerConnection] object
				finish(); // finishes tranca and goes to the connection
				// This goes back to GameServerConnection. FLAG_ACTIVITY_CLEAR_TOP removes any
				// activities above it when it is already in the task.
				startActivity(new Intent(getApplicationContext(), GameServerConnection.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		parameters.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				showBannerIfPossible();
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(this, parameters);
	}
}
