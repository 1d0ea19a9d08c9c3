/*
 * Holds four parameter-key string constants, which Java inlines into each class that uses them.
 */
package com.galrelio.analytics;

public class TriggerParams {

    public static final String GAME_MODE = "game_mode";
    public static final String TABLE_TYPE = "table_type";
    public static final String MATCH_COUNT = "match_count";
    public static final String MATCH_RESULT = "match_result";

}
