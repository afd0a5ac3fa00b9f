/*
 * Reports the outcome of a connection attempt: success, or failure with an error code.
 */
package com.evrebex.maxhub.mobile.protocol;

public interface ConnectCallback {
    void onConnectSuccess();

    void onConnectFail(int errorCode);
}
