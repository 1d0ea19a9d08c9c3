/*
 * Placement names compared with the adPlacement attribute of ad events; INGAME_SP events never
 * complete a pending callback.
 */
package com.galrelio.appengine.model;

public class AdPlacementName {
    public static final String INGAME_SP = "INGAME_SP";
    public static final String SINGLE_PLAYER_FULL_MATCHSTART = "SINGLE_PLAYER_FULL_MATCHSTART";
    public static final String SINGLE_PLAYER_FULL_MATCHEND= "SINGLE_PLAYER_FULL_MATCHEND";
}
