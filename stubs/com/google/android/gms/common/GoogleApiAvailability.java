// Stand-in for Google Play services' GoogleApiAvailability (play-services-base): the services (these stand-ins) are present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * isGooglePlayServicesAvailable gives SUCCESS without checking anything, while the library checks
 * the installed services; getErrorDialog builds a dialog for any code, where the library can
 * return null.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.NETWORK_ERROR:
                return "NETWORK_ERROR";
            case ConnectionResult.CANCELED:
                return "CANCELED";
            case ConnectionResult.TIMEOUT:
                return "TIMEOUT";
            case ConnectionResult.INTERRUPTED:
                return "INTERRUPTED";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + getErrorString(errorCode)).create();
    }
}
