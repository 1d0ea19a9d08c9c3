// Stand-in for Crashlytics: a non-fatal exception is written to the log (tag "Crashlytics") instead of being reported.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal exception", throwable);
    }
}
