/*
 * Holds a team's score as separate point components plus a total. The total is only refreshed by
 * updateTotalScore. Each setter changes one component and leaves total untouched. Callers must
 * therefore set every component and then call updateTotalScore before reading getTotal.
 */
package com.lormeren.tranca.model;

import java.io.Serializable;

public class Score implements Serializable {

	private static final long serialVersionUID = -7297168505631976177L;

	/**
	 * Every int component defaults to 0, so a component that is never set adds nothing to the
	 * total.
	 */
	private int aceToAceCanasta;
	private int aceToKingCanasta;
	private int cleanCanasta;
	private int dirtyCanasta;
	private int redThreeCard;
	private int tableCards;
	private int potPenalty;
	private int goingOutPoints;
	private int handCardsPenalty;
	/**
	 * Stays at its last computed value until updateTotalScore runs; a new Score starts at 0.
	 */
	private int total;

	public final int getTotal() {
		return total;
	}

	public final void updateTotalScore() {
		// For example, 500 + 0 + 200 + 100 + 150 gives 800. Every component field reaches total,
		// each penalty carrying its own sign.
		total = aceToAceCanasta + aceToKingCanasta + cleanCanasta + dirtyCanasta + tableCards + redThreeCard
				+ goingOutPoints + potPenalty + handCardsPenalty;
	}

	public final int getAceToAceCanasta() {
		return aceToAceCanasta;
	}

	public final void setAceToAceCanasta(final int aceToAceCanasta) {
		this.aceToAceCanasta = aceToAceCanasta;
	}

	public final int getAceToKingCanasta() {
		return aceToKingCanasta;
	}

	public final void setAceToKingCanasta(final int aceToKingCanasta) {
		this.aceToKingCanasta = aceToKingCanasta;
	}

	public final int getCleanCanasta() {
		return cleanCanasta;
	}

	public final void setCleanCanasta(final int cleanCanasta) {
		this.cleanCanasta = cleanCanasta;
	}

	public final int getDirtyCanasta() {
		return dirtyCanasta;
	}

	public final void setDirtyCanasta(final int dirtyCanasta) {
		this.dirtyCanasta = dirtyCanasta;
	}

	public final int getTableCards() {
		return tableCards;
	}

	public final void setTableCards(final int tableCards) {
		this.tableCards = tableCards;
	}

	public final int getPotPenalty() {
		return potPenalty;
	}

	public final void setPotPenalty(final int potPenalty) {
		this.potPenalty = potPenalty;
	}

	public final int getGoingOutPoints() {
		return goingOutPoints;
	}

	public final void setGoingOutPoints(final int goingOutPoints) {
		this.goingOutPoints = goingOutPoints;
	}

	public final int getHandCardsPenalty() {
		return handCardsPenalty;
	}

	public final void setHandCardsPenalty(final int handCardsPenalty) {
		this.handCardsPenalty = handCardsPenalty;
	}

	public final int getRedThreeCard() {
		return redThreeCard;
	}

	public final void setRedThreeCard(final int redThreeCard) {
		this.redThreeCard = redThreeCard;
	}

	/**
	 * Prints total as stored, which lags the components if a setter ran after the last
	 * updateTotalScore.
	 */
	@Override
	public String toString() {
		return "Score [aceToAceCanasta=" + aceToAceCanasta + ", aceToKingCanasta=" + aceToKingCanasta
				+ ", cleanCanasta=" + cleanCanasta + ", dirtyCanasta=" + dirtyCanasta + ", redThreeCard=" + redThreeCard
				+ ", tableCards=" + tableCards + ", potPenalty=" + potPenalty + ", goingOutPoints=" + goingOutPoints
				+ ", handCardsPenalty=" + handCardsPenalty + ", total=" + total + "]";
	}

}
