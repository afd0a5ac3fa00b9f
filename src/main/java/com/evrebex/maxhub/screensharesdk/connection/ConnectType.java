package com.evrebex.maxhub.screensharesdk.connection;

/**
 * How the receiver's address was obtained.
 */
public enum ConnectType {
    PIN_CODE,
    QR_CODE
}
