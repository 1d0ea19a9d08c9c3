/*
 * Writes one info line to the AnalyticsBroker log with the manufacturer, model, Android release,
 * default locale and the app's version name.
 */
package com.lormeren.analyticsbroker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lormeren.appengine.log.Logger;

import java.util.Locale;

/**
 * Logs the device's details that the trackers' services record with each session.
 */
public class DeviceInfoLoader {

    public static void init(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is logged as "?" when the package manager can't find this app's own
            // package.
            appVersion = "?";
        }
        Logger.getLogger("AnalyticsBroker", DeviceInfoLoader.class.getSimpleName()).info("device %s %s, Android %s, %s, app %s",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Locale.getDefault(), appVersion);
    }
}
