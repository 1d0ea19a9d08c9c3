/*
 * Shows the end-of-round score sheet. The constructor inflates layout_end_round, looks up every
 * label, avatar, vote icon and button, and records each scoring cell's starting colours. Callers
 * fill paired player and rival counts through the set methods; setRoundTotal then writes the
 * totals and calls setWinner, which restores the recorded colours and paints the winning column
 * green. setNumPlayers should run before setAvatar, updateVote and showVotations, which all read
 * the stored player count. Button clicks go to the hosting Tranca activity, and show and hide
 * report to an optional IEndRoundView listener.
 */
package com.galrelio.tranca;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeren.ui.smartlayout.SmartLayoutButton;
import com.lormeren.ui.smartlayout.SmartLayoutImageView;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.menu.MainMenu;

import java.util.ArrayList;

public class EndRoundView extends FrameLayout {

    private TextView winner;

    private TextView player;
    private TextView rival;
    private SmartLayoutImageView playerAvatar1;
    private SmartLayoutImageView playerAvatar2;
    private SmartLayoutImageView playerAvatar3;
    private SmartLayoutImageView playerAvatar4;
    private TextView playerDirty;
    private TextView rivalDirty;

    private TextView playerClean;
    private TextView rivalClean;

    private TextView playerRedThree;
    private TextView rivalRedThree;

    private TextView playerMelded;
    private TextView rivalMelded;

    private TextView playerGoingOut;
    private TextView rivalGoingOut;

    private TextView playerHands;
    private TextView rivalHands;

    private TextView playerPot;
    private TextView rivalPot;

    private TextView playerTotal;
    private TextView rivalTotal;
    private TextView notAllPlayersText;

    private SmartLayoutButton btnPlayAgain;
    private SmartLayoutButton btnShare;
    private SmartLayoutButton btnLobby;

    private SmartLayoutImageView playerVote1;
    private SmartLayoutImageView playerVote2;
    private SmartLayoutImageView playerVote3;
    private SmartLayoutImageView playerVote4;
    /**
     * Vote icons are listed as player1, player2, rival1, rival2, so index 0 is the player's own
     * icon and index 2 the first rival's; playersAvatars uses the same order.
     */
    private ArrayList<SmartLayoutImageView> playersVotations;
    
    private Activity context;
    /**
     * Stays 0 until setNumPlayers runs; every count other than 4 takes the layout with one avatar
     * per side.
     */
    private int numPlayers;
	private IEndRoundView iEndRoundView;
	private ArrayList<SmartLayoutImageView> playersAvatars;
	/**
	 * Set by hidePlayAgainButton and never cleared in this class, so later enableAllButtons and
	 * disablePlayAgainButton calls leave the play-again button alone.
	 */
	private boolean hidePlayAgain;
	/**
	 * Cells that setWinner may recolour, listed as player and rival pairs; defaultBackgrounds and
	 * defaultTextColors use the same indices.
	 */
	private TextView[] winnerViews;
	/**
	 * Constant states rather than drawables, so each reset can build a fresh drawable for its view
	 * instead of sharing one instance.
	 */
	private Drawable.ConstantState[] defaultBackgrounds;
	private ColorStateList[] defaultTextColors;
    
