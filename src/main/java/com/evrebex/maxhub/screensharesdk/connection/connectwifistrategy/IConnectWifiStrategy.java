/*
 * Joins the Wi-Fi network named in a ConnectionInfo and reports the outcome through
 * ConnectListener as success or failure.
 */
package com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy;

import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

/**
 * 连接wifi策略
 */
public interface IConnectWifiStrategy {

    void connect(ConnectionInfo info, ConnectListener listener);

    void cancel();

    interface ConnectListener {
        /**
         * 连接成功
         */
        void onSuccess();

        /**
         * 连接失败
         */
        void onFail();
    }
}
