/*
 * Pairs a game state with a player id as one serializable value. The fixed serialVersionUID keeps
 * serialized forms compatible only while it stays unchanged, and a non-null GameState must itself
 * be Serializable for writing to succeed.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.GameState;

import java.io.Serializable;

public class GameStateData implements Serializable {

    private static final long serialVersionUID = -6962757599888094473L;
    
    private GameState gameState;
    private String playerId;

    public GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
}