    public EndRoundView(Context context) {
        super(context);

        // Inflating with attach set to true puts the layout inside this frame, and this has to
        // happen before the findViewById lookups below.
        LayoutInflater.from(context).inflate(R.layout.layout_end_round, this, true);
        // The context must be an Activity or this cast throws ClassCastException; the button
        // handlers further cast it to Tranca.
        this.context = (Activity) context;
        winner = (TextView) findViewById(R.id.winner);
        player = (TextView) findViewById(R.id.player);
        rival = (TextView) findViewById(R.id.rival);
        playerAvatar1 = (SmartLayoutImageView) findViewById(R.id.player1);
        playerAvatar2 = (SmartLayoutImageView) findViewById(R.id.player2);
        playerAvatar3 = (SmartLayoutImageView) findViewById(R.id.rival1);
        playerAvatar4 = (SmartLayoutImageView) findViewById(R.id.rival2);
        playerDirty = (TextView) findViewById(R.id.player_dirty);
        rivalDirty = (TextView) findViewById(R.id.rival_dirty);
        playerClean = (TextView) findViewById(R.id.player_clean);
        rivalClean = (TextView) findViewById(R.id.rival_clean);
        playerRedThree = (TextView) findViewById(R.id.player_redthree);
        rivalRedThree = (TextView) findViewById(R.id.rival_redthree);
        playerMelded = (TextView) findViewById(R.id.player_melded);
        rivalMelded = (TextView) findViewById(R.id.rival_melded);
        playerGoingOut = (TextView) findViewById(R.id.player_goingOut);
        rivalGoingOut = (TextView) findViewById(R.id.rival_goingOut);
        playerHands = (TextView) findViewById(R.id.player_hands);
        rivalHands = (TextView) findViewById(R.id.rival_hands);
        playerPot = (TextView) findViewById(R.id.player_pot);
        rivalPot = (TextView) findViewById(R.id.rival_pot);
        playerTotal = (TextView) findViewById(R.id.player_total);
        rivalTotal = (TextView) findViewById(R.id.rival_total);
        
        btnPlayAgain = (SmartLayoutButton) findViewById(R.id.playAgainBtn);
        btnShare = (SmartLayoutButton) findViewById(R.id.shareBtn);
        btnLobby = (SmartLayoutButton) findViewById(R.id.lobbyBtn);
        playerVote1 = (SmartLayoutImageView) findViewById(R.id.player_vote1);
        playerVote2 = (SmartLayoutImageView) findViewById(R.id.player_vote2);
        playerVote3 = (SmartLayoutImageView) findViewById(R.id.rival_vote1);
        playerVote4 = (SmartLayoutImageView) findViewById(R.id.rival_vote2);
        
        notAllPlayersText = (TextView) findViewById(R.id.notAllPlayersText);
        playersVotations = new ArrayList<SmartLayoutImageView>();
        playersVotations.add(playerVote1);
        playersVotations.add(playerVote2);
        playersVotations.add(playerVote3);
        playersVotations.add(playerVote4);
        playersAvatars = new ArrayList<SmartLayoutImageView>();
        playersAvatars.add(playerAvatar1);
        playersAvatars.add(playerAvatar2);
        playersAvatars.add(playerAvatar3);
        playersAvatars.add(playerAvatar4);
        // Runs before the colour snapshot below, so the captured text colours already include the
        // grey count colour that resetWinnerColors later puts back.
        setDefaultColors();
        winnerViews = new TextView[] {player, rival, playerRedThree, rivalRedThree, playerClean,
                rivalClean, playerDirty, rivalDirty, playerGoingOut, rivalGoingOut, playerHands,
                rivalHands, playerMelded, rivalMelded, playerPot, rivalPot, playerTotal, rivalTotal};
        defaultBackgrounds = new Drawable.ConstantState[winnerViews.length];
        defaultTextColors = new ColorStateList[winnerViews.length];
        for (int i = 0; i < winnerViews.length; i++) {
            Drawable background = winnerViews[i].getBackground();
            // A view with no background records null, and resetWinnerColors then clears any
            // highlight background on it instead of drawing one.
            defaultBackgrounds[i] = background == null ? null : background.getConstantState();
            defaultTextColors[i] = winnerViews[i].getTextColors();
        }
        setUpButtons();
        // Vote icons stay hidden until showVotations is called, and the not-all-players note stays
        // hidden until hidePlayAgainButton is called.
        hideVotations();
        notAllPlayersText.setVisibility(GONE);
    }

