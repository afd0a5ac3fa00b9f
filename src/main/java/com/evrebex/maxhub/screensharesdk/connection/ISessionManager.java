/*
 * Contract for a blocking connection to a receiver, a follow-up wait for its safe-mode reply, and
 * queries of the session state.
 */
package com.evrebex.maxhub.screensharesdk.connection;

public interface ISessionManager {
    void blockToConnectToServer(ConnectionInfo info, String serverIp, int timeout) throws SessionException, InterruptedException;

    void blockToSafemodeResponse() throws SessionException, InterruptedException;

    void disconnect();

    ConnectionInfo getConnectionInfo();

    boolean isConnected();

    boolean isSafemodeWaiting();
}
