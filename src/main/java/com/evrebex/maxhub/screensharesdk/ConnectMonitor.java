package com.evrebex.maxhub.screensharesdk;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.MenuMonitor;

/**
 * Watches the current session through the menu monitor service and reports its loss.
 */
public class ConnectMonitor implements MenuMonitor.Listener {

    public interface OnConnectListener {
        void onDisconnect();

        void onError(String error, int cmdType);
    }

    private volatile OnConnectListener mOnConnectListener;

    public ConnectMonitor() {
        ClientManager.getInstance().getMenuMonitorService().init(this);
    }

    public void setOnConnectListener(OnConnectListener listener) {
        mOnConnectListener = listener;
    }

    @Override
    public void onDisconnectServer() {
        OnConnectListener listener = mOnConnectListener;
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    /**
     * Remote control answers are handled by the remote control service.
     */
    @Override
    public void onRemoteControlSuccess() {
    }

    @Override
    public void onRemoteControlOccupied(String deviceName) {
    }
}
