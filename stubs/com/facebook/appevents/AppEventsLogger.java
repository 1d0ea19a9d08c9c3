// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: app events are recorded.
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        FacebookSdk.record("app event: activateApp " + applicationId + " " + context.getPackageName());
    }
}
