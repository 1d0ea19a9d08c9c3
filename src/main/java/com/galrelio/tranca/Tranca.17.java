package com.galrelio.tranca;
import android.util.SparseArray;
import com.lormeren.playgames.GooglePlayGames;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.persistence.PreferencesManager;
import com.galrelio.tranca.options.menu.OptionsMenuView;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.tranca.stores.StoresConfigs;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.HashMap;
import java.util.Random;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import sfs2x.client.core.BaseEvent;

public class Tranca extends BaseGameActivity
        implements IServerCommandCallBack {

    private int turn;

    // GamePlayerProfiles
    private SparseArray<GamePlayerProfile> playersProfiles;
    private SparseArray<GamePlayerProfile> originalPlayersProfiles;

    private boolean ALREADY_REWARDED_END_GAME = false;

    //Orientation
    private int screenOrientation;
    private int landscapeOrientation1;
    private int landscapeOrientation2;

    private boolean canChangeOrientation;

    //Random
    private Random random;

    // View
    private EndRoundView endRoundView;

    private OptionsMenuView optionsMenu;

    private ChatView mpChatView;

    // preference Activity
    private boolean prefAllowHalfCleanRuns;
    private int prefNumPlayers;

    private PreferencesManager preferencesManager;
    private AppEngineHelper appEngineHelper;

    private Rectangle waitingServerScreen;
    private Text waitingServerText;
    private boolean isWaitingServerVisible;

    // playersMelds
    private MeldsOnTable playerMelds = null;

    private MeldsOnTable rivalMelds = null;

    private MeldSprite playerRedThrees;

    private IPlayerHand[] players;

    private int numberLocksBlackThree;
    private int playerGotPot;

    private boolean hasGameStarted;
    private boolean mpIsProcessing;

    private SavedGame savedGameState;

    // round points
    private int pointsPlayerRound;
    private int pointsRivalRound;
    private int pointsPlayerGoingOut;
    private int pointsPlayerCleanRuns;
    private int pointsPlayerDirtyRuns;
    private int pointsPlayerCardsMelded;
    private int pointsPlayerCardsHands;
    private int pointsPlayerPot;
    private int pointsPlayerRedThree;
    private int pointsRivalGoingOut;
    private int pointsRivalCleanRuns;
    private int pointsRivalDirtyRuns;
    private int pointsRivalCardsMelded;
    private int pointsRivalCardsHands;
    private int pointsRivalPot;
    private int pointsRivalRedThree;

    private void updateWaitingServerScreen() {
        if (isWaitingServerVisible) {
            // The text is turned to match the landscape variant in use, 90 or -90 degrees, and
            // left upright otherwise.
            if (this.screenOrientation == this.landscapeOrientation1) {
                waitingServerText.setRotation(90);
            } else if (this.screenOrientation == this.landscapeOrientation2) {
                waitingServerText.setRotation(-90);
            } else {
                waitingServerText.setRotation(0);
            }
            // Raised to the top so the overlay covers the cards drawn after it.
            CardSpriteManager.setTop(waitingServerScreen);
        }
    }

    private void configurePreferenceMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playersProfiles.get(0).setAvatar(AvatarManager.INSTANCE.getPlayerAvatar(
                        Tranca.this));

                optionsMenu.setNumPlayers(prefNumPlayers);

                // Same seat layout as the end screen: four players fill seats 0 to 3, any other
                // count only seats 0 and 2.
                if (prefNumPlayers == 4) {

                    for (int i = 0; i < prefNumPlayers; i++) {
                        optionsMenu.setAvatar(playersProfiles.get(i).getAvatar(), i);
                        optionsMenu.setPlayerName(playersProfiles.get(i).getUsername(), i);
                    }
                } else {
                    optionsMenu.setAvatar(playersProfiles.get(0).getAvatar(), 0);
                    optionsMenu.setAvatar(playersProfiles.get(2).getAvatar(),
                            2);

                    optionsMenu.setPlayerName(playersProfiles.get(0).getUsername(), 0);
                    optionsMenu.setPlayerName(playersProfiles.get(2).getUsername(), 2);
                }
            }

        });
    }

    /**
     * Runs at most once per activity instance; later calls return before touching the view, the
     * ads or the achievements, so a round end reported twice never rewards twice.
     */
    private void showEndGameScreen() {
        if (ALREADY_REWARDED_END_GAME) {
            return;
        }
        // Must be set before showBannerIfPossible, which reads this flag as "end screen open" and
        // hides the banner instead of showing the in-game one.
        ALREADY_REWARDED_END_GAME = true;

        showBannerIfPossible();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                endRoundView.setNumPlayers(prefNumPlayers);

                // A two-player table uses seats 0 and 2, so only those avatars are filled; seats 1
                // and 3 are left untouched.
                if (prefNumPlayers == 4) {
                    for (int i = 0; i < 4; i++) {
                        endRoundView.setAvatar(originalPlayersProfiles
                                .get(i).getAvatar(), i);
                    }
                } else {
                    endRoundView.setAvatar(originalPlayersProfiles.get(0).getAvatar(),
                            0);
                    endRoundView.setAvatar(originalPlayersProfiles.get(2).getAvatar(),
                            2);
                }

                endRoundView.setRedThreeRuns(pointsPlayerRedThree, pointsRivalRedThree);
                endRoundView.setCleanRuns(pointsPlayerCleanRuns, pointsRivalCleanRuns);
                endRoundView.setDirtyRuns(pointsPlayerDirtyRuns, pointsRivalDirtyRuns);
                endRoundView.setGoingOut(pointsPlayerGoingOut, pointsRivalGoingOut);

                endRoundView.setHands(pointsPlayerCardsHands, pointsRivalCardsHands);
                endRoundView.setCardsMelded(pointsPlayerCardsMelded, pointsRivalCardsMelded);
                endRoundView.setPot(pointsPlayerPot, pointsRivalPot);

                endRoundView.setRoundTotal(pointsPlayerRound, pointsRivalRound);

                canChangeOrientation = false;
                hideStockAndDiscardArrows();
                // All four seats are visited even at a two-player table, so players must hold four
                // hands here.
                for (int position = 0; position < 4; position++) {
                    IPlayerHand playerHand = players[position];
                    playerHand.cancelTimeOut();
                }

                if (TrancaGameManager.gameMode == 2) {
                    endRoundView.showVotations();
                } else {
                    endRoundView.hideVotations();
                }

                // Buttons stay disabled after show; only the match-end callback's onBannerClosed
                // enables them again.
                endRoundView.show();
                endRoundView.disableAllButtons();

                String matchResult;

                // A tie reports "draw" but plays the defeat sound, since only a strictly higher
                // player score counts as a win.
                if (pointsPlayerRound > pointsRivalRound) {
                    GameSoundsManager.INSTANCE.playVictory();
                    matchResult = "win";
                } else {
                    GameSoundsManager.INSTANCE.playDefeat();
                    if (pointsPlayerRound < pointsRivalRound) {
                        matchResult = "lose";
                    } else {
                        matchResult = "draw";
                    }
                }

                // Keys sent with the match-end event: table_type like "4 players", match_result,
                // match_count and game_mode.
                final HashMap<String, String> map = new HashMap();

                map.put("table_type", prefNumPlayers + " players");
                map.put("match_result", matchResult);

                if (TrancaGameManager.gameMode == 2) {
                    map.put("match_count", String.valueOf(preferencesManager
                            .getMultiplayerMatchCount()));
                    map.put("game_mode", "multiplayer");
                    SmartAdsHelper.executeMatchEndMultiPlayer(appEngineHelper, getMatchEndCallback(),
                            map);
                } else {
                    map.put("match_count", String.valueOf(preferencesManager
                            .getSinglePlayerMatchCount()));
                    map.put("game_mode", "singleplayer");
                    SmartAdsHelper.executeMatchEndSinglePlayer(appEngineHelper, getMatchEndCallback
                            (), map);
                }
            }
        });

        //reward player
        if (StoresConfigs.instance().isPlaystoreBuild()) {
            checkAchievements();
            submitLeaderboard();
        }
    }

    private void checkAchievements() {
        //first round win
        if (pointsPlayerRound > pointsRivalRound) {
            GooglePlayGames.instance().unlockAchievement(this, R.string
                    .achievement_primeira_vitria);
            //wins against bots
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot()) {
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_bom_de_incio);
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_ficando_bom);
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_vitria_comprovada);
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_sou_master);
            }
        } else {
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot()) {
                GooglePlayGames.instance().incrementAchievement(this, R.string
                        .achievement_hora_da_revanche);
            }
        }
        //dead man walking
        if (playerGotPot == 0 && turn == 0) {
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_mortovivo);
        }

        //runs with 7 or more cards
        for (MeldSprite meldOnTable : playerMelds.melds) {
            if (meldOnTable.meld.numCards >= 7) {
                if (meldOnTable.meld.isClean) {
                    GooglePlayGames.instance().incrementAchievement(this, R.string
                            .achievement_limpando_o_jogo);
                    GooglePlayGames.instance().incrementAchievement(this, R.string
                            .achievement_faxineiro);
                    GooglePlayGames.instance().incrementAchievement(this, R.string
                            .achievement_jogo_limpo);
                } else {
                    // With half-clean runs allowed, a half-clean run of 7+ cards earns nothing;
                    // with them disallowed it counts as a dirty run.
                    if (prefAllowHalfCleanRuns && meldOnTable.meld.isHalfClean) {
                        //half clean runs give no achievement
                        continue;
                    } else {
                        GooglePlayGames.instance().incrementAchievement(this, R.string
                                .achievement_casco);
                        GooglePlayGames.instance().incrementAchievement(this, R.string
                                .achievement_s_no_coringa);
                        GooglePlayGames.instance().incrementAchievement(this, R.string
                                .achievement_coringa_na_mo);
                    }
                }
            }
        }

        //red 3 rounds
        if (pointsPlayerRedThree != 0) {
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_vermelhou);
        }

        //4 or more red 3s
        if (playerRedThrees != null) {
            if (playerRedThrees.meld != null) {
                if (playerRedThrees.meld.numCards >= 4) {
                    GooglePlayGames.instance().unlockAchievement(this, R.string
                            .achievement_quarteto_fantstico);
                }
            }
        }

        //black 3 lock rounds
        if (numberLocksBlackThree != 0) {
            GooglePlayGames.instance().incrementAchievement(this, R.string
                    .achievement_fora_bloqueadora, numberLocksBlackThree);
        }

        //the flash, rival has no melds
        if (rivalMelds != null) {
            if (rivalMelds.melds != null) {
                if (rivalMelds.melds.size() == 0) {
                    GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_the_flash);
                }
            }
        }
    }

    private void submitLeaderboard() {
        // The stored player count must parse as an integer or parseInt throws; any value other
        // than 2 goes to the four-player board.
        String numPlayers = PreferenceRules.getNumPlayers(this);
        int leaderboardID = 0;

        // Mode 1 selects the single-player boards, every other mode the multiplayer ones.
        if (TrancaGameManager.gameMode == 1) {
            if (Integer.parseInt(numPlayers) == 2) {
                leaderboardID = R.string.leaderboard_jogar_agora__2p;
            } else {
                leaderboardID = R.string.leaderboard_jogar_agora__4p;
            }

        } else {
            if (Integer.parseInt(numPlayers) == 2) {
                leaderboardID = R.string.leaderboard_jogar_com_pessoas__2p;
            } else {
                leaderboardID = R.string.leaderboard_jogar_com_pessoas__4p;
            }
        }
        GooglePlayGames.instance().submitScore(Tranca.this, leaderboardID,
                pointsPlayerRound);
    }

    private GamePlayerProfile createSPBot(int position) {
        int difficultyLevel = 0;

        GamePlayerProfile botProfile = new GamePlayerProfile();

        // Side effect: this also replaces the savedGameState field. A saved game's aiType wins
        // over the difficulty preference, and any preference other than "easy" or "normal" gives
        // level 3.
        savedGameState = (SavedGame) SaveGameManager
                .getSavedGame(getApplicationContext());

        if (savedGameState != null) {
            difficultyLevel = savedGameState.aiType;
        } else if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
            difficultyLevel = 1;
        } else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
            difficultyLevel = 2;
        } else {
            difficultyLevel = 3;
        }

        // A level outside 1 to 3 leaves the bot without a username.
        switch (difficultyLevel) {
            case 1:
                botProfile.setUsername(getString(R.string.robot_easy));
                break;
            case 2:
                botProfile.setUsername(getString(R.string.robot_normal));
                break;
            case 3:
                botProfile.setUsername(getString(R.string.robot_hard));
                break;
        }

        botProfile.setId(position + "");
        botProfile.setBot(true);
        botProfile.setAvatar(getRandomBotAvatar());

        return botProfile;
    }

    private String getRandomBotAvatar() {
        // nextInt(4) yields 0 to 3, so the default branch is the fourth avatar.
        int random = this.random.nextInt(4);

        switch (random) {
            case 0:
                return "https://cdn.example/images/avatar/bot1.png";
            case 1:
                return "https://cdn.example/images/avatar/bot2.png";
            case 2:
                return "https://cdn.example/images/avatar/bot3.png";
            default:
                return "https://cdn.example/images/avatar/bot4.png";
        }
    }

    private GamePlayerProfile createHumanPlayerProfile() {
        GamePlayerProfile humanProfile = new GamePlayerProfile();

        humanProfile.setBot(false);

        // In mode 1 the human always has id "0" and a fixed name and avatar; otherwise the data
        // comes from the signed-in profile.
        if (TrancaGameManager.gameMode == 1) {
            humanProfile.setId("0");
            humanProfile.setUsername(getString(R.string.dialog_player));
            humanProfile.setAvatar("https://cdn.example/images/avatar/avatar_nophoto.png");
        } else {
            humanProfile.setId(PlayerProfile.INSTANCE.getId());
            humanProfile.setUsername(PlayerProfile.INSTANCE.getUsername());
            humanProfile.setAvatar(PlayerProfile.INSTANCE.getAvatar());
        }
        return humanProfile;
    }

    /**
     * Examples: "/GameSP_4P" in single player, "/GameMP_2P" in multiplayer.
     */
    private String createAnalyticsViewName() {
        StringBuilder name = new StringBuilder();
        name.append("/Game");

        if (TrancaGameManager.gameMode == 2) {
            name.append("MP");
        } else {
            name.append("SP");
        }

        name.append("_" + PreferenceRules.getNumPlayers(getApplicationContext()) + "P");

        return name.toString();
    }

    @Override
    public void onCommandReceived(BaseEvent event) {
        // "params" and its "cmdData" are read before dispatch, so every command must carry them,
        // including ones that ignore data.
        SFSObject sfsParameters = (SFSObject) event.getArguments().get("params");
        String data = sfsParameters.getUtfString("cmdData");

        if (event.getArguments().get("cmd").equals("connectPlayer")) {
            cmdConnectPlayer(data);

        } else if (event.getArguments().get("cmd").equals("disconnectPlayer")) {
            cmdDisconnectPlayer(data);

        } else if (event.getArguments().get("cmd").equals("playersMessage")) {
            cmdPlayersMessage(data);

        } else if (event.getArguments().get("cmd").equals("player")) {
            cmdPlayerInfo(data);

        } else if (event.getArguments().get("cmd").equals("profile")) {
            cmdPlayerProfile(data);

        } else if (event.getArguments().get("cmd").equals("quitPlayer")) {
            cmdQuitPlayer(data);

        } else if (event.getArguments().get("cmd").equals("connectLobby")) {
            cmdConnectLobby(data);

        } else if (event.getArguments().get("cmd").equals("connectServer")) {
            cmdConnectServer(data);

        } else if (event.getArguments().get("cmd").equals("invalidMeld")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.hint_invalid_game));

        } else if (event.getArguments().get("cmd").equals("needCleanCanastaToMeld")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.text_view_clean_canasta_needed));

        } else if (event.getArguments().get("cmd").equals("needCanastaToMeld")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.text_view_canasta_needed));

        } else if (event.getArguments().get("cmd").equals("lastCardLeftIsSingleCardBoughtFromDiscardPile")) {
            hideWaitingServerScreen();

            showToast(getString(R.string.text_view_cant_discard_card));

        } else if (event.getArguments().get("cmd").equals("voteRematch")) {
            hideWaitingServerScreen();
            cmdVoteRematch(data);

        } else if (event.getArguments().get("cmd").equals("connectMatch")) {
            // Callbacks are cleared first so no further commands reach this activity for the
            // finished match.
            ServerManager.INSTANCE.clearCallBacks();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelPlayerTimeoutLimit();

                    // Incremented before reading, so the first match reports a count of 1.
                    preferencesManager.incrementMultiplayerMatchCount();

                    int matchesCount = preferencesManager.getMultiplayerMatchCount();

                    final HashMap<String, String> map = new HashMap();

                    map.put("table_type", prefNumPlayers + " players");
                    map.put("match_count", String.valueOf(matchesCount));
                    map.put("game_mode", "multiplayer");

                    SmartAdsHelper.executeMatchStartMultiPlayer(appEngineHelper,
                            getMatchStartCallback(), map);
                }
            });
        }
    }

    @Override
    public void onCommandReceivedOnQueue(BaseEvent event) {
        // Queued commands are only drained after the game has started and while no other command
        // is being processed, which keeps processing from overlapping.
        if (hasGameStarted && !mpIsProcessing) {
            mpProcessServerCommandOnQueue();
        }
    }

    @Override
    public void onConnectionLost(BaseEvent event) {
        if (mustShowDisconnectionAlert) {
            showDialogConnectionLost();
        }
    }

    public void cmdStartGame(String cdmData) {

    }

    private boolean mustShowDisconnectionAlert;

    private void showBannerIfPossible() {
        boolean isPortraitMode = PreferenceInterface.getOrientation(getApplicationContext())
                .equals("portrait");

        boolean isLandscapeMode = PreferenceInterface.getOrientation(getApplicationContext())
                .equals("landscape");

        // Counts as side by side when the orientation preference is not "portrait" and the screen
        // orientation is 2 or 3.
        boolean isSideBySidePortrait = !isPortraitMode &&
                (screenOrientation == 2
                        || screenOrientation == 3);

        boolean isSettingsMenuOpen = optionsMenu != null && optionsMenu.isShown();
        boolean isChatOpen = mpChatView != null && mpChatView.isShown();
        boolean isAlertOpen = DialogMaker.getDialog() != null && DialogMaker.getDialog()
                .isShowing();
        boolean isEndGameScreenOpen = ALREADY_REWARDED_END_GAME;

        // Any one open overlay, landscape preference or the end screen hides the banner; the
        // in-game banner shows only when none apply.
        boolean removeBanner = isAlertOpen || isSettingsMenuOpen || isSideBySidePortrait || isChatOpen ||
                isLandscapeMode || isEndGameScreenOpen;

        if (removeBanner) {
            AppEngineHelper.executeTrigger("hide_banner");
        } else {
            AppEngineHelper.executeTrigger("show_banner_game");
        }

        // System UI is hidden again in both branches, after the banner trigger.
        ImmersiveUtil.hideSystemUI(getWindow());

    }

    private ISmartAdsEventTypeCallback getMatchStartCallback() {
        final ISmartAdsEventTypeCallback callback = new ISmartAdsEventTypeCallback() {
            @Override
            public void onBannerClosed() {
                // Closing the match-start banner starts the next game: mode 1 replays single
                // player, any other mode multiplayer.
                if (TrancaGameManager.gameMode == 1) {
                    playAgainSinglePlayer();
                } else {
                    playAgainMultiplayer();
                }
            }
        };

        return callback;
    }

    private ISmartAdsEventTypeCallback getMatchEndCallback() {
        final ISmartAdsEventTypeCallback callback = new ISmartAdsEventTypeCallback() {
            @Override
            public void onBannerClosed() {
                endRoundView.enableAllButtons();
            }
        };
        return callback;
    }

    private float invertRotation(float value) {
        // Turns a rotation by half a turn and keeps the result in -180 to 180: 90 gives -90, -90
        // gives 90, 0 gives -180.
        return value >= 0 ? value - 180 : value + 180;
    }
}
