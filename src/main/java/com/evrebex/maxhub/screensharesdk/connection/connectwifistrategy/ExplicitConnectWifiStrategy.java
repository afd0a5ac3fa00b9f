/*
 * Joins a Wi-Fi network on Android Q and later by requesting it through ConnectivityManager with a
 * WifiNetworkSpecifier built from the connection's SSID and password. connect first drops any
 * earlier request and then registers one shared NetworkCallback. When the network becomes
 * available, the whole process is bound to it and the listener hears of success. When it is
 * unavailable, the request is dropped and the listener hears of failure.
 */
package com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

/**
 * Android Q 版本动态连接导入wifi策略
 */
public class ExplicitConnectWifiStrategy implements IConnectWifiStrategy {

    private static final String TAG = "ExplicitConnectWifiStrategy";

    private Context mContext;

    private ConnectivityManager mConnectivityManager;

    private ConnectListener mListener;

    /**
     * Private so that every instance has a Context and a ConnectivityManager.
     */
    private ExplicitConnectWifiStrategy() {
    }

    public ExplicitConnectWifiStrategy(Context context) {
        this.mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void connect(ConnectionInfo info, ConnectListener listener) {
        //如果未解绑，先解绑
        unregister();
        String ssid = info.getSsid();
        mListener = listener;
        String wifiPW = info.getPassword();
        // Both values are required: if either is empty the listener fails at once and no request
        // is made.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(wifiPW)) {
            if (mListener != null) {
                mListener.onFail();
            }
            return;
        }
        // PATTERN_PREFIX matches any SSID that starts with the given one, and the password is used
        // as a WPA2 passphrase.
        WifiNetworkSpecifier
                networkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(wifiPW)
                .build();

        //wifi Network请求配置
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) //移除INTERNET能力要求
                .setNetworkSpecifier(networkSpecifier)
                .build();

        //请求连接指定wifi
        mConnectivityManager.requestNetwork(networkRequest, mNetworkCallback);
    }

    /**
     * One callback object serves every request, which is why connect unregisters it before
     * registering it again.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        //wifi连接的回调
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            //bind之后就可以直接使用 http https socket了
            mConnectivityManager.bindProcessToNetwork(network);
            if (mListener != null) {
                mListener.onSuccess();
            }

        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onUnavailable() {
            super.onUnavailable();
            // Unregisters before notifying, so a listener that starts a new connect finds the
            // callback already free.
            unregister();
            if (mListener != null) {
                mListener.onFail();
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void unregister() {
        if (mConnectivityManager != null && mNetworkCallback != null) {
            // Unregistering a callback that isn't registered throws; the catch logs it so connect
            // can call this before any request was made.
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (Exception e) {
                RLog.i(TAG, "unregisterNetworkCallback error ,error msg: " + e.getMessage() );
            }
            // Clearing the process binding sends later sockets back to the default network.
            mConnectivityManager.bindProcessToNetwork(null);
        }
    }

    @Override
    public void cancel() {

    }
}
