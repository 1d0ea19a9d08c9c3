/*
 * Collects the trigger names as public string constants, grouped into app and ad setup, match
 * lifecycle, banner and screen-view events. Because each is a compile-time constant, Java copies
 * its value into every class that uses it, so changing a value means recompiling those classes
 * too.
 */
package com.galrelio.analytics;

public class TriggerName {
    public static final String APP_INITIALIZED = "app_initialized";
    /**
     * These two values use mixed case, unlike the lowercase values around them, so any code
     * matching them as exact strings must keep that casing.
     */
    public static final String SMARTADS_INITIALIZE = "SmartAds_Initialize";
    public static final String SMARTADS_DESTROY = "SmartAds_Destroy";
    public static final String MATCH_START_SP = "match_start_sp";
    public static final String MATCH_END_SP = "match_end_sp";
    public static final String MATCH_CONTINUE = "match_continue";
    public static final String MATCH_QUIT = "match_quit";
    public static final String MATCH_START_MP = "match_start_mp";
    public static final String MATCH_END_MP = "match_end_mp";
    public static final String MATCH_RECONNECT_MP = "match_reconnect_mp";
    public static final String CLICK_HOME_ENDMATCH = "click_home_endmatch";
    /**
     * One hide value pairs with one show value per screen.
     */
    public static final String HIDE_BANNER = "hide_banner";
    public static final String SHOW_BANNER_HOME = "show_banner_home";
    public static final String SHOW_BANNER_CONFIGURATION = "show_banner_configuration";
    public static final String SHOW_BANNER_LOBBY = "show_banner_lobby";
    public static final String SHOW_BANNER_GAME = "show_banner_game";
    public static final String VIEW_LOBBY = "view_lobby";
    public static final String VIEW_HOME_SCREEN = "view_home_screen";
    public static final String VIEW_STATS_SCREEN = "view_stats_screen";
    public static final String VIEW_CONFIG_SCREEN = "view_config_screen";

}
