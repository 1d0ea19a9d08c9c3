package com.lormeren.appengine.configuration;

import com.lormeren.appengine.plugins.PluginConfiguration;

import java.util.TreeSet;

/**
 * Describes a plugin configuration for the log: how many attributes it has, and their names.
 */
public class PluginConfigurationDumper {
    public static String dump(PluginConfiguration configuration) {
        return configuration.getAttributes().size() + " attribute(s) " + new TreeSet<>(configuration.getAttributes().keySet());
    }
}
