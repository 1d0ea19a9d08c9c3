/*
 * Carries the full state of one game: the players and their teams, the discard pile, stock, pots,
 * the current turn and end-of-game flags. Teams are not stored separately; they are derived from
 * the players list, so setPlayers must run before any team or player lookup. Boolean flags are
 * held boxed but are exposed through primitive getters and setters. A counter supplies meld
 * numbers.
 */
package com.lormeren.tranca.model;

import com.galrelio.library.cards.Deck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameState implements Serializable, Cloneable {

	public static final int FIRST_TEAM = 0;
	public static final int SECOND_TEAM = 1;

	private static final long serialVersionUID = 1898228123476658741L;

	private String id;
	private DiscardPile discardPile;
	private Turn turn;
	private Stock stock;
	private Boolean gameFinished = false;
	private Boolean gotPot = false;
	private Boolean potToStock = false;
	/**
	 * Null until setPlayers is called; addPlayer and every lookup dereference it.
	 */
	private List<TrancaPlayer> players;
	private List<Pot> pots = new ArrayList<Pot>();
	/**
	 * Only grows through addToMeldIdCounter; reading the value and incrementing it are separate
	 * calls.
	 */
	private Integer meldIdCounter = 0;
	private Deck redThreeMeld;
	private TrancaType trancaType;
	private Integer winningTeamId;

	public final boolean isGameFinished() {
		return gameFinished;
	}

	public final void setGameFinished(final boolean gameFinished) {
		this.gameFinished = gameFinished;
	}

	public final boolean isGotPot() {
		return gotPot;
	}

	public final void setGotPot(final boolean gotPot) {
		this.gotPot = gotPot;
	}

	public final boolean isPotToStock() {
		return potToStock;
	}

	public final void setPotToStock(final boolean potToStock) {
		this.potToStock = potToStock;
	}

	public final List<Pot> getPots() {
		return pots;
	}

	public final void setPots(final List<Pot> pots) {
		this.pots = pots;
	}

	public final Stock getStock() {
		return stock;
	}

	public final void setStock(final Stock stock) {
		this.stock = stock;
	}

	public final Turn getTurn() {
		return turn;
	}

	public final void setTurn(final Turn turn) {
		this.turn = turn;
	}

	/**
	 * Looks up the caller's team, then scans the players and keeps the last team whose id differs.
	 * With a single team it returns null. An unknown playerId makes getOnePlayer return null, so
	 * getTeam() throws NullPointerException.
	 */
	public final Team getOpponentTeam(final String playerId) {
		final Integer playersTeamId = getOnePlayer(playerId).getTeam().getId();
		Team targetTeam = null;
		for (final TrancaPlayer player : players) {
			if (player.getTeam().getId() != playersTeamId) {
				targetTeam = player.getTeam();
			}
		}
		return targetTeam;
	}

	/**
	 * Keeps the last match. If no player sits at tablePos, playerFound stays null and getId()
	 * throws NullPointerException.
	 */
	public final String getPlayerIdTablePos(final int tablePos) {
		TrancaPlayer playerFound = null;
		for (final TrancaPlayer player : players) {
			if (player.getTablePos() == tablePos) {
				playerFound = player;
			}
		}
		return playerFound.getId();
	}

	/**
	 * Returns the first player with an equal id, or null when none matches.
	 */
	public final TrancaPlayer getOnePlayer(final String playerId) {
		for (final TrancaPlayer player : players) {
			if (player.getId().equals(playerId)) {
				return player;
			}
		}
		return null;
	}

	public final void addPlayer(final TrancaPlayer player) {
		this.players.add(player);
	}

	public final DiscardPile getDiscardPile() {
		return discardPile;
	}

	public final void setDiscardPile(final DiscardPile discardPile) {
		this.discardPile = discardPile;
	}

	public final List<TrancaPlayer> getPlayers() {
		return players;
	}

	public final void setPlayers(final List<TrancaPlayer> players) {
		this.players = players;
	}

	public final List<TrancaPlayer> getTeamPlayers(final int teamId) {
		final List<TrancaPlayer> teamPlayers = new ArrayList<TrancaPlayer>();
		for (final TrancaPlayer player : this.players) {
			if (player.getTeam().getId() == teamId) {
				teamPlayers.add(player);
			}
		}

		return teamPlayers;
	}

	public final String getId() {
		return id;
	}

	public final void setId(final String id) {
		this.id = id;
	}

	public final int getNumberOfPlayer() {
		return players.size();
	}

	public final boolean hasPot() {
		return !pots.isEmpty();
	}

	public final int getMeldIdCounter() {
		return meldIdCounter;
	}

	public final void addToMeldIdCounter() {
		this.meldIdCounter++;
	}

	/**
	 * Builds the list in player order and deduplicates with contains, which compares by equals.
	 * Team defines no equals of its own, so two distinct Team objects with the same id both
	 * appear. For example, four players sharing two Team objects give a two-element list.
	 */
	public final List<Team> getTeams() {
		final List<Team> teams = new ArrayList<Team>();
		for (final TrancaPlayer player : players) {
			final Team teamToCheck = player.getTeam();
			if (!teams.contains(teamToCheck)) {
				teams.add(teamToCheck);
			}
		}
		return teams;
	}

	/**
	 * Protected, so code outside the package and outside subclasses cannot call new GameState().
	 */
	protected GameState() {
		super();
	}

	public final TrancaType getTrancaType() {
		return trancaType;
	}

	public final void setTrancaType(final TrancaType trancaType) {
		this.trancaType = trancaType;
	}

	public final int getNumberOfPots() {
		return pots.size();
	}

	public Integer getWinningTeamId() {
		return winningTeamId;
	}

	public void setWinningTeamId(final Integer winningTeamId) {
		this.winningTeamId = winningTeamId;
	}

	@Override
	public String toString() {
		return "GameState [id=" + id + ", discardPile=" + discardPile + ", turn=" + turn + ", stock=" + stock
				+ ", gameFinished=" + gameFinished + ", gotPot=" + gotPot + ", potToStock=" + potToStock + ", players="
				+ players + ", pots=" + pots + ", meldIdCounter=" + meldIdCounter + ", trancaType=" + trancaType
				+ ", winningTeamId=" + winningTeamId + "]";
	}

}
