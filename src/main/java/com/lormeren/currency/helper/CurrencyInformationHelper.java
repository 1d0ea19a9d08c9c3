/*
 * Process-wide holder for the library's debug logging, which stays off until setLogEnabled(true)
 * is called.
 */
package com.lormeren.currency.helper;

import android.content.Context;

import com.lormeren.logger.Logger;

public class CurrencyInformationHelper {
    private static CurrencyInformationHelper instance = null;
    private boolean logEnabled = false;
    private Logger logger = Logger.getLogger(getLibName());

    /**
     * Logger.create runs before the constructor, whose field initialiser fetches the logger by the
     * same name; later calls are ignored. Until this runs, instance() returns null, so callers
     * such as CurrencySyncManager need it done first.
     */
    public static void createInstance(Context ctx) {
        if (instance == null) {
            Logger.create(ctx, getLibName());
            instance = new CurrencyInformationHelper();
        }
    }

    public static CurrencyInformationHelper instance() {
        return instance;
    }

    public void log(String msg) {
        if (logEnabled) {
            logger.debugForced(msg);
        }
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public static String getLibName() {
        return "com.lormeren.currency";
    }

    public static String getLibVersion() {
        return "1.1.6";
    }
}
