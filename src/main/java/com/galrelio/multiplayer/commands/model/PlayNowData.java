/*
 * Groups the settings of a quick-play request: game type, player count, room and host names, table
 * position and player id. Objects start empty and are filled through setters; the number fields
 * are Integer and start as null.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayNowData implements Serializable{
	
	private static final long serialVersionUID = -1421796232850438985L;
	
	private String trancaType;
	private Integer numPlayers;
	private String roomName;
	private String hostName;
	private Integer tablePos;
	private String playerId;
	
	/**
	 * Returns trancaType; there is no getTrancaType here, so code reading the type through getter
	 * names must use this one.
	 */
	public String getBuracoType() {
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
	
	public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
    
    public String getPlayerId() {
        return playerId;
    }
}
