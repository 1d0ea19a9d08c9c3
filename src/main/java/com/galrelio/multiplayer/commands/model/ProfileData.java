package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A player's public profile. The avatar starts empty, not null.
 * A Gson bean: the JSON keys are the field names.
 */
public class ProfileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String avatar = "";
    private String platformName;
    private String platformUserId;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }
}
