// Stand-in for Google Play Games' GamesActivityResultCodes (play-services-games).
package com.google.android.gms.games;

/**
 * Only four of the Games library's result codes.
 */
public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;
    public static final int RESULT_LICENSE_FAILED = 10003;
    public static final int RESULT_APP_MISCONFIGURED = 10004;
}
