package com.lormeren.appengine.plugins;

import android.app.Activity;

import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.Map;

/**
 * A plugin of AppEngine: set up from its part of the configuration, then handed every trigger
 * with its params, and told when the application comes to the foreground or leaves it.
 */
public interface IPlugin {
    String getIdentifier();

    String getName();

    Version getVersion();

    String getBuildNumber();

    int getInitializationPriority();

    boolean isInitializedBeforeRemoteConfig();

    void setup(AppConfiguration config);

    PluginExecutionResult act(Trigger trigger, Map<String, Object> attributes);

    void applicationDidEnterBackground(Activity activity);

    void applicationDidBecomeActive(Activity activity);

    ArrayList<Trigger> getDefaultTriggers();
}
