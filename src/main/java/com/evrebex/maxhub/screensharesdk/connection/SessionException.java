package com.evrebex.maxhub.screensharesdk.connection;

import com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo;

/**
 * A failed session attempt, with its reason.
 */
public class SessionException extends Exception {

    private final ErrorInfo mErrorInfo;

    public SessionException(ErrorInfo errorInfo) {
        super(String.valueOf(errorInfo));
        mErrorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }
}
