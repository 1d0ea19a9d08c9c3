// Stand-in for PubNative's HyBid SDK entry point.
package net.pubnative.lite.sdk;

import android.app.Application;

public class HyBid {
    private static boolean initialized;

    public static void initialize(String appToken, Application application) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
