package com.evrebex.maxhub.screensharesdk;

/**
 * Outcome of one connect request.
 */
public interface ServerConnectCallback {
    /**
     * @param name the Wi-Fi name of the connection, or the receiver's device name when it has none
     */
    void onSuccess(String name);

    void onError(String error, int code);

    /**
     * The phone is switching to the receiver's hotspot with this name.
     */
    void onSyncWifi(String ssid);
}
