/*
 * Holds the signed-in player's identity, tokens, VIP flag, daily match counters and block values
 * in one process-wide enum singleton, filled from three kinds of server payload. loadFromLoginData
 * sets identity, the site token and the logged flag. loadFromPlayerData sets VIP, counters and
 * block values, and loadFromProfile sets names, avatar and platform fields. Each loader overwrites
 * only its own fields, so later calls refine the profile rather than replace it. Two loaders push
 * VIP state into GalrelioPlayerManager, and clear resets the fields and logs out there too.
 */
package com.galrelio.multiplayer.playerprofile;

import android.content.Context;

import com.lormeren.tranca.model.TrancaType;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.rest.response.GamesInfoJsonData;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.player.GalrelioPlayerManager;

import java.net.URISyntaxException;

public enum  PlayerProfile {

    /**
     * The single shared instance: every caller reads and writes the same fields, so a value set on
     * one screen is visible everywhere until clear runs.
     */
    INSTANCE;

    private String id;
    private String platformUserId;
    private String platformName;
    /**
     * Username and avatar start as empty strings, so they are non-null before any load, but clear
     * sets them to null.
     */
    private String username = "";
    private String avatar = "";
    private String serverAuthToken;
    private String siteAuthToken;
    private GameInfoDetails gamesInfo;
    private int matchesPlayedToday;
    /**
     * The block fields hold whatever int the server sent in PlayerData; they are zero until
     * loadFromPlayerData runs and again after clear.
     */
    private int blockedToPlayUntil;
    private int freeMatchesToday;
    private int blockedToChatUntil;
    private int blockedToPlayGameAbandonedUntil;
    private int blockedToPlayRankedMatchUntil;
    private long timeOfReceivedBlockedCommand;
    /**
     * Set only through setAutoLogin and reset to false by clear; no loader touches it.
     */
    private boolean isAutoLogin;
    private boolean vip;
    private TrancaType currentInterruptedGame;
    /**
     * Becomes true only through loadFromLoginData or setLogged(true); loadFromPlayerData and
     * loadFromProfile leave it unchanged.
     */
    private boolean logged = false;

    PlayerProfile() {
    }

    /**
     * Marks the player as logged in and pushes the VIP state into GalrelioPlayerManager. Both id
     * and platformUserId take the login's user id. Only the site token comes from here; the server
     * token is set through setServerAuthToken.
     */
    public void loadFromLoginData(Context context, LoginResponse loginResponse) {
        this.id = loginResponse.getIdUser();
        this.platformUserId = loginResponse.getIdUser();
        this.avatar = loginResponse.getAvatarPath();
        this.username = loginResponse.getUsername();
        this.vip = loginResponse.isVip();
        this.siteAuthToken = loginResponse.getAuthToken();
        this.logged = true;
        if (vip) {
            GalrelioPlayerManager.INSTANCE.setMPVipWithEndDate(loginResponse.getVipUntilDate(), context);
        } else {
            GalrelioPlayerManager.INSTANCE.setMPVipExpired(context);
        }
    }

    /**
     * Refreshes VIP, match counters and block values from a server PlayerData. Unlike the login
     * path, a true VIP flag makes no call to GalrelioPlayerManager. Only a false flag marks VIP as
     * expired there, so a VIP end date set at login stays in place while the flag remains true.
     */
    public void loadFromPlayerData(Context context, PlayerData playerData) {
        this.id = playerData.getId();
        this.vip = playerData.isVip();
        this.matchesPlayedToday = playerData.getMatchesPlayedToday();
        this.freeMatchesToday = playerData.getFreeMatchesToday();
        this.blockedToChatUntil = playerData.getBlockedToChatUntil();
        this.blockedToPlayGameAbandonedUntil = playerData.getBlockedToPlayGameAbandonedUntil();
        this.blockedToPlayRankedMatchUntil = playerData.getBlockedToPlayRankedMatchUntil();
        this.blockedToPlayUntil = playerData.getBlockedToPlayUntil();
        // Integer division drops the milliseconds, e.g. 12,345 ms gives 12; the stamp marks when
        // these block values were loaded.
        this.timeOfReceivedBlockedCommand = System.currentTimeMillis() / 1000; // time in seconds
        if (!vip) {
            GalrelioPlayerManager.INSTANCE.setMPVipExpired(context);
        }
    }

