package com.lormeren.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Named loggers of the maker's libraries, each logging under its name as tag.
 */
public class Logger {
    private static final Map<String, Logger> loggers = new HashMap<>();
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static void create(Context context, String name) {
        getLogger(name).debugForced("Logger created (debug build: " + isApplicationInDebugMode(context) + ")");
    }

    /**
     * The logger of that name, made on first use.
     */
    public static synchronized Logger getLogger(String name) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            logger = new Logger(name);
            loggers.put(name, logger);
        }
        return logger;
    }

    /**
     * Logs at debug level, in release builds too.
     */
    public void debugForced(String msg) {
        Log.d(name, msg);
    }

    public static boolean isApplicationInDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
