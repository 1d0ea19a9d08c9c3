package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Statistics in tabs, each tab in groups, each group a list of named values, all kept in the
 * order they were created.
 */
public class GameStatsData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, GameStatsValue>>> tabs = new LinkedHashMap<>();

    public void createTab(String tab) {
        tabs.put(tab, new LinkedHashMap<String, LinkedHashMap<String, GameStatsValue>>());
    }

    public void createGroup(String group, String tab) {
        tabs.get(tab).put(group, new LinkedHashMap<String, GameStatsValue>());
    }

    public void addValue(String group, String name, float value, String tab) {
        tabs.get(tab).get(group).put(name, new GameStatsValue(name, value));
    }

    public GameStatsValue getValue(String group, String name, String tab) {
        return tabs.get(tab).get(group).get(name);
    }

    /**
     * Tab name → group name → value name → value.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, GameStatsValue>>> getTabs() {
        return tabs;
    }
}
