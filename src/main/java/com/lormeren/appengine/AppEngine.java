package com.lormeren.appengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.RemoteAttributes;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.FileManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application-wide plugin host. The Application starts it in its onCreate:
 * AppEngine.initialize(this), then registerPlugin(...) for each plugin (the plugins register
 * with the Application when they are made, so after initialize), then start(). Until then
 * instance() is an engine without plugins, which drops the triggers it gets.
 * The configuration is the raw resource res/raw/appengine_config.json.
 */
public class AppEngine implements Application.ActivityLifecycleCallbacks {
    private static final String CONFIG_RESOURCE = "appengine_config";
    private static AppEngine instance = new AppEngine(null);

    private final Logger logger = Logger.getLogger("AppEngine", AppEngine.class.getSimpleName());
    private final List<IPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Application application;
    private RemoteAttributes remoteAttributes = new RemoteAttributes(new AppConfiguration(new JSONObject()));
    private int startedActivities;

    private AppEngine(Application application) {
        this.application = application;
    }

    public static AppEngine instance() {
        return instance;
    }

    public static void initialize(Application application) {
        instance = new AppEngine(application);
        application.registerActivityLifecycleCallbacks(instance);
    }

    public void registerPlugin(IPlugin plugin) {
        plugins.add(plugin);
        logger.debug("Plugin %s %s (build %s) registered", plugin.getName(), plugin.getVersion(), plugin.getBuildNumber());
    }

    /**
     * Sets the plugins up from the configuration, lowest initialization priority first: those that
     * are set up before the remote attributes, then (once AppEngineEvent_RemoteAttributesAvailable
     * is posted) the others.
     */
    public void start() {
        AppConfiguration configuration = loadConfiguration();
        ApplicationInfo.initialize(configuration.getAppIdentifier());
        List<IPlugin> ordered = new ArrayList<>(plugins);
        Collections.sort(ordered, (a, b) -> Integer.compare(a.getInitializationPriority(), b.getInitializationPriority()));
        setup(ordered, configuration, true);
        remoteAttributes = new RemoteAttributes(configuration);
        EventDispatcher.getInstance().postEvent("AppEngineEvent_RemoteAttributesAvailable", this);
        setup(ordered, configuration, false);
    }

    private void setup(List<IPlugin> ordered, AppConfiguration configuration, boolean beforeRemoteConfig) {
        for (IPlugin plugin : ordered) {
            if (plugin.isInitializedBeforeRemoteConfig() == beforeRemoteConfig) {
                try {
                    plugin.setup(configuration);
                } catch (RuntimeException e) {
                    logger.error(e, "Plugin %s could not be set up", plugin.getIdentifier());
                }
            }
        }
    }

    private AppConfiguration loadConfiguration() {
        int id = application.getResources().getIdentifier(CONFIG_RESOURCE, "raw", application.getPackageName());
        String json = id != 0 ? FileManager.readRawTextFile(application, id) : null;
        try {
            return new AppConfiguration(new JSONObject(json != null ? json : ""));
        } catch (JSONException e) {
            logger.error(e, "No readable configuration in res/raw/%s.json: the plugins get none", CONFIG_RESOURCE);
            return new AppConfiguration(new JSONObject());
        }
    }

    public void executeTrigger(String name) {
        executeTrigger(name, new HashMap<String, Object>());
    }

    /**
     * Hands the trigger to every plugin, on the calling thread, with the params (an empty map when
     * there are none). A plugin that fails does not keep the trigger from the others.
     */
    public void executeTrigger(String name, Map<String, Object> params) {
        Trigger trigger = new Trigger(name);
        Map<String, Object> attributes = params != null ? params : new HashMap<String, Object>();
        logger.verbose("Trigger %s %s", name, attributes);
        for (IPlugin plugin : plugins) {
            try {
                plugin.act(trigger, attributes);
            } catch (RuntimeException e) {
                logger.error(e, "Plugin %s failed on trigger %s", plugin.getIdentifier(), name);
            }
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public RemoteAttributes getRemoteAttributes() {
        return remoteAttributes;
    }

    /**
     * The application becomes active when its first activity starts, and goes to the background
     * when its last one stops.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            for (IPlugin plugin : plugins) {
                plugin.applicationDidBecomeActive(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            for (IPlugin plugin : plugins) {
                plugin.applicationDidEnterBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
