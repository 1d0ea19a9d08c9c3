package com.galrelio.tranca;
import android.content.Intent;
import android.util.SparseArray;
import com.lormeren.tranca.model.GameState;
import com.lormeren.tranca.model.GameStateJson;
import com.lormeren.tranca.model.TrancaPlayer;
import com.lormeren.ui.button.ButtonSprite;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.multiplayer.Lobby;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectPlayerData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.MatchProfilesData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.multiplayer.login.GameServerConnection;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.onlineservice.KeepAliveInternetConnection;
import com.galrelio.persistence.PreferencesManager;
import com.galrelio.share.ShareDialog;
import com.galrelio.share.ShareOptions;
import com.galrelio.tranca.sound.GameSoundsManager;
import java.util.HashMap;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack {

    private static int CAMERA_HEIGHT = 480;
    private static int CAMERA_WIDTH = 800;

    private boolean canChangeOrientation;
    public static float STOCK_X, STOCK_Y, STOCK_R;

    // GAME ALGORITHM ////////////////////
    private IPlayerHand[] players;
    private GameState gameState;
    private Deck deck;
    private Deck potBottom;
    private Deck potTop;
    private Card potBottomBackCard;
    private Card potTopBackCard;
    public static GameStateJson jSonConverter = new GameStateJson();

    // SERVER
    private Map<String, Integer> playerPosFromId;
    private SparseArray<GamePlayerProfile> playersProfiles;
    private SparseArray<GamePlayerProfile> originalPlayersProfiles;
    private MatchProfilesData matchProfiles;
    private TimerHandler mpCommandTimer;
    private boolean isMpQuitPlayerCommandSent;
    private boolean mpHasGameStateReceived;
    private boolean mpHasMatchProfileReceived;
    private boolean mpHasPlayerCardsReceived;
    private boolean mpAllPlayersAvailable;
    private boolean mpHasGameFinished;
    private ChatView mpChatView;
    private ButtonSprite chatButton;
    private TimerHandler waitingServerTimer;
    private TimerHandler mpWaitingServerTimeoutTimer;
    private Rectangle waitingServerScreen;
    private Text waitingServerText;
    private boolean isWaitingServerVisible;
    private TimerHandler mpPlayerTimeoutLimitTimer;
    private int pointsPlayerRound;
    private int pointsRivalRound;

    private boolean mustShowDisconnectionAlert;

    private CardsAnimation cardsAnimation;

    private int prefNumPlayers;
    private Rectangle blackScreen;
    private Font mFont;

    /**
     * End Round Related Fields
     */
    private EndRoundView endRoundView;
    private AppEngineHelper appEngineHelper;
    private ChangeableText deckNumCards;
    private PreferencesManager preferencesManager;
    ////////////// MULTIPLAYER
    private boolean ignoreLobbyCommand;

    public void cmdPotToStock(String text) {
        runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                // Top pot goes back first, and the bottom pot only once the top is empty. Each
                // call moves at most one pot, and does nothing if both are empty.
                if (potTop.numCards > 0) {
                    // The cards join the stock's data at once. Only the face-down sprite waits for
                    // the animation.
                    deck.join(potTop);
                    potTop.reset();

                    canChangeOrientation = false;
                    cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                        @Override
                        public void onAnimationEnd() {
                            canChangeOrientation = false;
                            CardSpriteManager.setBottomLowLevel(potTopBackCard);

                            // Pads the count to two digits. 7 shows as "07" and 12 shows as "12".
                            if (deck.numCards < 10) {
                                deckNumCards.setText("0" + deck.numCards);
                            }
                            else {
                                deckNumCards.setText("" + deck.numCards);
                            }

                            // Clears the reference so this back sprite is not reused for a later
                            // pot.
                            potTopBackCard = null;
                        }
                    });
                }
                else if (potBottom.numCards > 0) {
                    deck.join(potBottom);
                    potBottom.reset();

                    canChangeOrientation = false;
                    cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                        @Override
                        public void onAnimationEnd() {
                            canChangeOrientation = false;
                            CardSpriteManager.setBottomLowLevel(potBottomBackCard);

                            if (deck.numCards < 10) {
                                deckNumCards.setText("0" + deck.numCards);
                            }
                            else {
                                deckNumCards.setText("" + deck.numCards);
                            }

                            potBottomBackCard = null;
                        }
                    });
                }
            }
        });
    }

    public void cmdPlayersMessage(String jsonPlayerMessage) {
        final PlayersMessageData playersMessage = (PlayersMessageData) jSonConverter.fromJson(jsonPlayerMessage, PlayersMessageData.class);

        // The sender's own messages are skipped, so the local player never sees their own chat
        // twice.
        if (!playersMessage.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameState != null) {
                        TrancaPlayer player = gameState.getOnePlayer(playersMessage.getPlayerId());
                        String playerName = player.getProfile().getUsername();
                        // The partner flag comes from the profile stored at seat 2.
                        boolean isFromPartnerPlayer = playersProfiles.get(2).getUsername() == playerName;

                        mpChatView.addMessage(playerName, playersMessage.getMessage(), isFromPartnerPlayer);
                        chatButton.getTextureRegion().setTexturePosition(0 + 280, 0);
                        GameSoundsManager.INSTANCE.playChat();
                    }
                }
            });
        }
    }

    /**
     * Ignored once the game has finished. Requires gameState to contain the player id and
     * playerPosFromId to map it.
     */
    public void cmdDisconnectPlayer(String jsonDisconnectPlayer) {

        if (mpHasGameFinished) {
            return;
        }

        final DisconnectPlayerData disconnectPlayerData = (DisconnectPlayerData) jSonConverter.fromJson(jsonDisconnectPlayer, DisconnectPlayerData.class);
        TrancaPlayer player = gameState.getOnePlayer(disconnectPlayerData.getPlayerId());
        showToast(player.getProfile().getUsername() + " " + getString(R.string.text_view_player_left));
        // The seat's profile keeps the bot's avatar but gets the generic robot name, not the bot
        // name from the server.
        player.turnIntoBot(disconnectPlayerData.getBotName(), getRandomBotAvatar());
        GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(disconnectPlayerData.getPlayerId()));
        profile.setAvatar(player.getProfile().getAvatar());
        profile.setUsername(getString(R.string.text_view_robot_name));
        configurePreferenceMenu();
    }

    public void cmdQuitPlayer(String jsonQuitPlayer) {

        if (mpHasGameFinished) {
            return;
        }

        QuitPlayerData quitPlayerData = (QuitPlayerData) jSonConverter.fromJson(jsonQuitPlayer, QuitPlayerData.class);
        TrancaPlayer player = gameState.getOnePlayer(quitPlayerData.getPlayerId());
        showToast(player.getProfile().getUsername() + " " + getString(R.string.text_view_player_left));
        player.turnIntoBot(quitPlayerData.getBotName(), getRandomBotAvatar());
        GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(quitPlayerData.getPlayerId()));
        profile.setAvatar(player.getProfile().getAvatar());
        profile.setUsername(getString(R.string.text_view_robot_name));
        configurePreferenceMenu();
    }

    public void cmdConnectPlayer(String jsonConnectPlayer) {
        ConnectPlayerData connectPlayerData = (ConnectPlayerData) jSonConverter.fromJson(jsonConnectPlayer, ConnectPlayerData.class);
        TrancaPlayer player = gameState.getOnePlayer(connectPlayerData.getPlayerId());

        // Acts only when the seat was turned into a bot. A reconnect for a seat still held by a
        // human changes nothing.
        if (player.isBot()) {
            player.turnBackFromBot();
            GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(connectPlayerData.getPlayerId()));
            profile.setAvatar(player.getProfile().getAvatar());
            profile.setUsername(player.getProfile().getUsername());
            configurePreferenceMenu();
            showToast(player.getProfile().getUsername() + " " + getString(R.string.text_view_player_reconnected));
        }
    }

    public void cmdPlayerInfo(String jsonPlayerInfo) {
        PlayerData playerInfo = (PlayerData) jSonConverter.fromJson(jsonPlayerInfo, PlayerData.class);
        PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerInfo);
    }

    public void cmdPlayerProfile(String jsonPlayerProfile) {
        ProfileData playerInfo = (ProfileData) jSonConverter.fromJson(jsonPlayerProfile, ProfileData.class);
        PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), playerInfo);
    }

    public void cmdMatchProfiles(String jsonMatchProfiles) {
        matchProfiles = (MatchProfilesData) jSonConverter.fromJson(jsonMatchProfiles, MatchProfilesData.class);
        mpHasMatchProfileReceived = true;
        mpCheckAndStartTheGame();
    }

    /**
     * Each of the three commands calls this, so the game starts from whichever one arrives last.
     * Earlier calls fall through.
     */
    private void mpCheckAndStartTheGame() {

        if (mpHasGameStateReceived && mpHasMatchProfileReceived && mpHasPlayerCardsReceived) {

            // Inits game profiles
            for (ProfileData profileData : matchProfiles.getProfileDatas()) {
                String playerId = profileData.getId();
                gameState.getOnePlayer(playerId).setProfile(profileData);

                GamePlayerProfile profile = new GamePlayerProfile();
                profile.setAvatar(profileData.getAvatar());
                profile.setId(playerId);
                profile.setUsername(profileData.getUsername());
                int pos = playerPosFromId.get(playerId);
                // The same profile object is stored in both arrays.
                playersProfiles.setValueAt(pos, profile);
                originalPlayersProfiles.setValueAt(pos, profile);
            }

            // Command pacing follows card animation speed. With cardMove 0.5 s the timer becomes
            // 0.65 s.
            mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);
            configurePreferenceMenu();
            mpPrepareStart();
        }
    }

    private void cmdConnectLobby(String jsonInput) {

        // When set, lobby redirects are dropped and this activity stays open.
        if (ignoreLobbyCommand) {
            return;
        }

        ConnectLobbyData connectLobbyData = (ConnectLobbyData) jSonConverter.fromJson(jsonInput, ConnectLobbyData.class);
        String roomName = connectLobbyData.getLobbyName();
        ServerManager.INSTANCE.setCurrentRoomName(roomName);
        // Callbacks are cleared before finish() so this activity gets no more server commands
        // while closing.
        ServerManager.INSTANCE.clearCallBacks();
        cancelPlayerTimeoutLimit();
        finish();
        Intent intent = new Intent(getApplicationContext(), Lobby.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing Lobby instance is brought
        // forward and the activities above it are closed.
        intent.setFlags(67108864);
        startActivity(intent);
    }

    private void cmdConnectServer(String jsonInput) {
        ConnectServerData connectServerData = (ConnectServerData) jSonConverter.fromJson(jsonInput, ConnectServerData.class);
        showLoadingSpin();
        PlayerProfile.INSTANCE.getGamesInfo().setServerHost(connectServerData.getHostName());
        // Cleared before the deliberate disconnect below.
        mustShowDisconnectionAlert = false;
        ServerManager.INSTANCE.disconnect();
        cancelPlayerTimeoutLimit();
        finish();
        startActivity(new Intent(getApplicationContext(), GameServerConnection.class)
                .setFlags(67108864));
    }

    private void cmdVoteRematch(String jsonInput) {
        final VoteRematchData voteData = (VoteRematchData) jSonConverter.fromJson(jsonInput, VoteRematchData.class);

        if (voteData != null) {
            // Availability only ever goes from true to false. One "no" vote keeps the play-again
            // button hidden for the rest of this end screen.
            mpAllPlayersAvailable = mpAllPlayersAvailable && voteData.getVote();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Vote marks are drawn only for ids mapped to a seat. The sound below plays
                    // even when the vote could not be parsed.
                    if (playerPosFromId != null && playerPosFromId.get(voteData.getPlayerId()) != null) {
                        endRoundView.updateVote(playerPosFromId.get(voteData.getPlayerId()), voteData.getVote());
                    }
                    if (!mpAllPlayersAvailable) {
                        endRoundView.hidePlayAgainButton();
                    }
                }
            });
        }

        GameSoundsManager.INSTANCE.playMenu();
    }

    private void mpExitGameAndGoBackToLobby() {

        // The quit command is sent at most once. The flag is set only after a successful send, so
        // a failed send can be retried.
        if (!isMpQuitPlayerCommandSent) {
            QuitPlayerData data = new QuitPlayerData();
            data.setPlayerId(PlayerProfile.INSTANCE.getId());
            final boolean sent = ServerManager.INSTANCE.sendCommand("quitPlayer", Tranca.jSonConverter.toJson(data));

            if (sent) {
                isMpQuitPlayerCommandSent = true;
                // If nothing ends the activity within 15 s of sending the quit, the watchdog
                // unregisters itself and shows the connection-lost dialog.
                TimerHandler watchDog = new TimerHandler(15, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        mEngine.unregisterUpdateHandler(pTimerHandler);
                        showDialogConnectionLost();
                    }
                });

                mEngine.registerUpdateHandler(watchDog);
                showLoadingSpin();
            } else {
                showDialogConnectionLost();
            }
        }
    }

    public void onClickEndGamePlayAgain() {

        if (TrancaGameManager.gameMode == 1) {
            // The count is incremented before it is read, so match_count includes this match. A
            // stored 4 is reported as 5.
            preferencesManager.incrementSinglePlayerMatchCount();
            int completedMatches = preferencesManager.getSinglePlayerMatchCount();

            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("table_type", String.valueOf(prefNumPlayers) + " players");
            extraParams.put("match_count", String.valueOf(completedMatches));
            extraParams.put("game_mode", "singleplayer");

            SmartAdsHelper.executeMatchStartSinglePlayer(appEngineHelper, getMatchStartCallback(), extraParams);
        } else {
            // Multiplayer votes yes, and the button is disabled so the same player cannot vote
            // twice.
            VoteRematchData voteData = new VoteRematchData();
            voteData.setPlayerId(PlayerProfile.INSTANCE.getId());
            voteData.setVote(true);
            ServerManager.INSTANCE.sendCommand("voteRematch", jSonConverter.toJson(voteData));


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endRoundView.disablePlayAgainButton();
                }
            });
        }
    }

    /**
     * Restarts the match by relaunching this activity with its original intent.
     */
    private void playAgainSinglePlayer() {
        Intent i = getIntent(); // gets the previously created intent
        finish();
        startActivity(i);
    }

    private void playAgainMultiplayer() {
        Intent i = getIntent(); // gets the previously created intent
        finish();
        startActivity(i);
    }

    public void onClickEndGameBack() {
        String sentGameMode;
        // Mode 2 leaves through the server quit flow and mode 1 just closes. The analytics event
        // is sent in both cases.
        if (TrancaGameManager.gameMode == 2) {
            mpExitGameAndGoBackToLobby();
            sentGameMode = "multiplayer";
        } else {
            finish();
            sentGameMode = "singleplayer";
        }
        final HashMap<String, String> clickToHome = new HashMap<>();
        clickToHome.put("game_mode", sentGameMode);

        AppEngineHelper.executeTriggerWithAnalyticsParams("click_home_endmatch", clickToHome);
    }

    public void onClickEndGameShare() {
        ShareOptions options = new ShareOptions();
        options.setPlayerPoints(pointsPlayerRound);
        // Strictly greater, so a tie is shared as not a win.
        options.setPlayerWinner(pointsPlayerRound > pointsRivalRound);
        // Original profiles are used here. Seat 0 is the local player and seat 2 sits opposite:
        // the rival in a 2-player game, the partner in a 4-player game, where seats 1 and 3 are
        // the rivals.
        options.setPlayerName(originalPlayersProfiles.get(0).getUsername());
        options.setRivalPoints(pointsRivalRound);
        if (prefNumPlayers == 2) {
            options.setRivalName(originalPlayersProfiles.get(2).getUsername());
        } else {
            options.setPartnerName(originalPlayersProfiles.get(2).getUsername());
            options.setRivalName(originalPlayersProfiles.get(1).getUsername());
            options.setRivalPartnerName(originalPlayersProfiles.get(3).getUsername());
        }
        options.setNumPlayers(prefNumPlayers);
        options.setSinglePlayer(TrancaGameManager.gameMode == 1);

        if (TrancaGameManager.trancaType == 2) {
            options.setTrancaType("Tranca");
        }

        new ShareDialog(this, options).showShareDialog(R.string.invite_friends_share);
    }

    private void setupBlackScreen() {
        // Half-transparent black overlay covering the whole 800x480 camera area, hidden until
        // shown.
        blackScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        blackScreen.setColor(0, 0, 0, 0.5f);
        blackScreen.setVisible(false);
        CardSpriteManager.addEntity(blackScreen);
    }

    private void showBlackScreen() {
        // Raised to the top before showing so it covers sprites added since setup.
        CardSpriteManager.setTop(blackScreen);

        blackScreen.setVisible(true);
    }

    private void hideBlackScreen() {
        blackScreen.setVisible(false);
    }

    private void bringBlackScreenToTop() {
        // Re-raised only while visible. A hidden overlay keeps its place in the z-order.
        if (blackScreen != null && blackScreen.isVisible()) {
            CardSpriteManager.setTop(blackScreen);
        }
    }

    /**
     * The timer is registered once and parked by marking its callback as triggered.
     * startPlayerTimeoutLimit arms it, and when it fires it arms the waiting-server timer.
     */
    private void setupPlayerTimeoutLimit() {

        mpPlayerTimeoutLimitTimer = new TimerHandler(15.0f, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                showWaitingServerScreen();
            }
        });

        mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(mpPlayerTimeoutLimitTimer);
    }

    private void startPlayerTimeoutLimit(float duration) {

        if (mpPlayerTimeoutLimitTimer != null) {
            mpPlayerTimeoutLimitTimer.setTimerSeconds(duration);
            // reset() clears both the elapsed time and the triggered flag, which re-arms the
            // parked timer for the new duration.
            mpPlayerTimeoutLimitTimer.reset();
        }
    }

    private void cancelPlayerTimeoutLimit() {
        if (mpPlayerTimeoutLimitTimer != null) {
            // Reset, then mark as triggered, so the timer stays registered but idle instead of
            // firing later.
            mpPlayerTimeoutLimitTimer.reset();
            mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        }
    }

    private void setupWaitingServerScreen() {
        isWaitingServerVisible = false;
        waitingServerScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        waitingServerText = new Text(0, 0, mFont, getString(R.string.please_wait));
        waitingServerText.setColor(1, 1, 1);
        // Rotates around the text's centre.
        waitingServerText.setRotationCenter(waitingServerText.getWidth() * 0.5f, waitingServerText.getHeight() * 0.5f);
        waitingServerScreen.attachChild(waitingServerText);
        // Centres the text. A 200-pixel-wide label lands at x = (800 - 200) / 2 = 300.
        waitingServerText.setPosition((CAMERA_WIDTH - waitingServerText.getWidth()) * 0.5f,
                (CAMERA_HEIGHT - waitingServerText.getHeight()) * 0.5f);

        waitingServerScreen.setColor(0, 0, 0, 0.5f);
        waitingServerScreen.setVisible(false);
        CardSpriteManager.addEntity(waitingServerScreen);

        // Once armed, this fires 1.3 s later and then re-arms itself every 1.3 s while connected.
        // The overlay stays up and the 15 s timeout runs until hideWaitingServerScreen parks it.
        waitingServerTimer = new TimerHandler(1.3f, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                KeepAliveInternetConnection.INSTANCE.update();

                doShowWaitingServerScreen();

                if (ServerManager.INSTANCE.isConnected()) {
                    startWaitingServerTimeout();
                    waitingServerTimer.reset();
                } else {
                    // When the server connection is gone, the timer is not re-armed and the
                    // connection-lost dialog takes over.
                    showDialogConnectionLost();
                }
            }
        });

        // Parked right after registering, so nothing shows until showWaitingServerScreen arms it.
        waitingServerTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(waitingServerTimer);
    }

    private void showWaitingServerScreen() {
        // Arms only an idle timer, so repeated calls do not push back a callback that is already
        // pending.
        if (waitingServerTimer.isTimerCallbackTriggered()) {
            // Restarts the idle timer so its callback runs again
            waitingServerTimer.reset();
        }
    }

    private void startWaitingServerTimeout() {
        // Created only once per waiting period, so the 1.3 s ticks do not restart the 15 s
        // countdown. Disconnect follows 15 s after the first tick unless the screen is hidden
        // first.
        if (mpWaitingServerTimeoutTimer == null) {
            mpWaitingServerTimeoutTimer = new TimerHandler(15.0f, false, new ITimerCallback() {

                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
                    ServerManager.INSTANCE.disconnect();
                }
            });

            mEngine.registerUpdateHandler(mpWaitingServerTimeoutTimer);
        }
    }

    private void doShowWaitingServerScreen() {
        // Touch is disabled only on the first show. Later ticks just refresh the overlay.
        if (!isWaitingServerVisible) {
            isWaitingServerVisible = true;
            waitingServerScreen.setVisible(true);
            enableTouchMelds(false);
            enableTouchDiscardPile(false);
            enableTouchStock(false);
        }

        updateWaitingServerScreen();
    }

    private void hideWaitingServerScreen() {
        isWaitingServerVisible = false;
        waitingServerTimer.reset();
        // Parks the repeating timer so the overlay stops re-showing itself.
        waitingServerTimer.setTimerCallbackTriggered(true);
        waitingServerScreen.setVisible(false);
        enableTouchMelds(true);
        enableTouchDiscardPile(true);
        enableTouchStock(true);

        if (mpWaitingServerTimeoutTimer != null) {
            mpWaitingServerTimeoutTimer.reset();
            mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
            // Nulled so the next waiting period creates a fresh 15 s countdown.
            mpWaitingServerTimeoutTimer = null;
        }
    }

}
