// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base): there is no OAuth token service here, so a token request fails as it does when the service can't be reached.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new IOException("the OAuth token service can't be reached");
    }
}
