/*
 * Models one seated player: a fixed id and table position, the hand of cards, the team, a profile
 * and a bot flag. setProfile records the profile's username and avatar. turnIntoBot can then
 * overwrite them with bot values, and turnBackFromBot restores them. setProfile must run before
 * either call.
 */
package com.lormeren.tranca.model;

import com.lormeren.tranca.model.card.Card;
import com.galrelio.multiplayer.commands.model.ProfileData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrancaPlayer implements Serializable {

	private static final long serialVersionUID = 796847026349033028L;

	/**
	 * A snapshot taken in setProfile; it does not follow later edits to the profile.
	 */
	private String playerSavedName;
	private String playerSavedAvatar;

	private final String id;
	private final int tablePos;
	private Boolean hasPot = Boolean.FALSE;
	private final List<Card> cards = new ArrayList<Card>();
	private Team team;
	private ProfileData profile;
	private boolean bot = false;

	public TrancaPlayer(final String id, final int tablePos, final Team team) {
		this.id = id;
		this.tablePos = tablePos;
		this.team = team;
	}

	/**
	 * Changes the profile object in place; a null profile throws NullPointerException.
	 */
	public void turnIntoBot(final String nickname, final String avatar) {
		profile.setAvatar(avatar);
		profile.setUsername(nickname);
		setBot(true);
	}

	public void turnBackFromBot() {
		profile.setUsername(this.playerSavedName);
		profile.setAvatar(this.playerSavedAvatar);
		bot = false;
	}

	/**
	 * Returns the live hand, so changes made through it alter this player's cards.
	 */
	public final List<Card> getCards() {
		return cards;
	}

	public final void addCard(final Card card) {
		this.cards.add(card);
	}

	public final void addCards(final List<Card> hand) {
		this.cards.addAll(hand);
	}

	/**
	 * List.remove drops only the first equal card, so with two identical cards one stays.
	 */
	public final void removeCard(final Card card) {
		this.cards.remove(card);
	}

	/**
	 * removeAll drops every hand card equal to any card in the argument, including duplicates in
	 * the hand.
	 */
	public final void removeCards(final List<Card> cards) {
		this.cards.removeAll(cards);
	}

	public final boolean hasCard(final Card card) {
		return cards.contains(card);
	}

	/**
	 * containsAll ignores counts, so a hand holding one copy passes for a request listing that
	 * card twice.
	 */
	public final boolean hasCards(final List<Card> hand) {
		return cards.containsAll(hand);
	}

	public final boolean hasCardsLeft() {
		return !this.cards.isEmpty();
	}

	public final Team getTeam() {
		return team;
	}

	public final void setTeam(final Team team) {
		this.team = team;
	}

	public final String getId() {
		return id;
	}

	public final int getTablePos() {
		return tablePos;
	}

	public int getCardsSize() {
		return cards.size();
	}

	@Override
	public String toString() {
		return "Player [id=" + id + ", tablePos=" + tablePos + ", team=" + team + ", cards=" + cards + "]";
	}

	public Boolean getHasPot() {
		return hasPot;
	}

	public void setHasPot(final Boolean hasPot) {
		this.hasPot = hasPot;
	}
	
	public ProfileData getProfile() {
		return profile;
	}
	

	/**
	 * Reads the new profile immediately, so passing null throws NullPointerException.
	 */
	public void setProfile(final ProfileData profile) {
		this.profile = profile;
		playerSavedAvatar = this.profile.getAvatar();
		playerSavedName = this.profile.getUsername();
	}
	
	public boolean isBot() {
		return bot;
	}
	
	public void setBot(final boolean bot) {
		this.bot = bot;
	}
}
