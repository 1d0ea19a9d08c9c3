package com.lormeren.appengine.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * A tagged logger over android.util.Log. Each line starts with the class name in brackets. The
 * message is a format only when arguments are given; text that does not format is logged as it is.
 */
public class Logger {
    private final String tag;
    private final String className;

    private Logger(String tag, String className) {
        this.tag = tag;
        this.className = className;
    }

    public static Logger getLogger(String tag, String className) {
        return new Logger(tag, className);
    }

    public void verbose(String fmt, Object... args) {
        Log.v(tag, message(fmt, args));
    }

    public void debug(String fmt, Object... args) {
        Log.d(tag, message(fmt, args));
    }

    public void info(String fmt, Object... args) {
        Log.i(tag, message(fmt, args));
    }

    public void warn(String fmt, Object... args) {
        Log.w(tag, message(fmt, args));
    }

    public void error(String fmt, Object... args) {
        Log.e(tag, message(fmt, args));
    }

    public void error(Throwable throwable, String fmt, Object... args) {
        Log.e(tag, message(fmt, args), throwable);
    }

    private String message(String fmt, Object... args) {
        String text = String.valueOf(fmt);
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (IllegalFormatException e) {
                // Already built text (a URL-decoded config, say) may hold a '%': keep it as it is.
            }
        }
        return className == null ? text : "[" + className + "] " + text;
    }
}
