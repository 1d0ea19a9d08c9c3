// Stand-in for ironSource's error type.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /**
     * ironSource's getErrorCode() is absent; only toString shows this.
     */
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
