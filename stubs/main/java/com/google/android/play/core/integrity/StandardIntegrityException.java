// Stand-in for com.google.android.play.core.integrity.StandardIntegrityException (Play Integrity API).
package com.google.android.play.core.integrity;

/**
 * This stub extends Exception, unlike the Play Integrity library, whose StandardIntegrityException
 * extends ApiException, so a catch for ApiException does not catch this one.
 */
public class StandardIntegrityException extends Exception {

    private final int errorCode;

    public StandardIntegrityException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
