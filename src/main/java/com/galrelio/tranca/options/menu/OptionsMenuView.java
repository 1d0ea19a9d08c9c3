/*
 * Builds the slide-in options panel: the constructor inflates the preferences layout and
 * setUpButtons highlights the saved speed, deck, table and orientation. Each option tap saves the
 * choice through PreferenceInterface, repaints its button group and reports the change to the
 * IOptionsMenuClickHandler. Every tap is ignored while MainMenu.isRequestedNewWindow is true;
 * otherwise MainMenu.hasButtonClicked and hasButtonReleased bracket its work. show and hide slide
 * and fade the panel and both run one shared end callback. The game fills in player avatars and
 * names by seat, and setNumPlayers should come first because it decides the seat remapping.
 */
package com.galrelio.tranca.options.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeren.ui.smartlayout.SmartLayoutButton;
import com.lormeren.ui.smartlayout.SmartLayoutImageButton;
import com.lormeren.ui.smartlayout.SmartLayoutImageView;
import com.lormeren.ui.smartlayout.SmartLayoutTextView;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.help.Rules;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.PreferenceInterface;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;

import java.util.ArrayList;

/**
 * Holds the views of the options panel and the show/hide animation state; every listener is
 * attached once, in the constructor.
 */
public class OptionsMenuView extends FrameLayout {

    /**
     * Its icon follows GameSoundsManager's sound flag and is refreshed by updateSoundButton, both
     * in show and after each toggle.
     */
    private SmartLayoutImageButton btnSound;

    /**
     * A single runnable that runs at the end of both the show and the hide slide, so a caller
     * cannot tell from it which one finished.
     */
    private Runnable showHideAnimationCallback;
    /**
     * Only the hide animation is kept here, so that show can cancel a hide that is still running;
     * show clears it again after cancelling.
     */
    private AnimatorSet hideAnimatorSet;
    /**
     * True from the start of hide until its slide ends, so repeated hide calls during the 400 ms
     * animation are ignored.
     */
    private boolean isHide = false;

    /**
     * Receives every option change and the surrender request; the constructor stores it and no
     * null check is made before it is used.
     */
    private IOptionsMenuClickHandler optionsMenuClickHandler;
    /**
     * The constructor's context cast to Activity, so the context passed in must be an Activity or
     * the cast throws; setUpButtons reads the saved speed, deck and table through it.
     */
    private Activity buraco;

    // views ===============================================================
    private SmartLayoutButton
            btnSpeedSlow,
            btnSpeedNormal,
            btnSpeedFast,
            buttonSurrender,
            buttonOrientationLandscape,
            buttonOrientationPortrait,
            buttonOrientationAuto;
    private SmartLayoutImageButton
            btnDeck1,
            btnDeck2,
            btnDeck3,
            btnDeck4,
            btnTable1,
            btnTable2,
            btnTable3,
            btnTable4,
            imageButtonClose,
            btnHelp;
    private SmartLayoutTextView
            trancaTypeDesc;
    /**
     * Seat images that avatars lists in order, so list index 0 to 3 means player view 1 to 4.
     */
    private SmartLayoutImageView
            playerAvatar1,
            playerAvatar2,
            playerAvatar3,
            playerAvatar4;
    private SmartLayoutTextView
            playerName1,
            playerName2,
            playerName3,
            playerName4;
    //======================================================================

    private ArrayList<SmartLayoutImageView> avatars;
    /**
     * Name views in the same order as avatars; setPlayerName indexes into it after the seat remap.
     */
    private ArrayList<TextView> playerNames;
    /**
     * Stays 0 until setNumPlayers is called; only 2 hides seats and only 4 turns on the seat swap
     * in setAvatar and setPlayerName.
     */
    private int numPlayers;
    /**
     * Optional listener told when the panel starts to show or hide; both uses check it for null.
     */
    private CallbackAds callbackAds;


