package com.galrelio.tranca;
import android.content.DialogInterface;
import android.view.View;
import com.lormeren.tranca.model.GameState;
import com.lormeren.tranca.model.GameStateJson;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.tranca.ai.AIAction;
import com.galrelio.tranca.ai.AIActionList;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack {

    /**
     * Shared converter used to serialise commands sent to the server.
     */
    public static GameStateJson jSonConverter = new GameStateJson();
    private Deck deck;
    private GameState gameState;
    private Map<String, IPlayerHand> mpPlayers;
    private AIActionList savedActions;
    private HandReleaseMultipleExpand humanPlayerHand;
    private Card cardBought;
    private int prefGoOutCond;
    private Card discardPileTop;
    private MeldsOnTable playerMelds;
    private MeldsOnTable rivalMelds;
    private MeldSprite playerRedThrees;
    private MeldSprite rivalRedThrees;
    private MeldSprite discardPile;
    private boolean playerWentOut;
    private boolean mustBuy;
    private IPlayerHand[] players;
    private CardsAnimation cardsAnimation;
    /**
     * 0 is the human player. It indexes players, and players[0] is the human hand.
     */
    private int turn;
    private boolean isStockTouchEnabled;
    private boolean canChangeOrientation;

    /**
     * Warns that the discard is not allowed and offers undo. The banner is refreshed when the
     * dialog opens and again when it closes.
     */
    private void showDialogCantDiscard()
    {
        GameSoundsManager.INSTANCE.playWarning();
        final HashMap<Object, Object> map = new HashMap<>();

        map.put(DialogMaker.Values.TITLE, R.string.dialog_cant_discard);
        map.put(DialogMaker.Values.TEXT_INFO, R.string.hint_cant_discard_undo);
        map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
        map.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
            public void onClick(final View v) {
                undoLast();
            }
        });
        map.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_continue);
        map.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showBannerIfPossible();
            }
        });
        map.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showBannerIfPossible();
            }
        });
        DialogMaker.showComplexInfoDialogWithIcon(this, map);
    }

    /**
     * Reads the last card on the discard pile meld. On an empty pile last() is null and the result
     * is false. Rank 8 with suit 1 or 3 counts as black here.
     */
    public boolean isDiscardPileTopABlackThree() {
            if (discardPile.meld.cards.last() != null && discardPile.meld.cards.last().rank == 8) {
                return discardPile.meld.cards.last().suit == 1 || discardPile.meld.cards.last().suit == 3;
            } else {
                return false;
            }
    }

    /**
     * Checks the taken discard top, not the pile. It is false when nothing is taken.
     */
    public boolean isRedThree(){
        if( (discardPileTop != null) && (discardPileTop.rank == 8) && ( (discardPileTop.suit == 2) || (discardPileTop.suit == 4))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles a touch on the empty melds area. On the human's turn (turn 0) it tries to start a
     * new meld from the selection plus any taken discard top.
     */
    public void onTouchMeldsTable() {
        if (turn == 0) {
            // While mustBuy is set and no discard top is taken, melding is refused.
            if (mustBuy&& discardPileTop == null) {
                showToast(getResources().getString(R.string.hint_must_buy));
            } else {
                try {
                    Deck selectedCards = new Deck();
                    // The discard top goes first in the selection, so taking the pile means
                    // melding its top card together with the selected hand cards.
                    if (discardPileTop != null) {
                        selectedCards.addBottom(discardPileTop);
                    }
                    selectedCards.join(players[0].getSelectedCards());
                    boolean isAThree = false;
                    // The scan stops at the first card of rank 8. Suit 1 or 3 is refused with the
                    // black three hint. Any other suit marks the selection as a red three move.
                    selectedCards.startLoop();
                    while (selectedCards.next()) {
                        if (selectedCards.card.rank == 8) {
                            isAThree = true;
                            if (selectedCards.card.suit == 1 || selectedCards.card.suit == 3) {
                                showToast(getResources().getString(R.string.cant_use_black_three));
                                return;
                            }
                            break;
                        }
                    }
                    // A red three move may hold only rank 8 cards of suit 2 or 4, and only one of
                    // them per touch.
                    if (isAThree) {
                        selectedCards.startLoop();
                        while (selectedCards.next()) {
                            if (!(selectedCards.card.rank == 8 && (selectedCards.card.suit == 2 || selectedCards.card.suit == 4))) {
                                showToast(getResources().getString(R.string.cant_use_red_three_on_this_meld));
                                return;
                            }
                        }
                        if (selectedCards.numCards > 1) {
                            showToast(getString(R.string.text_view_one_red_per_time));
                            return;
                        }
                        if (playerRedThrees == null) {
                            meldRedThree(selectedCards, true);
                        } else {
                            meldRedThree(selectedCards, playerRedThrees, true);
                        }
                    } else {
                        // A new meld needs at least 3 cards. An empty selection is ignored without
                        // a hint.
                        if (selectedCards.numCards >= 3) {
                            if (playerMelds.canCreateMeld(selectedCards)) {
                                // If the move would leave exactly one card in hand and that card
                                // is the one just bought, the move is refused. With one card left,
                                // lastCard ends as the only hand card not in the selection.
                                // Example: a hand of 5 with 4 selected leaves 1.
                                if(players[0].getNumCards()-selectedCards.numCards == 1 && cardBought != null){
                                    Deck cards = players[0].getCards();
                                    Card lastCard=null;
                                    cards.startLoop();
                                    while (cards.next()){
                                        int posCard = selectedCards.indexOf(cards.card);
                                        if(posCard < 0){
                                            lastCard = cards.card;
                                        }
                                    }
                                    if(cardBought.isSame(lastCard)){
                                        showToast(getString(R.string.text_view_impossible_to_meld));
                                        return;
                                    }
                                }

                                // The meld is created before the go-out check so canUseAllCards
                                // sees it. If the check fails it is removed again at the next
                                // step.
                                MeldSprite newMeld = playerMelds.createNewMeld(selectedCards);
                                // num is the hand size once the move is done. It counts the cards
                                // left in hand plus the discard pile cards that come with the
                                // taken top. Example: hand 3, two of them selected plus the top
                                // (selection 3), pile of 5 gives 3 - 3 + 5 = 5.
                                int num = players[0].getNumCards() - selectedCards.numCards;
                                if (discardPileTop != null) {
                                    num+=discardPile.meld.cards.numCards;
                                }
                                // A move that would leave the hand with one card or none is
                                // allowed only when canUseAllCards accepts it. The hint shown
                                // depends on prefGoOutCond.
                                if (num <= 1 && !canUseAllCards(true, false)) {
                                    if(prefGoOutCond == 1){
                                        showToast(getString(R.string.text_view_dirty_canasta_needed));
                                    }else
                                    if(prefGoOutCond == 2){
                                        showToast(getString(R.string.text_view_clean_canasta_needed));
                                    }
                                    playerMelds.removeMeld(newMeld);
                                    if (discardPileTop != null) {
                                        CardSpriteManager.setScale(discardPileTop, 1.0f);
                                    }
                                    humanPlayerHand.update();
                                    cardsAnimation.animate(humanPlayerHand, false, null);
                                } else {
                                    checkNewMeldSound(newMeld.meld);
                                    AIAction action = new AIAction(selectedCards, newMeld.meld);
                                    action.hasOnlyOneRedThree = false;
                                    if (discardPileTop != null) {
                                        // The top is taken out of the pile before removeAll.
                                        // Otherwise it would go into the hand as well as into the
                                        // meld.
                                        discardPile.meld.remove(discardPileTop);
                                        discardPile.showFrame(true);
                                        players[0].add(discardPile.meld.removeAll());
                                        discardPile.update();
                                        CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                                        mustBuy = false;
                                        discardPileTop = null;
                                        action.hasDiscardUsed = 1;
                                        showOnlyDiscardArrow();
                                    } else {
                                        action.createdMeld = newMeld;
                                        savedActions.add(action);
                                        checkEnableUndoButton();
                                    }
                                    updateMeldedPoints();
                                    players[0].removeSelectedCards();
                                    players[0].update();
                                    cardsAnimation.animate(players[0], true, null);
                                    playerMelds.update();
                                    // handleEndCards runs only on an empty hand. In every other
                                    // case playerWentOut is cleared, so it is never left over from
                                    // an earlier turn.
                                    if (players[0].getNumCards() == 0) {
                                        handleEndCards(false, false);
                                    } else {
                                        playerWentOut = false;
                                    }
                                    // Orientation changes are blocked until the meld animation
                                    // ends. Only then does the turn end.
                                    if (playerWentOut) {
                                        canChangeOrientation = false;
                                        cardsAnimation.animate(
                                                playerMelds,
                                                true,
                                                new IAnimationCallBack() {
                                                    @Override
                                                    public void onAnimationEnd() {
                                                        canChangeOrientation =true;
                                                        endTurn();
                                                    }
                                                });
                                    } else {
                                        cardsAnimation.animate(playerMelds, true, null);
                                    }
                                    GameSoundsManager.INSTANCE.playCard();
                                }
                            } else {
                                if (selectedCards.numCards != 0) {
                                    showToast(getResources()
                                            .getString(
                                                    R.string.hint_invalid_game));
                                }
                            }
                        } else if (selectedCards.numCards != 0) {
                            showToast(getResources().getString(
                                    R.string.hint_invalid_game));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Melds red threes for the human or the rival, creating the red three meld the first time. For
     * the human it also sends the move in multiplayer.
     */
    private void meldRedThree(final Deck selectedCards, boolean isHuman) {
        MeldData mData = new MeldData();
        boolean newMeld = false;
        MeldSprite temp = null;

        if (isHuman) {
            if (playerRedThrees == null) {
                newMeld = true;
                playerRedThrees = playerMelds.createNewRedThreeMeld(selectedCards, 0);
            } else {
                playerMelds.addToMeld(playerRedThrees, selectedCards);
            }
            temp = playerRedThrees;
            /* MULTIPLAYER */
            if (TrancaGameManager.gameMode == 2) {
                mData.setPlayerId(PlayerProfile.INSTANCE.getId());
                mData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
                mData.setMeldIdFromClient(-1);
                List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<>();

                com.lormeren.tranca.model.card.Card temp2;

                Deck playerSelectedCards = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards();
                playerSelectedCards.startLoop();
                while (playerSelectedCards.next()) {
                    temp2 = GameTranslator.createCardFromGame(playerSelectedCards.card);
                    cards.add(temp2);
                }

                mData.setCardsFromClient(cards);
                ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(mData));
            }
            /* END */
        } else {
            if (rivalRedThrees == null) {
                rivalRedThrees = rivalMelds.createNewRedThreeMeld(selectedCards, 0);
            } else {
                rivalMelds.addToMeld(rivalRedThrees, selectedCards);
            }
            temp = rivalRedThrees;
        }

        // The undo action, taking the discard pile, removing cards and the go-out check below run
        // for both the human and the rival.
        if (temp != null) {
            AIAction action = new AIAction(selectedCards, temp.meld);
            if (isHuman) {
                if (playerRedThrees.meld.cards.numCards == 1) {
                    action.hasOnlyOneRedThree = true;
                } else {
                    action.hasOnlyOneRedThree = false;
                }
            }
            if (discardPileTop != null) {
                discardPile.meld.remove(discardPileTop);
                discardPile.showFrame(true);
                showOnlyDiscardArrow();
                players[turn].add(discardPile.meld.removeAll());
                discardPile.update();
                CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                mustBuy = false;
                discardPileTop = null;
                action.hasDiscardUsed = 1;
            }
            // Only turn 0 (the human) records undo actions. createdMeld is set only when this call
            // created the red three meld, so undo removes the meld instead of a card.
            if (turn == 0) {
                if (newMeld) {
                    action.createdMeld = temp;
                }
                savedActions.add(action);
                checkEnableUndoButton();
            }
            updateMeldedPoints();
            // The human hand loses its selection. The rival hand loses the given cards.
            if (turn == 0) {
                players[turn].removeSelectedCards();
            } else {
                players[turn].remove(selectedCards);
            }
            players[turn].update();
            cardsAnimation.animate(players[turn], true, null);

            rivalMelds.update();
            playerMelds.update();

            if (players[turn].getNumCards() == 0) {
                handleEndCards(false, false);
            } else {
                playerWentOut = false;
            }
            // Going out also needs canUseAllCards. Otherwise the cannot-go-out dialog is shown and
            // the turn does not end.
            if (playerWentOut) {
                if (canUseAllCards(true, false)) {
                    canChangeOrientation = false;
                    if (isHuman) {
                        cardsAnimation.animate(playerMelds, true,
                                new IAnimationCallBack() {

                                    @Override
                                    public void onAnimationEnd() {
                                        canChangeOrientation =true;
                                        endTurn();
                                    }
                                });
                    } else {
                        cardsAnimation
                                .animate(rivalMelds, true,
                                        new IAnimationCallBack() {

                                            @Override
                                            public void onAnimationEnd() {
                                                canChangeOrientation =true;
                                                endTurn();
                                            }
                                        });
                    }
                } else {
                    showDialogCantGoOut();
                }
            } else {
                cardsAnimation.animate(playerMelds, true, null);
                cardsAnimation.animate(rivalMelds, true, null);
            }
        }

    }

    /**
     * Plays a canasta sound only for clean melds. The size 14 check runs before 13 and before 7,
     * so the larger match wins.
     */
    private void checkNewMeldSound(Meld meld){
        if(meld.isClean) {
             if(meld.numCards == 14){
                GameSoundsManager.INSTANCE.playCanasta1000();
            }else
             if(meld.numCards == 13){
                GameSoundsManager.INSTANCE.playCanasta500();
            }else
             if(meld.numCards >= 7){
                GameSoundsManager.INSTANCE.playCanastaClean();
            }
        }
    }

    /**
     * Handles a touch on an existing meld. It tries to add the selection, plus any taken discard
     * top, to that meld. Outside the human's turn it only hints to wait, and only if cards are
     * selected.
     */
    public void onTouchMeld(final MeldSprite meldSprite) {
        if (turn == 0) {
            if (mustBuy&& discardPileTop == null) {
                if(humanPlayerHand.getSelectedCards().numCards > 0){
                    showToast(getString(R.string.hint_must_buy));
                }
            } else {
                try {
                    Deck selectedCards = new Deck();

                    if (discardPileTop != null) {
                        selectedCards.addBottom(discardPileTop);
                    }
                    selectedCards.join(players[0].getSelectedCards());
                    boolean isAThree = false;
                    selectedCards.startLoop();
                    while (selectedCards.next()) {
                        if (selectedCards.card.rank == 8) {
                            isAThree = true;
                            if (selectedCards.card.suit == 1 || selectedCards.card.suit == 3) {
                                showToast(getResources().getString(R.string.cant_use_black_three));
                                return;
                            }

                            break;

                        }

                    }
                    if (isAThree) {
                        selectedCards.startLoop();
                        while (selectedCards.next()) {
                            if (!(selectedCards.card.rank == 8 && (selectedCards.card.suit == 2 || selectedCards.card.suit == 4))) {
                                showToast(getResources().getString(R.string.hint_invalid_game));
                                return;
                            }
                        }
                        // Red threes can only join the player's own red three meld. Every other
                        // target is refused.
                        if (playerRedThrees != null && meldSprite == playerRedThrees) {
                            meldRedThree(selectedCards, meldSprite, true);
                        } else {
                            showToast(getResources().getString(R.string.hint_invalid_game));
                        }
                        return;
                    } else {
                        if (meldSprite.meld.canBeAdded(selectedCards)) {
                            if(players[0].getNumCards()-selectedCards.numCards == 1 && cardBought != null){
                                Deck cards = players[0].getCards();
                                Card lastCard=null;
                                cards.startLoop();
                                while (cards.next()){
                                    int posCard = selectedCards.indexOf(cards.card);
                                    if(posCard < 0){
                                        lastCard = cards.card;
                                    }
                                }
                                if(cardBought.isSame(lastCard)){
                                    showToast(getString(R.string.text_view_impossible_to_meld));
                                    return;
                                }
                            }

                            // The meld's size and clean state are taken before adding, so the
                            // sound can react to what the addition changed.
                            int prevNumCards=meldSprite.meld.numCards;
                            boolean prevIsClean=meldSprite.meld.isClean;
                            this.playerMelds.addToMeld(meldSprite, selectedCards);
                            checkAddCardsToMeldSound(prevNumCards,prevIsClean,meldSprite.meld);
                            int num = players[0].getNumCards() - selectedCards.numCards;
                            if (discardPileTop != null) {
                                num+=discardPile.meld.cards.numCards;
                            }
                            // If the go-out rule fails, the added cards are taken back out of the
                            // meld and the hand is redrawn. The discard pile is left as it was.
                            if (num <= 1 && !canUseAllCards(true, false)) {
                                if(prefGoOutCond == 1){
                                    showToast(getString(R.string.text_view_dirty_canasta_needed));
                                }else
                                if(prefGoOutCond == 2){
                                    showToast(getString(R.string.text_view_clean_canasta_needed));
                                }
                                meldSprite.meld.remove(selectedCards);
                                if (discardPileTop != null) {
                                    CardSpriteManager.setScale(discardPileTop, 1.0f);
                                }
                                humanPlayerHand.update();
                                cardsAnimation.animate(humanPlayerHand, false, null);
                                return;
                            } else {
                                AIAction action = new AIAction(selectedCards, meldSprite, meldSprite.meld);
                                if (discardPileTop != null) {
                                    discardPile.meld.remove(discardPileTop);
                                    discardPile.showFrame(true);
                                    players[0].add(discardPile.meld.removeAll());
                                    discardPile.update();
                                    CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                                    mustBuy = false;
                                    discardPileTop = null;
                                    action.hasDiscardUsed = 1;
                                    showOnlyDiscardArrow();
                                } else {
                                    // Checked before removeSelectedCards below, while the
                                    // selection still holds the played cards.
                                    if (players[0].getSelectedCards().cards.size() > 0) {
                                        savedActions.add(action);
                                        checkEnableUndoButton();
                                    }
                                }
                                updateMeldedPoints();
                                players[0].removeSelectedCards();
                                players[0].update();
                                cardsAnimation.animate(players[0], true, null);
                                playerMelds.update();
                                if (players[0].getNumCards() == 0) {
                                    handleEndCards(false, false);
                                } else {
                                    playerWentOut = false;
                                }
                                if (playerWentOut) {

                                    canChangeOrientation = false;
                                    cardsAnimation.animate(
                                            playerMelds,
                                            true,
                                            new IAnimationCallBack() {

                                                @Override
                                                public void onAnimationEnd() {
                                                    canChangeOrientation =true;
                                                    endTurn();
                                                }
                                            });
                                } else {
                                    cardsAnimation.animate(playerMelds, true, null);
                                }
                                GameSoundsManager.INSTANCE.playCard();

                            }
                        } else if (selectedCards.numCards != 0) {
                            showToast(getResources().getString(
                                    R.string.hint_invalid_game));
                        }
                    }
                    setArrowsAtTop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            if(this.humanPlayerHand.getSelectedCards().numCards > 0){
                showToast(getString(R.string.text_view_wait_for_your_turn));
            }
        }

    }

    /**
     * Adds red threes to an existing meld sprite. For the human, threeSprite is the target. For
     * the rival, the rival red three meld is created on demand.
     */
    private void meldRedThree(Deck selectedCards, MeldSprite threeSprite,
                              boolean isHuman) {
        MeldData mData = new MeldData();
        MeldSprite temp = null;
        if (isHuman) {
            playerMelds.addToMeld(threeSprite, selectedCards);
            temp = playerRedThrees;
            /* MULTIPLAYER */

            if (TrancaGameManager.gameMode == 2) {
                mData.setPlayerId(PlayerProfile.INSTANCE.getId());
                mData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
                mData.setMeldIdFromClient(-1);
                List<com.lormeren.tranca.model.card.Card> cards = new ArrayList<>();

                com.lormeren.tranca.model.card.Card temp2;

                Deck playerSelectedCards = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards();
                playerSelectedCards.startLoop();
                while (playerSelectedCards.next()) {
                    temp2 = GameTranslator.createCardFromGame(playerSelectedCards.card);
                    cards.add(temp2);
                }

                mData.setCardsFromClient(cards);
                ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(mData));
            }
            /* END */
        } else {
            if (rivalRedThrees == null) {
                rivalRedThrees = rivalMelds.createNewRedThreeMeld(selectedCards, 0);
            } else {
                rivalMelds.addToMeld(rivalRedThrees, selectedCards);
            }
            temp = rivalRedThrees;
        }
        if (temp != null) {
            AIAction action = new AIAction(selectedCards, threeSprite, temp.meld);
            if (playerRedThrees.meld.cards.numCards == 1) {
                action.hasOnlyOneRedThree = true;
            } else {
                action.hasOnlyOneRedThree = false;
            }
            if (discardPileTop != null) {
                discardPile.meld.remove(discardPileTop);
                discardPile.showFrame(true);
                showOnlyDiscardArrow();
                players[turn].add(discardPile.meld.removeAll());
                discardPile.update();
                CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
                mustBuy = false;
                discardPileTop = null;
                action.hasDiscardUsed = 1;
            }
            if (turn == 0) {
                savedActions.add(action);
                checkEnableUndoButton();
            }
            updateMeldedPoints();
            if (turn == 0) {
                players[turn].removeSelectedCards();
            } else {
                players[turn].remove(selectedCards);
            }
            players[turn].update();
            cardsAnimation.animate(players[turn], true, null);

            rivalMelds.update();
            playerMelds.update();

            if (players[turn].getNumCards() == 0) {
                handleEndCards(false, false);
            } else {
                playerWentOut = false;
            }
            if (playerWentOut) {
                if (canUseAllCards(true, false)) {
                    canChangeOrientation = false;
                    if (isHuman) {
                        cardsAnimation.animate(playerMelds, true,
                                new IAnimationCallBack() {

                                    @Override
                                    public void onAnimationEnd() {
                                        canChangeOrientation =true;
                                        endTurn();
                                    }
                                });
                    } else {
                        cardsAnimation
                                .animate(rivalMelds, true,
                                        new IAnimationCallBack() {

                                            @Override
                                            public void onAnimationEnd() {
                                                canChangeOrientation = true;
                                                endTurn();
                                            }
                                        });
                    }
                } else {
                    showDialogCantGoOut();
                }
            } else {
                cardsAnimation.animate(playerMelds, true, null);
                cardsAnimation.animate(rivalMelds, true, null);
            }
        }
    }

    /**
     * Plays the meld sound when an addition takes a meld to size 7, 13 or 14, or makes it clean.
     */
    private void checkAddCardsToMeldSound(int prevNumCards, boolean prevIsClean, Meld meldSpriteMeld) {
        if(prevNumCards < 7 && meldSpriteMeld.numCards >= 7){
            checkNewMeldSound(meldSpriteMeld);
        }
        if(prevNumCards < 14 && meldSpriteMeld.numCards == 14){
            checkNewMeldSound(meldSpriteMeld);
        }
        if(prevNumCards < 13 && meldSpriteMeld.numCards == 13){
            checkNewMeldSound(meldSpriteMeld);
        } else if (!prevIsClean && meldSpriteMeld.isClean) {
            checkNewMeldSound(meldSpriteMeld);
        }
    }

    /**
     * Only stores the flag. Stock touch handling reads isStockTouchEnabled.
     */
    public void enableTouchStock(boolean enabled) {
        isStockTouchEnabled = enabled;
    }

    public void enableTouchDiscardPile(boolean enabled) {
        discardPile.setTouchEnabled(enabled);
    }

    public void enableTouchMelds(boolean enabled) {
        playerMelds.setTouchEnabled(enabled);
        rivalMelds.setTouchEnabled(enabled);
    }
}
