// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the application context and
// restores the access token cached by an earlier session of this app.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context context) {
        FacebookSdk.context = context.getApplicationContext();
        AccessToken.loadCurrent(FacebookSdk.context);
    }

    static Context getContext() {
        return context;
    }

    /** What the SDK would send to Facebook (app events, shares, requests) is recorded in the log. */
    public static void record(String what) {
        Log.i("FacebookSdk", what);
    }

    /** Results reach the app on the main thread, after the call that asked for them has returned. */
    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
