package com.evrebex.maxhub.screensharesdk;

import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

/**
 * Reports the end of a session that was connected, and protocol errors during it.
 */
public interface ConnectListener {
    void onError(String error, int code);

    void onDisconnect(ConnectionInfo connectionInfo);
}
