package com.lormeren.playgames;

/**
 * A Play Games sign-in that failed with no way to resolve it, as reported to Crashlytics.
 */
public class GPGLoginErrorException extends Exception {
    public GPGLoginErrorException(String message) {
        super(message);
    }
}
