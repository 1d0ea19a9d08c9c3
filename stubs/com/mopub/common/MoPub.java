// Stand-in for MoPub's SDK entry: initialization completes at once on the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    private static PersonalInfoManager personalInfoManager;

    public interface SdkInitializationListener {
        void onInitializationFinished();
    }

    // No ads are served here, so consent changes nothing.
    public static class PersonalInfoManager {
        public void grantConsent() {
        }

        public void revokeConsent() {
        }
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            personalInfoManager = new PersonalInfoManager();
            listener.onInitializationFinished();
        });
    }

    /** Null until the SDK has been initialized. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
