package com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy;

import com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo;

/**
 * Switching to the receiver's hotspot failed.
 */
public class SyncWifiException extends Exception {

    private final ErrorInfo mErrorInfo;

    public SyncWifiException(ErrorInfo errorInfo) {
        super(String.valueOf(errorInfo));
        mErrorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }
}