	/**
	 * Walks winnerViews by index and puts back the background and text colour captured in the
	 * constructor, undoing any highlight left by a previous setWinner.
	 */
	private void resetWinnerColors() {
		for (int i = 0; i < winnerViews.length; i++) {
			Drawable.ConstantState state = defaultBackgrounds[i];
			winnerViews[i].setBackgroundDrawable(state == null ? null : state.newDrawable());
			winnerViews[i].setTextColor(defaultTextColors[i]);
		}
	}

	/**
	 * Sets only text colour and typeface. Count cells become bold and grey #666666, and the column
	 * headers and totals become bold but keep their layout colour. Backgrounds are not touched,
	 * which is why setWinner also calls resetWinnerColors.
	 */
	private void setDefaultColors() {
		int countsColor = Color.parseColor("#666666");
    	
        winner.setTypeface(null, Typeface.BOLD_ITALIC);
        winner.setTextColor(Color.WHITE);
        rival.setTypeface(null, Typeface.BOLD);

        rivalRedThree.setTextColor(countsColor);
        rivalRedThree.setTypeface(null, Typeface.BOLD);
        rivalClean.setTextColor(countsColor);
        rivalClean.setTypeface(null, Typeface.BOLD);
        rivalDirty.setTextColor(countsColor);
        rivalDirty.setTypeface(null, Typeface.BOLD);
        rivalGoingOut.setTextColor(countsColor);
        rivalGoingOut.setTypeface(null, Typeface.BOLD);
        rivalHands.setTextColor(countsColor);
        rivalHands.setTypeface(null, Typeface.BOLD);
        rivalMelded.setTextColor(countsColor);
        rivalMelded.setTypeface(null, Typeface.BOLD);
        rivalPot.setTextColor(countsColor);
        rivalPot.setTypeface(null, Typeface.BOLD);

        rivalTotal.setTypeface(null, Typeface.BOLD);
        player.setTypeface(null, Typeface.BOLD);
        playerRedThree.setTextColor(countsColor);
        playerRedThree.setTypeface(null, Typeface.BOLD);
        playerClean.setTextColor(countsColor);
        playerClean.setTypeface(null, Typeface.BOLD);
        playerDirty.setTextColor(countsColor);
        playerDirty.setTypeface(null, Typeface.BOLD);
        playerGoingOut.setTextColor(countsColor);
        playerGoingOut.setTypeface(null, Typeface.BOLD);
        playerHands.setTextColor(countsColor);
        playerHands.setTypeface(null, Typeface.BOLD);
        playerMelded.setTextColor(countsColor);
        playerMelded.setTypeface(null, Typeface.BOLD);
        playerPot.setTextColor(countsColor);
        playerPot.setTypeface(null, Typeface.BOLD);
        playerTotal.setTypeface(null, Typeface.BOLD);
	}
    
