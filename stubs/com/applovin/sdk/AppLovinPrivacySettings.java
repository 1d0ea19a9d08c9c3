// Stand-in for the AppLovin SDK's privacy settings (no ads are served here, so consent changes nothing).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
