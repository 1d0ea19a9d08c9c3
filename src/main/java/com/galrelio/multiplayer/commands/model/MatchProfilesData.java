package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

/**
 * The profiles of the players of a match.
 * A Gson bean: the JSON keys are the field names.
 */
public class MatchProfilesData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ProfileData> profileDatas;

    public List<ProfileData> getProfileDatas() {
        return profileDatas;
    }
}
