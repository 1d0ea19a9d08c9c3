/*
 * Groups a team's numeric id, its Score, a pot flag and its melds keyed by Integer. GameState
 * derives team membership from the players that reference each Team.
 */
package com.lormeren.tranca.model;

import com.lormeren.tranca.model.meld.Meld;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Team implements Serializable {

	private static final long serialVersionUID = -2134124610857659020L;

	private Score score = new Score();
	private Integer id;
	private boolean pot;
	private Map<Integer, Meld> melds = new HashMap<Integer, Meld>();

	public final Score getScore() {
		return score;
	}

	public final void setScore(final Score score) {
		this.score = score;
	}

	public final boolean isPot() {
		return pot;
	}

	public final void setPot(final boolean pot) {
		this.pot = pot;
	}

	/**
	 * Unboxes the Integer id, so a Team whose id was never assigned throws NullPointerException
	 * here.
	 */
	public final int getId() {
		return id;
	}

	/**
	 * Returns the live map, so callers add or remove melds in place.
	 */
	public Map<Integer, Meld> getMelds() {
		return melds;
	}

	public void setMelds(final Map<Integer, Meld> melds) {
		this.melds = melds;
	}

	@Override
	public String toString() {
		return "Team [id=" + id + ", score=" + score + ", pot=" + pot + ", melds=" + melds + "]";
	}

	public static final long getSerialversionuid() {
		return serialVersionUID;
	}

}
