/*
 * Records whose turn it is and whether that player must draw or discard next. The two change
 * methods move the state between DRAW and DISCARD.
 */
package com.lormeren.tranca.model;

import java.io.Serializable;

public class Turn implements Serializable {

	private static final long serialVersionUID = 2546360320347155855L;

	private TurnState turnState;
	private String playerId;

	public final TurnState getTurnState() {
		return turnState;
	}

	public final void setTurnState(final TurnState turnState) {
		this.turnState = turnState;
	}

	public final String getPlayerId() {
		return playerId;
	}

	public final void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}

	@Override
	public final String toString() {
		return "Turn [turnState=" + turnState + ", playerId=" + playerId + "]";
	}

	/**
	 * Calls equals on the stored id, so it throws NullPointerException while no player is set. A
	 * null argument simply returns false.
	 */
	public final boolean isPlayerTurn(final String playerId) {
		return this.playerId.equals(playerId);
	}

	public void changeTurnStateToDiscard() {
		this.turnState = TurnState.DISCARD;
	}

	public void changeTurnStateToDraw() {
		this.turnState = TurnState.DRAW;
	}

}
