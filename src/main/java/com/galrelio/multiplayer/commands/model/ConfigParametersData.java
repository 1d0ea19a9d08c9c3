package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Settings pushed by the server. A missing ping frequency reads -1 and leaves the ping as it is.
 * A Gson bean: the JSON keys are the field names.
 */
public class ConfigParametersData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pingFrequencyInSeconds = -1;

    public int getPingFrequencyInSeconds() {
        return pingFrequencyInSeconds;
    }
}
