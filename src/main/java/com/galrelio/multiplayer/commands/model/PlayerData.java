package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * The player's account state sent by the server; the block values are seconds from receipt.
 * A Gson bean: the JSON keys are the field names.
 */
public class PlayerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private boolean vip;
    private int matchesPlayedToday;
    private int freeMatchesToday;
    private int blockedToChatUntil;
    private int blockedToPlayGameAbandonedUntil;
    private int blockedToPlayRankedMatchUntil;
    private int blockedToPlayUntil;

    public String getId() {
        return id;
    }

    public boolean isVip() {
        return vip;
    }

    public int getMatchesPlayedToday() {
        return matchesPlayedToday;
    }

    public int getFreeMatchesToday() {
        return freeMatchesToday;
    }

    public int getBlockedToChatUntil() {
        return blockedToChatUntil;
    }

    public int getBlockedToPlayGameAbandonedUntil() {
        return blockedToPlayGameAbandonedUntil;
    }

    public int getBlockedToPlayRankedMatchUntil() {
        return blockedToPlayRankedMatchUntil;
    }

    public int getBlockedToPlayUntil() {
        return blockedToPlayUntil;
    }
}
