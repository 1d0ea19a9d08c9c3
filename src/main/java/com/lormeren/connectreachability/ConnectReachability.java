/*
 * Answers whether the device has a connected active network, and of which kind, through one shared
 * instance built from the application context. createInstance must run before instance, which
 * throws otherwise. Both methods are synchronized on the class, so a second createInstance keeps
 * the first instance. Each query reads the active network afresh.
 */
package com.lormeren.connectreachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and through what kind of network, from the ConnectivityManager.
 */
public class ConnectReachability {
    private static ConnectReachability instance;
    private final ConnectivityManager connectivityManager;

    private ConnectReachability(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Later calls keep the first instance.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            // Only the application context is passed on, so the static field never keeps a passed
            // Activity alive.
            instance = new ConnectReachability(context.getApplicationContext());
        }
    }

    public static synchronized ConnectReachability instance() {
        if (instance == null) {
            throw new RuntimeException("ConnectReachability.createInstance was not called");
        }
        return instance;
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * -1 offline, 1 mobile network, 2 wifi, 0 any other network.
     */
    public int getConnectionType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as offline, returning -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            default:
                return 0;
        }
    }
}