    public OptionsMenuView(
            Context context,
            IOptionsMenuClickHandler optionsMenuClickHandler) {
        super(context);

        this.optionsMenuClickHandler = optionsMenuClickHandler;

        // Attaching the layout to this FrameLayout makes its views children of this view, so every
        // findViewById below depends on this line coming first.
        LayoutInflater.from(context).inflate(R.layout.dialog_preferences, this, true);

        buraco = (Activity) context;

        btnSpeedSlow = (SmartLayoutButton) findViewById(R.id.dialog_opt_slow);
        btnSpeedNormal = (SmartLayoutButton) findViewById(R.id.dialog_opt_normal);
        btnSpeedFast = (SmartLayoutButton) findViewById(R.id.dialog_opt_fast);

        btnDeck1 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_deck_1);
        btnDeck2 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_deck_2);
        btnDeck3 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_deck_3);
        btnDeck4 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_deck_4);

        btnTable1 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_table_1);
        btnTable2 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_table_2);
        btnTable3 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_table_3);
        btnTable4 = (SmartLayoutImageButton) findViewById(R.id.dialog_opt_table_4);

        btnHelp = (SmartLayoutImageButton) findViewById(R.id.preference_help);
        btnSound = (SmartLayoutImageButton) findViewById(R.id.preference_sound);

        buttonSurrender = (SmartLayoutButton) findViewById(R.id.textViewButtonSurrender);
        buttonOrientationLandscape = (SmartLayoutButton) findViewById(R.id.textViewButtonLandscape);
        buttonOrientationPortrait = (SmartLayoutButton) findViewById(R.id.textViewButtonPortrait);
        buttonOrientationAuto = (SmartLayoutButton) findViewById(R.id.textViewButtonAuto);

        imageButtonClose = (SmartLayoutImageButton) findViewById(R.id.preference_close);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context,
                R.array.orientation_array,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Looked up without a check, which is why setTrancaTypeDesc tests for null before writing
        // to it.
        trancaTypeDesc = (SmartLayoutTextView) findViewById(R.id.preference_type_game);

        // Needs the lookups above, because it both paints the saved state and attaches listeners
        // to these views.
        setUpButtons();

        setUpAvatars();

        setUpUserNames();
        // Only the close, sound and help image buttons get the alpha press effect.
        ButtonEffectHelper.addAlphaOnButtonPressed(imageButtonClose);
        ButtonEffectHelper.addAlphaOnButtonPressed(btnSound);
        ButtonEffectHelper.addAlphaOnButtonPressed(btnHelp);
    }

    /**
     * Fills playerNames in view order 1 to 4, giving list indexes 0 to 3.
     */
    private void setUpUserNames() {
        playerName1 = (SmartLayoutTextView) findViewById(R.id.name_player1);
        playerName2 = (SmartLayoutTextView) findViewById(R.id.name_player2);
        playerName3 = (SmartLayoutTextView) findViewById(R.id.name_player3);
        playerName4 = (SmartLayoutTextView) findViewById(R.id.name_player4);
        playerNames = new ArrayList<>();
        playerNames.add(playerName1);
        playerNames.add(playerName2);
        playerNames.add(playerName3);
        playerNames.add(playerName4);
    }

    /**
     * Fills avatars in view order 1 to 4, so a seat number from setAvatar is used directly as a
     * list index.
     */
    private void setUpAvatars() {
        playerAvatar1 = (SmartLayoutImageView) findViewById(R.id.avatar_player1);
        playerAvatar2 = (SmartLayoutImageView) findViewById(R.id.avatar_player2);
        playerAvatar3 = (SmartLayoutImageView) findViewById(R.id.avatar_player3);
        playerAvatar4 = (SmartLayoutImageView) findViewById(R.id.avatar_player4);
        avatars = new ArrayList<>();
        avatars.add(playerAvatar1);
        avatars.add(playerAvatar2);
        avatars.add(playerAvatar3);
        avatars.add(playerAvatar4);
    }

    /**
     * Handles each option group the same way: first paint the saved value green (or as the
     * selected image), then attach one listener per button that saves, repaints the whole group
     * and notifies the handler.
     */
    private void setUpButtons() {
        // Only "slow" and "normal" are tested; any other stored speed, "fast" or an unknown string
        // alike, highlights the fast button.
        if (PreferenceInterface.getSpeed(buraco).equals("slow")) {
            btnSpeedSlow.setBackgroundResource(R.drawable.btn_generic_green);
            btnSpeedNormal.setBackgroundResource(R.drawable.btn_generic_grey);
            btnSpeedFast.setBackgroundResource(R.drawable.btn_generic_grey);
        } else if (PreferenceInterface.getSpeed(buraco).equals("normal")) {
            btnSpeedSlow.setBackgroundResource(R.drawable.btn_generic_grey);
            btnSpeedNormal.setBackgroundResource(R.drawable.btn_generic_green);
            btnSpeedFast.setBackgroundResource(R.drawable.btn_generic_grey);
        } else {
            btnSpeedSlow.setBackgroundResource(R.drawable.btn_generic_grey);
            btnSpeedNormal.setBackgroundResource(R.drawable.btn_generic_grey);
            btnSpeedFast.setBackgroundResource(R.drawable.btn_generic_green);
        }

        // Taps are dropped while MainMenu.isRequestedNewWindow reports true; the same guard and
        // bracket wrap every listener in this class.
        btnSpeedSlow.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    // Saved before onChangeSpeed is called, so a handler that reads the speed
                    // preference already sees "slow".
                    PreferenceInterface.setSpeed(getContext(), "slow");
                    btnSpeedSlow.setBackgroundResource(R.drawable.btn_generic_green);
                    btnSpeedNormal.setBackgroundResource(R.drawable.btn_generic_grey);
                    btnSpeedFast.setBackgroundResource(R.drawable.btn_generic_grey);
                    optionsMenuClickHandler.onChangeSpeed("slow");

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnSpeedNormal.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setSpeed(getContext(), "normal");
                    btnSpeedSlow.setBackgroundResource(R.drawable.btn_generic_grey);
                    btnSpeedNormal.setBackgroundResource(R.drawable.btn_generic_green);
                    btnSpeedFast.setBackgroundResource(R.drawable.btn_generic_grey);
                    optionsMenuClickHandler.onChangeSpeed("normal");

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnSpeedFast.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setSpeed(getContext(), "fast");
                    btnSpeedSlow.setBackgroundResource(R.drawable.btn_generic_grey);
                    btnSpeedNormal.setBackgroundResource(R.drawable.btn_generic_grey);
                    btnSpeedFast.setBackgroundResource(R.drawable.btn_generic_green);
                    optionsMenuClickHandler.onChangeSpeed("fast");

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

        // Decks 1, 2 and 3 are matched one by one; any other stored number, such as 0 or 5,
        // highlights deck 4.
        if (PreferenceInterface.getDeck(buraco) == 1) {
            btnDeck1.setImageResource(R.drawable.menubaralho111selecionado);
            btnDeck2.setImageResource(R.drawable.menubaralho211);
            btnDeck3.setImageResource(R.drawable.menubaralho311);
            btnDeck4.setImageResource(R.drawable.menubaralho411);
        } else if (PreferenceInterface.getDeck(buraco) == 2) {
            btnDeck1.setImageResource(R.drawable.menubaralho111);
            btnDeck2.setImageResource(R.drawable.menubaralho211selecionado);
            btnDeck3.setImageResource(R.drawable.menubaralho311);
            btnDeck4.setImageResource(R.drawable.menubaralho411);
        } else if (PreferenceInterface.getDeck(buraco) == 3) {
            btnDeck1.setImageResource(R.drawable.menubaralho111);
            btnDeck2.setImageResource(R.drawable.menubaralho211);
            btnDeck3.setImageResource(R.drawable.menubaralho311selecionado);
            btnDeck4.setImageResource(R.drawable.menubaralho411);
        } else {
            btnDeck1.setImageResource(R.drawable.menubaralho111);
            btnDeck2.setImageResource(R.drawable.menubaralho211);
            btnDeck3.setImageResource(R.drawable.menubaralho311);
            btnDeck4.setImageResource(R.drawable.menubaralho411selecionado);
        }

        // The deck number is written to PreferenceInterface.setDeck and passed to onChangeDeck
        // unchanged, and its image is swapped for the selected version while the other three are
        // reset.
        btnDeck1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setDeck(getContext(), 1);
                    btnDeck1.setImageResource(R.drawable.menubaralho111selecionado);
                    btnDeck2.setImageResource(R.drawable.menubaralho211);
                    btnDeck3.setImageResource(R.drawable.menubaralho311);
                    btnDeck4.setImageResource(R.drawable.menubaralho411);
                    optionsMenuClickHandler.onChangeDeck(1);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnDeck2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setDeck(getContext(), 2);
                    btnDeck1.setImageResource(R.drawable.menubaralho111);
                    btnDeck2.setImageResource(R.drawable.menubaralho211selecionado);
                    btnDeck3.setImageResource(R.drawable.menubaralho311);
                    btnDeck4.setImageResource(R.drawable.menubaralho411);
                    optionsMenuClickHandler.onChangeDeck(2);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnDeck3.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setDeck(getContext(), 3);
                    btnDeck1.setImageResource(R.drawable.menubaralho111);
                    btnDeck2.setImageResource(R.drawable.menubaralho211);
                    btnDeck3.setImageResource(R.drawable.menubaralho311selecionado);
                    btnDeck4.setImageResource(R.drawable.menubaralho411);
                    optionsMenuClickHandler.onChangeDeck(3);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnDeck4.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setDeck(getContext(), 4);
                    btnDeck1.setImageResource(R.drawable.menubaralho111);
                    btnDeck2.setImageResource(R.drawable.menubaralho211);
                    btnDeck3.setImageResource(R.drawable.menubaralho311);
                    btnDeck4.setImageResource(R.drawable.menubaralho411selecionado);
                    optionsMenuClickHandler.onChangeDeck(4);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

        // The table uses the getBkg preference with the same rule as the deck: values other than
        // 1, 2 or 3 highlight table 4.
        if (PreferenceInterface.getBkg(buraco) == 1) {
            btnTable1.setImageResource(R.drawable.menu_mesa1ajustadoselecionado);
            btnTable2.setImageResource(R.drawable.menu_mesa2ajustado);
            btnTable3.setImageResource(R.drawable.menu_mesa3ajustado);
            btnTable4.setImageResource(R.drawable.menu_mesa4ajustado);
        } else if (PreferenceInterface.getBkg(buraco) == 2) {
            btnTable1.setImageResource(R.drawable.menu_mesa1ajustado);
            btnTable2.setImageResource(R.drawable.menu_mesa2ajustadoselecionado);
            btnTable3.setImageResource(R.drawable.menu_mesa3ajustado);
            btnTable4.setImageResource(R.drawable.menu_mesa4ajustado);
        } else if (PreferenceInterface.getBkg(buraco) == 3) {
            btnTable1.setImageResource(R.drawable.menu_mesa1ajustado);
            btnTable2.setImageResource(R.drawable.menu_mesa2ajustado);
            btnTable3.setImageResource(R.drawable.menu_mesa3ajustadoselecionado);
            btnTable4.setImageResource(R.drawable.menu_mesa4ajustado);
        } else {
            btnTable1.setImageResource(R.drawable.menu_mesa1ajustado);
            btnTable2.setImageResource(R.drawable.menu_mesa2ajustado);
            btnTable3.setImageResource(R.drawable.menu_mesa3ajustado);
            btnTable4.setImageResource(R.drawable.menu_mesa4ajustadoselecionado);
        }

        // Saves the table through setBkg, repaints all four table images and then reports the same
        // number to onChangeTable.
        btnTable1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setBkg(getContext(), 1);
                    btnTable1.setImageResource(R.drawable.menu_mesa1ajustadoselecionado);
                    btnTable2.setImageResource(R.drawable.menu_mesa2ajustado);
                    btnTable3.setImageResource(R.drawable.menu_mesa3ajustado);
                    btnTable4.setImageResource(R.drawable.menu_mesa4ajustado);
                    optionsMenuClickHandler.onChangeTable(1);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnTable2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setBkg(getContext(), 2);
                    btnTable1.setImageResource(R.drawable.menu_mesa1ajustado);
                    btnTable2.setImageResource(R.drawable.menu_mesa2ajustadoselecionado);
                    btnTable3.setImageResource(R.drawable.menu_mesa3ajustado);
                    btnTable4.setImageResource(R.drawable.menu_mesa4ajustado);
                    optionsMenuClickHandler.onChangeTable(2);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnTable3.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setBkg(getContext(), 3);
                    btnTable1.setImageResource(R.drawable.menu_mesa1ajustado);
                    btnTable2.setImageResource(R.drawable.menu_mesa2ajustado);
                    btnTable3.setImageResource(R.drawable.menu_mesa3ajustadoselecionado);
                    btnTable4.setImageResource(R.drawable.menu_mesa4ajustado);
                    optionsMenuClickHandler.onChangeTable(3);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        btnTable4.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setBkg(getContext(), 4);
                    btnTable1.setImageResource(R.drawable.menu_mesa1ajustado);
                    btnTable2.setImageResource(R.drawable.menu_mesa2ajustado);
                    btnTable3.setImageResource(R.drawable.menu_mesa3ajustado);
                    btnTable4.setImageResource(R.drawable.menu_mesa4ajustadoselecionado);
                    optionsMenuClickHandler.onChangeTable(4);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

        // Surrender saves nothing and does not close the panel; it only forwards the request to
        // the handler.
        buttonSurrender.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    optionsMenuClickHandler.onSurrender();

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

        // All three orientation buttons are reset to grey first, so exactly one green branch below
        // decides the highlight; anything other than "auto" or "portrait" marks landscape.
        buttonOrientationAuto.setBackgroundResource(R.drawable.btn_generic_grey);
        buttonOrientationPortrait.setBackgroundResource(R.drawable.btn_generic_grey);
        buttonOrientationLandscape.setBackgroundResource(R.drawable.btn_generic_grey);
        if (PreferenceInterface.getOrientation(getContext()).equals("auto")){
            buttonOrientationAuto.setBackgroundResource(R.drawable.btn_generic_green);
        } else if (PreferenceInterface.getOrientation(getContext()).equals("portrait")){
            buttonOrientationPortrait.setBackgroundResource(R.drawable.btn_generic_green);
        } else {
            buttonOrientationLandscape.setBackgroundResource(R.drawable.btn_generic_green);
        }

        // The preference stores a string while the handler gets a number: auto is 0, portrait 1,
        // landscape 2. Unlike speed, deck and table, the handler is told before the buttons are
        // repainted.
        buttonOrientationAuto.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setOrientation(getContext(), "auto");
                    optionsMenuClickHandler.onChangeOrientation(0);
                    buttonOrientationAuto.setBackgroundResource(R.drawable.btn_generic_green);
                    buttonOrientationPortrait.setBackgroundResource(R.drawable.btn_generic_grey);
                    buttonOrientationLandscape.setBackgroundResource(R.drawable.btn_generic_grey);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        buttonOrientationPortrait.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setOrientation(getContext(), "portrait");
                    optionsMenuClickHandler.onChangeOrientation(1);
                    buttonOrientationAuto.setBackgroundResource(R.drawable.btn_generic_grey);
                    buttonOrientationPortrait.setBackgroundResource(R.drawable.btn_generic_green);
                    buttonOrientationLandscape.setBackgroundResource(R.drawable.btn_generic_grey);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });
        buttonOrientationLandscape.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    PreferenceInterface.setOrientation(getContext(), "landscape");
                    optionsMenuClickHandler.onChangeOrientation(2);
                    buttonOrientationAuto.setBackgroundResource(R.drawable.btn_generic_grey);
                    buttonOrientationPortrait.setBackgroundResource(R.drawable.btn_generic_grey);
                    buttonOrientationLandscape.setBackgroundResource(R.drawable.btn_generic_green);

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

        // Closing goes through hide, so the panel slides out and ends as GONE instead of vanishing
        // at once.
        imageButtonClose.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    hide();

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

        // Plays the action sound and opens the Rules activity on top; the options panel itself
        // stays shown.
        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    GameSoundsManager.INSTANCE.playAction();
                    getContext().startActivity(new Intent(getContext(), Rules.class));

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

        // The flag is flipped first, then the action sound plays, then the icon is repainted from
        // the new flag value.
        btnSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainMenu.isRequestedNewWindow(getContext())) {
                    MainMenu.hasButtonClicked();

                    GameSoundsManager.INSTANCE.setSoundEnabled(!GameSoundsManager.INSTANCE.isSoundEnabled());
                    GameSoundsManager.INSTANCE.playAction();
                    updateSoundButton();

                    MainMenu.hasButtonReleased(getContext());
                }
            }
        });

    }

    /**
     * Replaces any earlier callback; the same runnable is used by both show and hide.
     */
    public void setShowHideAnimationCallback(Runnable showAnimationCallback) {
        this.showHideAnimationCallback = showAnimationCallback;
    }

    /**
     * Starts the ads callback, refreshes the sound icon and cancels any running hide. It then
     * makes the view visible and slides the inner panel in from 700 px to the right while it and
     * this view fade from 0 to 1. show is not guarded like hide, and its animator is not stored,
     * so a later hide does not cancel it.
     */
    public void show() {
        if (callbackAds != null) {
            callbackAds.onOptionsShow();
        }
        updateSoundButton();
        // Cancelling here stops a half-finished slide-out from fighting this slide-in; visibility
        // is set only after the cancel, so the panel ends up visible.
        if (hideAnimatorSet != null) {
            hideAnimatorSet.cancel();
            hideAnimatorSet = null;
        }
        this.setVisibility(View.VISIBLE);

        View view = this.findViewById(R.id.RelativeLayoutPreferencesScreen);
        // translationX is in pixels, so the panel starts 700 px to the right of its laid-out place
        // and slides to offset 0.
        float distance = 700;

        ObjectAnimator animationFrame = ObjectAnimator.ofFloat(
                view, "translationX",
                distance, 0);
        animationFrame.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only when the slide ends; the fade animators have no listener.
                if (showHideAnimationCallback != null) {
                    showHideAnimationCallback.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // setDuration on the set applies 400 ms to all three children, so the slide and both fades
        // start and end together.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                animationFrame,
                ObjectAnimator.ofFloat(
                        view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(
                        this, "alpha", 0, 1));
        set.setDuration(400).start();
    }

    /**
     * Public so that code changing the sound setting outside this panel can bring the icon back in
     * step; the mute icon is shown whenever sound is disabled.
     */
    public void updateSoundButton() {
        if (GameSoundsManager.INSTANCE.isSoundEnabled()) {
            btnSound.setImageResource(R.drawable.btsound);
        } else {
            btnSound.setImageResource(R.drawable.btsoundmute);
        }
    }

    /**
     * Mirrors show: it slides the panel from offset 0 to 700 px and fades it and this view from 1
     * to 0 over 400 ms. At the end the view becomes GONE, isHide is cleared and the shared
     * callback runs.
     */
    public void hide() {
        // Ignores a second hide while one is running, so onOptionsHide and the animation are not
        // started twice.
        if (isHide) return;

        isHide = true;

        if (callbackAds != null) {
            callbackAds.onOptionsHide();
        }

        View view = this.findViewById(R.id.RelativeLayoutPreferencesScreen);
        float distance = 700;

        ObjectAnimator animationFrame = ObjectAnimator.ofFloat(
                view, "translationX",
                0, distance);
        // Inside the anonymous listener this refers to the listener, so the view is captured here
        // for the visibility change.
        final OptionsMenuView self = this;
        animationFrame.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE also drops the view from layout; alpha stays at 0, which is harmless
                // because show animates it from 0 again.
                self.setVisibility(View.GONE);
                isHide = false;
                if (showHideAnimationCallback != null) {
                    showHideAnimationCallback.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                animationFrame,
                ObjectAnimator.ofFloat(
                        view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(
                        this, "alpha", 1, 0));
        // Stored so that a show started during this animation can cancel it.
        hideAnimatorSet = set;
        set.setDuration(400).start();
    }

    /**
     * With 2 players, views 2 and 4 (list indexes 1 and 3) and all four description labels are
     * hidden. Any other count shows them all again, so calling it again with a new count is enough
     * to switch.
     */
    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        if (this.numPlayers == 2){
            playerAvatar2.setVisibility(GONE);
            playerAvatar4.setVisibility(GONE);

            playerName2.setVisibility(GONE);
            playerName4.setVisibility(GONE);

            setPlayerDescriptionVisibility(GONE);
        } else {
            playerAvatar2.setVisibility(VISIBLE);
            playerAvatar4.setVisibility(VISIBLE);

            playerName2.setVisibility(VISIBLE);
            playerName4.setVisibility(VISIBLE);

            setPlayerDescriptionVisibility(VISIBLE);
        }
    }

    /**
     * Looks up the four description labels each time instead of keeping fields for them, and
     * applies the same visibility to all of them.
     */
    private void setPlayerDescriptionVisibility(int visibility){
        findViewById(R.id.textViewPlayerDescription1).setVisibility(visibility);
        findViewById(R.id.textViewPlayerDescription2).setVisibility(visibility);
        findViewById(R.id.textViewPlayerDescription3).setVisibility(visibility);
        findViewById(R.id.textViewPlayerDescription4).setVisibility(visibility);

    }

    /**
     * With 4 players, seats 1 and 2 are swapped before indexing: setAvatar(id, 1) writes to list
     * index 2, the third view, and seat 2 writes to index 1. Seats 0 and 3 are never moved, and
     * for any other player count the seat is used unchanged. It must be 0 to 3 or ArrayList.get
     * throws.
     */
    public void setAvatar(String avatarId, int playerPosition){
        if (numPlayers == 4) {
            if (playerPosition == 2) {
                playerPosition = 1;
            } else if (playerPosition == 1) {
                playerPosition = 2;
            }
        }
        // A non-negative id means a bundled drawable. A negative id with a non-empty avatarId
        // means the string is loaded as an image URL. Otherwise, with a null or empty avatarId,
        // the no-photo placeholder is shown.
        int resourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(avatarId);
        if (resourceId >= 0) {
            avatars.get(playerPosition).setImageResource(resourceId);
        } else if (resourceId < 0 && avatarId != null && !avatarId.isEmpty()) {
            avatars.get(playerPosition).setImageUrl(avatarId);
        } else {
            avatars.get(playerPosition).setImageResource(R.drawable.avatar_nophoto);
        }
    }

    /**
     * Uses the same 4-player swap of seats 1 and 2 as setAvatar, so a player's name and avatar
     * always land on the same view.
     */
    public void setPlayerName(String name, int playerPosition){
        if (numPlayers == 4) {
            if (playerPosition == 2) {
                playerPosition = 1;
            } else if (playerPosition == 1) {
                playerPosition = 2;
            }
        }
        playerNames.get(playerPosition).setText(name);
    }

    /**
     * Writes nothing if the type view was not found when the panel was built.
     */
    public void setTrancaTypeDesc(String desc) {
        if (trancaTypeDesc != null) {
            trancaTypeDesc.setText(desc);
        }
    }

    /**
     * May be set at any time; only later show and hide calls use it, and passing null turns the
     * notifications off.
     */
    public void setCallbackAds(CallbackAds callbackAds) {
        this.callbackAds = callbackAds;
    }

    /**
     * Notified at the start of show and at the start of a hide; a hide ignored by the isHide guard
     * sends nothing.
     */
    public interface CallbackAds {
        void onOptionsShow();
        void onOptionsHide();
    }
}
