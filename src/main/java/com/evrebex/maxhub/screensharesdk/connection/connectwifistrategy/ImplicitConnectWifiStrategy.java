/*
 * Joins a Wi-Fi network on versions below Android Q by running a SyncWifiTask with the connection
 * info and WifiManager and turning its outcome into listener calls. Each connect replaces the
 * stored task, so cancel reaches only the latest one.
 */
package com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy;

import android.net.wifi.WifiManager;

import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

/**
 * Android Q 以下 动态连接导入wifi策略
 */
public class ImplicitConnectWifiStrategy implements IConnectWifiStrategy {

    private static final String TAG = "ImplicitConnectWifiStrategy";

    private SyncWifiTask mSyncWifiTask;

    private WifiManager mWifiManager;

    private ConnectListener mListener;

    private ImplicitConnectWifiStrategy() {
    }

    public ImplicitConnectWifiStrategy(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    @Override
    public void connect(ConnectionInfo info, ConnectListener listener) {
        mListener = listener;
        // Success logs the new Wi-Fi IP and reports success, an error reports failure, and
        // cancellation only logs, so the listener hears nothing.
        mSyncWifiTask = new SyncWifiTask(info, mWifiManager) {
            @Override
            protected void onSuccess(Boolean result) {
                RLog.i(TAG, "Connect wifi successful:" + NetworkUtil.getWifiIpString());
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }

            @Override
            protected void onCancelled() {
                RLog.i(TAG, "cancel connect wifi");
            }

            @Override
            protected void onError(Throwable e) {
                if (mListener != null) {
                    mListener.onFail();
                }
            }
        };
        mSyncWifiTask.start();
    }

    @Override
    public void cancel() {
        // Cancels only a task that exists, is running and isn't already cancelled; otherwise
        // nothing happens.
        if (mSyncWifiTask != null && !mSyncWifiTask.isCancelled() && mSyncWifiTask.isRunning()) {
            mSyncWifiTask.cancel();
        }
    }
}
