package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

/**
 * The teams' scores at the end of a match.
 * A Gson bean: the JSON keys are the field names.
 */
public class FinishMatchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ScoreTeam> scoreTeams;

    public List<ScoreTeam> getScoreTeams() {
        return scoreTeams;
    }
}
