/*
 * Holds the details of one match as plain fields: the names of the player, the partner and the two
 * rivals, each side's points, the player count, a variant label, and flags for a player win and
 * for single-player mode. Each field has a final getter and setter that do no checks, so nulls,
 * negative points or any player count are stored and returned as given. The strings start as null,
 * the ints as 0 and the flags as false until they are set. toString prints every field for
 * logging.
 */
package com.galrelio.share;

public class ShareOptions {
	
	private String playerName;
	private String partnerName;
	private String rivalName;
	private String rivalPartnerName;
	private int playerPoints;
	private int rivalPoints;
	/**
	 * No range is enforced here; the value is stored exactly as given.
	 */
	private int numPlayers;
	/**
	 * A free-form string that this class never parses or validates.
	 */
	private String trancaType;
	/**
	 * True only after setPlayerWinner(true); a fresh instance reports the player as not the
	 * winner.
	 */
	private boolean playerWinner;
	private boolean singlePlayer;

	public final String getPlayerName() {
		return playerName;
	}

	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public final String getPartnerName() {
		return partnerName;
	}

	public final void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public final String getRivalName() {
		return rivalName;
	}

	public final void setRivalName(String rivalName) {
		this.rivalName = rivalName;
	}

	public final String getRivalPartnerName() {
		return rivalPartnerName;
	}

	public final void setRivalPartnerName(String rivalPartnerName) {
		this.rivalPartnerName = rivalPartnerName;
	}

	public final int getPlayerPoints() {
		return playerPoints;
	}

	public final void setPlayerPoints(int playerPoints) {
		this.playerPoints = playerPoints;
	}

	public final int getRivalPoints() {
		return rivalPoints;
	}

	public final void setRivalPoints(int rivalPoints) {
		this.rivalPoints = rivalPoints;
	}

	public final int getNumPlayers() {
		return numPlayers;
	}

	public final void setNumPlayers(int numPlayers) {
		this.numPlayers = numPlayers;
	}

	public final String getTrancaType() {
		return trancaType;
	}

	public final void setTrancaType(String trancaType) {
		this.trancaType = trancaType;
	}

	public final boolean isPlayerWinner() {
		return playerWinner;
	}

	public final void setPlayerWinner(boolean playerWinner) {
		this.playerWinner = playerWinner;
	}

	public final boolean isSinglePlayer() {
		return singlePlayer;
	}

	public final void setSinglePlayer(boolean singlePlayer) {
		this.singlePlayer = singlePlayer;
	}

	@Override
	public String toString() {
		// Unset string fields print as "null", so a fresh instance shows names as null and numbers
		// as 0.
		return "ShareOptions [playerName=" + playerName + ", partnerName=" + partnerName + ", rivalName=" + rivalName + ", rivalPartnerName=" + rivalPartnerName + ", playerPoints=" + playerPoints + ", rivalPoints="
				+ rivalPoints + ", numPlayers=" + numPlayers + ", trancaType=" + trancaType + ", playerWinner=" + playerWinner + ", singlePlayer=" + singlePlayer + "]";
	}
}
