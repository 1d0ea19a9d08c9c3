/*
 * Lazily created singleton that gives the billing library its debug logging, which stays off until
 * setLogEnabled(true) is called, plus a few small lookups: the app's version name, the default
 * locale's country code, the current local time as text, and fixed library name and version
 * strings. The constructor names its logger with getLibName(), so log output carries the library's
 * package name.
 */
package com.lormeren.billing.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.lormeren.logger.Logger;

import java.util.Date;
import java.util.Locale;

public class BillingInformationHelper {
    private static BillingInformationHelper instance;
    private Logger logger;
    private boolean logEnabled = false;

    /**
     * Created on the first call and reused on every later call.
     */
    public static BillingInformationHelper instance() {
        if (instance == null) {
            instance = new BillingInformationHelper();
        }

        return instance;
    }

    private BillingInformationHelper () {
        logger = Logger.getLogger(getLibName());
    }

    /**
     * Messages are dropped while logging is disabled, and forced to debug output while it is
     * enabled.
     */
    public void log(String msg) {
        if (logEnabled) {
            logger.debugForced(msg);
        }
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Looks up this app's own package; if the name is reported unknown, the trace is printed and
     * an empty string is returned rather than null.
     */
    public String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String today() {
        return DateFormat.format("dd.MM.YY HH:mm:ss", new Date(System.currentTimeMillis())).toString();
    }

    public static String getLibName() {
        return "com.lormeren.billing";
    }

    public static String getLibVersion() {
        return "1.1.1";
    }
}
