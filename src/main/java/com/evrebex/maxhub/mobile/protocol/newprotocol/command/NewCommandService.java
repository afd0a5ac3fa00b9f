/*
 * Implements the command channel of the new protocol on top of the CrcpManager singleton.
 * Construction registers a disconnect listener with CrcpManager. connectToServer delegates the
 * connection and mirrors its outcome into the connected flag. disconnect removes that
 * registration, clears every EventManager listener and closes the session. Registered
 * CommandHandlerListeners are told whenever CrcpManager reports a disconnect. checkPingcode
 * reports success straight to the Command.Listener with fixed arguments and no network exchange.
 * sendRequest sends nothing, and getCommandSequence always returns 0.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.command;

import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.util.ArrayList;
import java.util.List;

public class NewCommandService implements Command.Service {
    private static final String TAG = "NewCommandService";
    private String mServerIp;
    private Command.Listener mListener;
    /**
     * Set true only by a successful connect callback; it is cleared by a failed connect, by a
     * disconnect that CrcpManager reports, or by an explicit call to disconnect.
     */
    private boolean isConnected = false;
    private CrcpManager.OnCrcpManagerListener mOnCrcpManagerListener = new CrcpManager.OnCrcpManagerListener() {
        @Override
        public void onError(String type, int error) {

        }

        @Override
        public void onDisconnected(String sessionId) {
            isConnected = false;
            for (CommandHandlerListener commandHandlerListener : mCommandHandlerListeners) {
                commandHandlerListener.onDisconnectServer();
            }
        }
    };

    public NewCommandService() {
        CrcpManager.getInstance().addCrcpManagerListener(mOnCrcpManagerListener);
    }

    @Override
    public void init(Command.Listener listener) {
        mListener = listener;
    }

    @Override
    public void connectToServer(String ip, int port, final ConnectCallback callback) {
        // The IP is stored before the outcome is known, so getServerIp returns it even when the
        // connection then fails.
        mServerIp = ip;
        CrcpManager.getInstance().connectToServer(ip, port, new CrcpManager.OnCrcpConnectCallback() {
            @Override
            public void onConnectSuccess() {
                isConnected = true;
                callback.onConnectSuccess();
            }

            @Override
            public void onConnectFail(int errorCode) {
                isConnected = false;
                callback.onConnectFail(errorCode);
            }
        });
    }

    @Override
    public void disconnect() {
        CrcpManager.getInstance().removeCrcpManagerListener(mOnCrcpManagerListener);
        // This clears the listeners of every class registered with EventManager, not only those of
        // this service, so other users must register again after a disconnect.
        EventManager.getInstance().clearListener();
        CrcpManager.getInstance().closeSession();
        isConnected = false;
    }
    @Override
    public void checkPingcode(String deviceName,String deviceVersion) {
        RLog.i(TAG, "new protocol check pincode");

        if (mListener != null) {
            mListener.onConnectSuccess(0, 4);
        }
    }

    @Override
    public String getServerIp() {
        return mServerIp;
    }

    @Override
    public boolean isConnected() {
        return this.isConnected;
    }

    /**
     * Declared after the anonymous listener that reads it. This works because that listener only
     * touches the list when a disconnect arrives, which is after construction has finished.
     */
    private List<CommandHandlerListener> mCommandHandlerListeners = new ArrayList<>();

    @Override
    public void register(CommandHandlerListener listener) {
        mCommandHandlerListeners.add(listener);
    }

    @Override
    public void unregister(CommandHandlerListener listener) {
        mCommandHandlerListeners.remove(listener);
    }

    @Override
    public int getCommandSequence() {
        return 0;
    }

    @Override
    public void sendRequest(CommandRequest commandRequest) {
    }
}