    /**
     * Copies identity and display fields only. The context is not used, and the logged flag, VIP,
     * tokens and counters keep their values.
     */
    public void loadFromProfile(Context context, ProfileData profileData) {
        this.id = profileData.getId();
        this.username = profileData.getUsername();
        this.avatar = profileData.getAvatar();
        this.platformName = profileData.getPlatformName();
        this.platformUserId = profileData.getPlatformUserId();
    }

    /**
     * Null until setGamesInfo receives a payload with a value, and null again after clear.
     */
    public GameInfoDetails getGamesInfo() {
        return gamesInfo;
    }

    /**
     * A payload whose value is null leaves the previous games info in place rather than clearing
     * it.
     */
    public void setGamesInfo(GamesInfoJsonData json) throws URISyntaxException {
        if (json.getValue() != null) {
            this.gamesInfo = json.getValue();
        }
    }

    /**
     * Resets the profile and logs the player out of GalrelioPlayerManager. Callers reading
     * username or avatar afterwards must handle null.
     */
    public void clear(Context context) {
        this.id = null;
        this.platformUserId = null;
        this.platformName = null;
        this.username = null;
        this.avatar = null;
        this.gamesInfo = null;
        this.siteAuthToken = null;
        this.serverAuthToken = null;
        this.matchesPlayedToday = 0;
        this.freeMatchesToday = 0;
        this.blockedToChatUntil = 0;
        this.blockedToPlayGameAbandonedUntil = 0;
        this.blockedToPlayRankedMatchUntil = 0;
        this.blockedToPlayUntil = 0;
        this.isAutoLogin = false;
        this.vip = false;
        this.logged = false;
        GalrelioPlayerManager.INSTANCE.logout(context);
        this.currentInterruptedGame = null;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getPlatformUserId() {
        return platformUserId;
    }

    public final void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public final String getPlatformName() {
        return platformName;
    }

    public final void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getServerAuthToken() {
        return this.serverAuthToken;
    }

    public final void setServerAuthToken(String authToken) {
        this.serverAuthToken = authToken;
    }

    public final String getSiteAuthToken() {
        return this.siteAuthToken;
    }

    public final void setSiteAuthToken(String authToken) {
        this.siteAuthToken = authToken;
    }

    public final boolean isVip() {
        return this.vip;
    }

    public final boolean isAutoLogin() {
        return this.isAutoLogin;
    }

    public final void setAutoLogin(boolean autoLogin) {
        this.isAutoLogin = autoLogin;
    }

    public final int getMatchesPlayedToday() {
        return this.matchesPlayedToday;
    }

    public final int getFreeMatchesToday() {
        return this.freeMatchesToday;
    }

    public final int getBlockedToChatUntil() { return this.blockedToChatUntil;}

    public final int getBlockedToPlayGameAbandonedUntil() { return this.blockedToPlayGameAbandonedUntil;}

    public final int getBlockedToPlayRankedMatchUntil() { return this.blockedToPlayRankedMatchUntil;}

    public final int getBlockedToPlayUntil() { return this.blockedToPlayUntil;}

    public final long getTimeOfReceivedBlockedCommand() { return this.timeOfReceivedBlockedCommand;}

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    /**
     * Null until set, and null again after clear.
     */
    public TrancaType getCurrentInterruptedGame() {
        return currentInterruptedGame;
    }

    public void setCurrentInterruptedGame(TrancaType gameType) {
        currentInterruptedGame = gameType;
    }
}
