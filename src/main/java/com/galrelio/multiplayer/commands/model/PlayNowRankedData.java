/*
 * Holds the same six request fields as PlayNowData for the ranked path, as a separate Serializable
 * type with its own serialVersionUID, so neither class can be cast to the other.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayNowRankedData implements Serializable{

	private static final long serialVersionUID = -254088514621787687L;
	
	private String trancaType;
	private Integer numPlayers;
	private String roomName;
	private String hostName;
	private Integer tablePos;
	private String playerId;
	
	public String getTrancaType() {
		return trancaType;
	}
	public void setTrancaType(String trancaType) {
		this.trancaType = trancaType;
	}
	public Integer getNumPlayers() {
		return numPlayers;
	}
	public void setNumPlayers(Integer numPlayers) {
		this.numPlayers = numPlayers;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public Integer getTablePos() {
		return tablePos;
	}
	public void setTablePos(Integer tablePos) {
		this.tablePos = tablePos;
	}
	
	/**
	 * Final, so a subclass cannot override how the player id is read or written; the other
	 * accessors stay overridable.
	 */
	public final String getPlayerId() {
		return playerId;
	}
	public final void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
