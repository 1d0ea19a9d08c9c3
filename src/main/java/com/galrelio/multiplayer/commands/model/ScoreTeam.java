package com.galrelio.multiplayer.commands.model;

import com.lormeren.tranca.model.Score;

import java.io.Serializable;

/**
 * One team's score at the end of a match.
 * A Gson bean: the JSON keys are the field names.
 */
public class ScoreTeam implements Serializable {

    private static final long serialVersionUID = 1L;

    private int teamId;
    private Score score;

    public int getTeamId() {
        return teamId;
    }

    public Score getScore() {
        return score;
    }
}