    private void setUpButtons() {
        // Dims the button to half opacity from press until release or cancel. Returning false
        // leaves the event unconsumed, so the click listener still fires.
        btnPlayAgain.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnPlayAgain.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        btnPlayAgain.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        btnPlayAgain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the tap while MainMenu reports a requested new window, or when the
                // activity is missing or finishing.
                if (MainMenu.isRequestedNewWindow(context) || context == null || context.isFinishing()) {
                    return;
                }
                // Casting to Tranca means only that activity can host these buttons; the action
                // runs between MainMenu.hasButtonClicked and hasButtonReleased, in that order.
                MainMenu.hasButtonClicked();
                ((Tranca) context).onClickEndGamePlayAgain();
                MainMenu.hasButtonReleased(context);
            }
        });

        // Uses the same press dimming as the play-again button.
        btnLobby.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnLobby.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        btnLobby.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        btnLobby.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same guard and call order as play-again, but forwards to the back
                // action.
                if (MainMenu.isRequestedNewWindow(context) || context == null || context.isFinishing()) {
                    return;
                }
                MainMenu.hasButtonClicked();
                ((Tranca) context).onClickEndGameBack();
                MainMenu.hasButtonReleased(context);
            }
        });
        
        // Uses the same press dimming as the other two buttons.
        btnShare.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnShare.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        btnShare.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        btnShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same guard and call order, but forwards to the share action.
                if (MainMenu.isRequestedNewWindow(context) || context == null || context.isFinishing()) {
                    return;
                }
                MainMenu.hasButtonClicked();
                ((Tranca) context).onClickEndGameShare();
                MainMenu.hasButtonReleased(context);
            }
        });
    }
    
    /**
     * The listener, when one is set, hears of the opening only after the view is visible; hide
     * mirrors this with GONE, which also frees the view's layout space.
     */
    public void show() {
    	this.setVisibility(VISIBLE);
    	if (iEndRoundView != null) iEndRoundView.onOpenViewListener();
    }

    public void hide() {
    	this.setVisibility(GONE);
    	if (iEndRoundView != null) iEndRoundView.onCloseViewListener();
    }

    /**
     * Four players gets team labels and the second avatar on each side, which are indices 1 and 3
     * of playersAvatars; any other count gets single-player labels and hides those two avatars.
     */
    public void setNumPlayers(int numPlayers) {
    	this.numPlayers = numPlayers;
		if (this.numPlayers == 4) {
            player.setText(R.string.dialog_player_team);
            rival.setText(R.string.dialog_rival_team);
            playerAvatar2.setVisibility(VISIBLE);
            playerAvatar4.setVisibility(VISIBLE);

		} else {
            player.setText(R.string.dialog_player);
            rival.setText(R.string.dialog_rival);
            playerAvatar2.setVisibility(GONE);
            playerAvatar4.setVisibility(GONE);
		}
    }
    
    /**
     * Pair setters like this one write the player's number, then the rival's, as decimal text, so
     * 2 and 0 become "2" and "0"; colours do not change until setRoundTotal runs.
     */
    public void setRedThreeRuns(int playerRedThreeRuns, int rivalRedThreeRuns) {
        playerRedThree.setText(""+playerRedThreeRuns);
        rivalRedThree.setText(""+rivalRedThreeRuns);
    }
    
    public void setCleanRuns(int playerCleanRuns, int rivalCleanRuns) {
        playerClean.setText(""+playerCleanRuns);
        rivalClean.setText(""+rivalCleanRuns);
    }
    
    public void setDirtyRuns(int playerDirtyRuns, int rivalDirtyRuns) {
        playerDirty.setText(""+playerDirtyRuns);
        rivalDirty.setText(""+rivalDirtyRuns);
    }

    public void setGoingOut(int playerGoingOutPoints, int rivalGoingOutPoints) {
        playerGoingOut.setText(""+playerGoingOutPoints);
        rivalGoingOut.setText(""+rivalGoingOutPoints);
    }
    
    public void setHands(int playerHandsPoints, int rivalHandsPoints) {
        playerHands.setText(""+playerHandsPoints);
        rivalHands.setText(""+rivalHandsPoints);
    }
    
    public void setCardsMelded(int playerCardsMelded, int rivalCardsMelded) {
        playerMelded.setText(""+playerCardsMelded);
        rivalMelded.setText(""+rivalCardsMelded);
    }
    
    public void setPot(int playerPotPoints, int rivalPotPoints) {
        playerPot.setText(""+playerPotPoints);
        rivalPot.setText(""+rivalPotPoints);
    }
    
    /**
     * Writing both totals also calls setWinner with the same numbers, so the highlight follows
     * these totals.
     */
    public void setRoundTotal(int playerScore, int rivalScore) {
        playerTotal.setText(""+playerScore);
        rivalTotal.setText(""+rivalScore);
        setWinner(playerScore, rivalScore);
    }
    
    /**
     * Each row of the winning column gets its own shade of green, while its header and total cells
     * take the top and bottom winner drawables. For example, 120 to 150 highlights the rival
     * column and shows rival_wins, while 150 to 120, or a 100 to 100 tie, highlights the player
     * column.
     */
    public void setWinner(int playerScore, int rivalScore) {
        int colorRedThreeBack = Color.parseColor("#138e0d");
        int colorCleanBack = Color.parseColor("#138a0d");
        int colorDirtyBack = Color.parseColor("#12860c");
        int colorGoingOutBack = Color.parseColor("#14960e");
        int colorHandsBack = Color.parseColor("#159a0e");
        int colorMeldedBack = Color.parseColor("#14920e");
        int colorPotBack = Color.parseColor("#159d0f");
        
    	// Resets text colours and backgrounds first, so a repeated call does not keep the highlight
    	// on the side that lost.
    	setDefaultColors();
    	resetWinnerColors();
    	// The rival must score strictly more than the player to win.
    	if (rivalScore > playerScore) {
    		winner.setText(R.string.rival_wins);
            rival.setTextColor(Color.WHITE);
            rival.setBackgroundResource(R.drawable.winner_top);

            rivalRedThree.setTextColor(Color.WHITE);
            rivalRedThree.setBackgroundColor(colorRedThreeBack);
            rivalClean.setTextColor(Color.WHITE);
            rivalClean.setBackgroundColor(colorCleanBack);
            rivalDirty.setTextColor(Color.WHITE);
            rivalDirty.setBackgroundColor(colorDirtyBack);
            rivalGoingOut.setTextColor(Color.WHITE);
            rivalGoingOut.setBackgroundColor(colorGoingOutBack);
            rivalHands.setTextColor(Color.WHITE);
            rivalHands.setBackgroundColor(colorHandsBack);
            rivalMelded.setTextColor(Color.WHITE);
            rivalMelded.setBackgroundColor(colorMeldedBack);
            rivalPot.setTextColor(Color.WHITE);
            rivalPot.setBackgroundColor(colorPotBack);
            rivalTotal.setTextColor(Color.WHITE);
            rivalTotal.setBackgroundResource(R.drawable.winner_bottom);
    	}
    	else if (rivalScore <= playerScore) {
    		winner.setText(R.string.player_wins);
            player.setTextColor(Color.WHITE);
            player.setBackgroundResource(R.drawable.winner_top);

            playerRedThree.setTextColor(Color.WHITE);
            playerRedThree.setBackgroundColor(colorRedThreeBack);
            playerClean.setTextColor(Color.WHITE);
            playerClean.setBackgroundColor(colorCleanBack);
            playerDirty.setTextColor(Color.WHITE);
            playerDirty.setBackgroundColor(colorDirtyBack);
            playerGoingOut.setTextColor(Color.WHITE);
            playerGoingOut.setBackgroundColor(colorGoingOutBack);
            playerHands.setTextColor(Color.WHITE);
            playerHands.setBackgroundColor(colorHandsBack);
            playerMelded.setTextColor(Color.WHITE);
            playerMelded.setBackgroundColor(colorMeldedBack);
            playerPot.setTextColor(Color.WHITE);
            playerPot.setBackgroundColor(colorPotBack);
            playerTotal.setTextColor(Color.WHITE);
            playerTotal.setBackgroundResource(R.drawable.winner_bottom);
    	}
    }
    
    /**
     * With four players, turns 1 and 2 swap places so a turn indexes the list player1, player2,
     * rival1, rival2. Turn 1 lands on index 2 (rival1) and turn 2 on index 1 (player2), while
     * turns 0 and 3 stay where they are. A turn outside 0 to 3 makes the list lookup throw
     * IndexOutOfBoundsException.
     */
    public void setAvatar(String playerId, int playerTurn) {
		if (this.numPlayers == 4) {
			if (playerTurn == 2) {
				playerTurn = 1;
			}
			else if (playerTurn == 1) {
				playerTurn = 2;
			}
        }
    	
    	// A non-negative id is a local drawable for this player.
    	int resourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(playerId);
    	if (resourceId >= 0) {
    		playersAvatars.get(playerTurn).setImageResource(resourceId);
    	}
        else if (resourceId < 0 && playerId != null && !playerId.isEmpty()) {
        	playersAvatars.get(playerTurn).setImageUrl(playerId);
    	}
    	else {
    		playersAvatars.get(playerTurn).setImageResource(R.drawable.avatar_nophoto);
    	}
    }

	/**
	 * With two players, only the first vote icon on each side is shown, at indices 0 and 2.
	 */
	public void showVotations() {
		if (this.numPlayers == 4) {
			playerVote1.setVisibility(VISIBLE);
			playerVote2.setVisibility(VISIBLE);
			playerVote3.setVisibility(VISIBLE);
			playerVote4.setVisibility(VISIBLE);
		}
		else {
			playerVote1.setVisibility(VISIBLE);
			playerVote2.setVisibility(GONE);
			playerVote3.setVisibility(VISIBLE);
			playerVote4.setVisibility(GONE);
		}
	}

	public void hideVotations() {
		for (int i = 0; i < playersVotations.size(); i++) {
			playersVotations.get(i).setVisibility(GONE);
		}
	}

	/**
	 * Uses the same turn swap as setAvatar, so a vote lands beside that player's avatar. The vote
	 * is unboxed here, so it must not be null.
	 */
	public void updateVote(int playerTurn, Boolean vote) {
		if (this.numPlayers == 4) {
			if (playerTurn == 2) {
				playerTurn = 1;
			}
			else if (playerTurn == 1) {
				playerTurn = 2;
			}
        }
    	
    	if (vote) {
    		playersVotations.get(playerTurn).setImageResource(R.drawable.vote_yes);
    	}
    	else {
    		playersVotations.get(playerTurn).setImageResource(R.drawable.vote_no);
    	}
	}

	/**
	 * INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift while they
	 * are hidden.
	 */
	public void disableAllButtons() {
		btnPlayAgain.setEnabled(false);
		btnShare.setEnabled(false);
		btnLobby.setEnabled(false);
		btnPlayAgain.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
		btnLobby.setVisibility(View.INVISIBLE);
	}

	/**
	 * Play-again comes back only if hidePlayAgainButton has not run; share and lobby are restored
	 * on every call.
	 */
	public void enableAllButtons() {
		if (!hidePlayAgain) {			
			btnPlayAgain.setEnabled(true);
			btnPlayAgain.setVisibility(View.VISIBLE);
		}
		btnShare.setEnabled(true);
		btnLobby.setEnabled(true);
		btnShare.setVisibility(View.VISIBLE);
		btnLobby.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the button visible but disabled and half transparent; it does nothing once
	 * hidePlayAgainButton has run.
	 */
	public void disablePlayAgainButton() {
		if (!hidePlayAgain) {
			btnPlayAgain.setEnabled(false);			
			btnPlayAgain.setAlpha(0.5f);			
		}
	}

	/**
	 * The flag keeps the button hidden through later enableAllButtons calls, and notAllPlayersText
	 * is shown in its place.
	 */
	public void hidePlayAgainButton() {
		btnPlayAgain.setVisibility(View.INVISIBLE);
		hidePlayAgain = true;
		notAllPlayersText.setVisibility(View.VISIBLE);
	}

	//Listener notified when this view is shown or hidden
	public void setiEndRoundView(IEndRoundView iEndRoundView) {
		this.iEndRoundView = iEndRoundView;
	}
	
	//////////////////////////////////////////////////////////
	/////////////////////  INTERFACE   ///////////////////////
	//////////////////////////////////////////////////////////
	public interface IEndRoundView {
		/**
		 * Called by show once the view is visible.
		 */
		void onOpenViewListener();
		/**
		 * Called by hide once the view is gone.
		 */
		void onCloseViewListener();
	}
}
