/*
 * Holds only interfaces, with no code of their own. Service covers connecting to an ip and port
 * with a ConnectCallback, disconnecting, and a ping code check that sends this device's name and
 * version. It also registers and unregisters CommandHandlerListeners, sends CommandRequests, and
 * exposes the server ip, the connection state and a command sequence number. Listener receives
 * connect success with a platform and a maximum window count, plus connect failure, parse errors,
 * a safe-mode wait and the server dropping the connection.
 */
package com.evrebex.maxhub.mobile.protocol.base;

import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;

/**
 * Service holds the command channel to the receiver, and Listener reports the session handshake
 * on it.
 */
public class Command {

    public interface Listener {
        void onDisconnectServer();

        void onConnectSuccess(int platform, int maxWindowCount);

        void onConnectFail();

        void onParseError();

        void onSafemodeWaiting();
    }

    public interface Service {
        void init(Listener listener);

        void connectToServer(String ip, int port, ConnectCallback callback);

        void disconnect();

        void checkPingcode(String deviceName, String deviceVersion);

        String getServerIp();

        boolean isConnected();

        void register(CommandHandlerListener listener);

        void unregister(CommandHandlerListener listener);

        int getCommandSequence();

        void sendRequest(CommandRequest request);
    }
}
