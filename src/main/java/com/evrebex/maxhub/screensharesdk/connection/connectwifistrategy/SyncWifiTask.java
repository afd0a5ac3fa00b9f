/*
 * Joins the device to the Wi-Fi network named in a ConnectionInfo, running as a background task.
 * doInBackground makes two passes, and each pass calls syncWifi only on releases below Android Q.
 * It throws SyncWifiException when the last pass failed and the task was not cancelled. syncWifi
 * waits for the radio to finish enabling, then enables a saved or newly added configuration for
 * the SSID. It then polls until the supplicant has completed, the SSID matches and a usable IP is
 * held. Helpers build WEP, WPA or open configurations and read a network's cipher type from scan
 * results.
 */
package com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.maxhub.screensharesdk.common.task.SimpleRxTask;
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

import java.util.List;

/**
 * A SimpleRxTask whose Boolean result is true once the target network is joined; cancellation is
 * checked inside each wait loop, so waits end early when the task is cancelled.
 */
public class SyncWifiTask extends SimpleRxTask<Integer, Boolean> {
    private static final String TAG = "SyncWifiTask";
    /**
     * The enabling wait allows up to 50 checks 1000 ms apart, about 50 s; the connected wait
     * allows 30 checks 500 ms apart, about 15 s.
     */
    private static final int WAIT_WIFI_ENABLING_RETRY_TIMES = 50;
    private static final int WAIT_WIFI_ENABLING_INTERVAL_TIME = 1000;
    private static final int WAIT_WIFI_CONNECTED_RETRY_TIMES = 30;
    private static final int WAIT_WIFI_CONNECTED_INTERVAL_TIME = 500;
    private ConnectionInfo mConnectionInfo;
    /**
     * Outcome of the latest syncWifi pass; it is reset at the start of each run and returned as
     * the task result.
     */
    private boolean mConnectWifiSuccess;
    /**
     * Wi-Fi IP held when the task was constructed, the baseline that isIpChanged compares against.
     */
    private String mLastIp;
    private WifiManager wifiManager;

    public SyncWifiTask(ConnectionInfo connectionInfo, WifiManager wifiManager) {
        mConnectionInfo = connectionInfo;
        this.wifiManager = wifiManager;
        mLastIp = NetworkUtil.getWifiIpString();
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        long startTime = System.currentTimeMillis();
        mConnectWifiSuccess = false;
        // Both passes run whatever the first result, and the flag keeps only the last pass's
        // value; on Android Q (API 29) and above syncWifi is not called, so the flag stays false.
        int leftRetryTimes = 2;

        while (leftRetryTimes-- > 0 && !isCancelled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                mConnectWifiSuccess = syncWifi();
            }

            Thread.sleep(100);
        }

        Log.i(TAG, "sync wifi use time:" + (System.currentTimeMillis() - startTime));
        // Cancellation suppresses the exception, so a cancelled run returns false instead.
        if (!mConnectWifiSuccess && !isCancelled()) {
            throw new SyncWifiException(ErrorInfo.ERROR_WIFI_CONNECT_FAIL);
        }

        RLog.d(TAG, "当前wifi:" + wifiManager.getConnectionInfo().getSSID() + "  要连接的wifi:"+ mConnectionInfo.getSsid());

        return mConnectWifiSuccess;
    }

    @Override
    protected void onCancelled() {
        RLog.w(TAG, "onCancelled in sync wifi task ");
    }

    private boolean syncWifi() {
        String targetSsid = mConnectionInfo.getSsid();
        String targetPassword = mConnectionInfo.getPassword();
        String targetHostIp = mConnectionInfo.getApIp();
        WifiCipherType wifiCipherType = WifiCipherType.WIFICIPHER_WPA;
        // An existing matching connection is kept as is and counts as success.
        if (isConnectedToWifi(targetSsid, targetHostIp)) {
            return true;
        }
        //wifi开关
        int leftRetryTimes = WAIT_WIFI_ENABLING_RETRY_TIMES;
        // Polls only while the state is ENABLING; a disabled radio falls straight through to the
        // isWifiEnabled check and returns false.
        while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            if (leftRetryTimes-- <= 0 || isCancelled()) {
                break;
            }

            try {
                Thread.sleep(WAIT_WIFI_ENABLING_INTERVAL_TIME);
            } catch (InterruptedException e) {
                RLog.e(TAG, e.getLocalizedMessage(), e);
            }
        }

        if (isCancelled() || !wifiManager.isWifiEnabled()) {
            return false;
        }

        WifiConfiguration wifiConfiguration;
        // Saved configurations are matched on the quoted SSID form, so MyAp is compared as "MyAp".
        WifiConfiguration config = getConfiguredWifi(targetSsid);
        boolean result;
        if (config != null) {
            result = wifiManager.enableNetwork(config.networkId, true);
            wifiConfiguration = config;
        } else {
            // With no saved entry, a WPA configuration is built from the password and added, and
            // addNetwork's id feeds enableNetwork; passing true asks the framework to disable the
            // other networks while connecting.
            WifiConfiguration wifiConfig = createWifiInfo(targetSsid, targetPassword, wifiCipherType);
            RLog.d(TAG, "wifiConfig : " + wifiConfig.toString());
            int netID = wifiManager.addNetwork(wifiConfig);
            result = wifiManager.enableNetwork(netID, true);
            wifiConfiguration = wifiConfig;
        }

        RLog.i(TAG, "enable configuredWifi success:  " + result);
        if (result) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // On failure, the configuration's network id is removed from the saved list and the pass
        // returns false.
        if (!result) {
            wifiManager.removeNetwork(wifiConfiguration.networkId);
            return false;
        }

        leftRetryTimes = WAIT_WIFI_CONNECTED_RETRY_TIMES;
        // Polls until connected, cancelled or out of its 30 attempts; an interrupted sleep is
        // printed and polling continues.
        while (leftRetryTimes-- > 0 && !isConnectedToWifi(targetSsid, targetHostIp) && !isCancelled()) {
            try {
                Thread.sleep(WAIT_WIFI_CONNECTED_INTERVAL_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        RLog.i(
            TAG,
            "isConnectedToWifi  ssid:" + targetSsid + " ip:" + targetHostIp + " success:" + isConnectedToWifi(targetSsid, targetHostIp)
        );
        // The state is read again rather than taken from the loop, so a timeout or a cancel
        // reports whatever the connection is at this moment.
        return isConnectedToWifi(targetSsid, targetHostIp);
    }

    /**
     * Removes the currently connected network id, saves, and adds a WPA-PSK entry, then
     * disconnects, enables the new entry and reconnects; SSID and passphrase are wrapped in double
     * quotes, the framework's form for ASCII values.
     */
    public void connectToWiFi(String ssid, String password, WifiManager wifiMgr) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = String.format("\"%s\"", ssid);
        wifiConfig.preSharedKey = String.format("\"%s\"", password);
        wifiMgr.removeNetwork(wifiMgr.getConnectionInfo().getNetworkId());
        wifiMgr.saveConfiguration();
        int networkId = wifiMgr.addNetwork(wifiConfig);
        wifiMgr.disconnect();
        wifiMgr.enableNetwork(networkId, true);
        wifiMgr.reconnect();
    }

    /**
     * Connected means the supplicant reports COMPLETED, the current SSID equals the target and the
     * Wi-Fi IP is neither empty nor 0.0.0.0.
     */
    private boolean isConnectedToWifi(String ssid, String targetHostIp) {
        return isConncetedToSSID(ssid) && isCurrentIpValid();
    }

    /**
     * True when the link speed is positive and NetworkUtil.isConnectAp accepts the host IP; both
     * readings are logged first.
     */
    @Deprecated
    public boolean isApWorking(String targetHostIp) {
        RLog.i(TAG, "speed:" + wifiManager.getConnectionInfo().getLinkSpeed());
        RLog.i(TAG, "ip:" + NetworkUtil.getWifiIpString());
        return wifiManager.getConnectionInfo().getLinkSpeed() > 0 && NetworkUtil.isConnectAp(targetHostIp);
    }

    /**
     * All five allowed-bitsets are cleared so that only the chosen cipher's bits are set. A hex
     * WEP key goes in unquoted and any other key quoted. WPA allows TKIP and CCMP as both group
     * and pairwise ciphers and marks the SSID hidden so it is probed for. INVALID sets only the
     * SSID.
     */
    private WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType wifiCipherType) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = "\"" + ssid + "\"";
        if (wifiCipherType == WifiCipherType.WIFICIPHER_NOPASS) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        if (wifiCipherType == WifiCipherType.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(password)) {
                if (isHexWepKey(password)) {
                    wifiConfig.wepKeys[0] = password;
                } else {
                    wifiConfig.wepKeys[0] = "\"" + password + "\"";
                }
            }

            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }

        if (wifiCipherType == WifiCipherType.WIFICIPHER_WPA) {
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }

        return wifiConfig;
    }

    /**
     * Returns the first saved configuration with the matching quoted SSID, or null when none
     * matches or getConfiguredNetworks returns null.
     */
    private WifiConfiguration getConfiguredWifi(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                if (!TextUtils.isEmpty(config.SSID) && config.SSID.equals("\"" + ssid + "\"")) {
                    return config;
                }
            }
        } else {
            RLog.i(TAG, "configurations is null");
        }

        return null;
    }

    private boolean isIpChanged() {
        String currentIp = NetworkUtil.getWifiIpString();
        return !currentIp.equals("0.0.0.0") && !TextUtils.isEmpty(currentIp) && !mLastIp.equals(currentIp);
    }

    /**
     * Needs both the connectivity layer's Wi-Fi NetworkInfo to report connected and the SSID match
     * from isConncetedToSSID.
     */
    private boolean isConnectedWifi(Context context, String targetSsid) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected() && isConncetedToSSID(targetSsid);
    }

    /**
     * The SSID comes from NetworkUtil.getWifiName using the ScreenShare singleton's context, so
     * that context must already be set; the target is compared exactly as given.
     */
    public boolean isConncetedToSSID(String targetSsid) {
        return wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED
                && NetworkUtil.getWifiName(ScreenShare.getInstance().getContext()).equals(targetSsid);
    }

    private boolean isCurrentIpValid() {
        String ip = NetworkUtil.getWifiIpString();
        return !TextUtils.isEmpty(ip) && !ip.equals("0.0.0.0");
    }

    /**
     * A key counts as hex only at length 10, 26 or 58 with every character hex; createWifiInfo
     * quotes all other keys as passphrases.
     */
    private static boolean isHexWepKey(String wepKey) {
        int len = wepKey.length();
        return (len == 10 || len == 26 || len == 58) && isHex(wepKey);
    }

    /**
     * Scans from the end; any character outside 0-9, A-F and a-f returns false, and an empty
     * string returns true.
     */
    private static boolean isHex(String key) {
        for (int i = key.length() - 1; i >= 0; --i) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                if (c < 'A' || c > 'F') {
                    if (c < 'a' || c > 'f') {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Uses the first scan result whose SSID equals the target and whose capabilities are
     * non-empty. Containing WPA or wpa gives WPA, checked before WEP or wep, and neither gives
     * NOPASS; [WPA2-PSK-CCMP][ESS], for example, gives WPA. With no usable entry the result is
     * INVALID.
     */
    public static WifiCipherType getCipherType(Context ctx, String ssid) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> list = wifiManager.getScanResults();

        for (ScanResult scResult : list) {
            if (TextUtils.isEmpty(scResult.SSID) || !scResult.SSID.equals(ssid)) {
                continue;
            }

            String cap = scResult.capabilities;
            if (!TextUtils.isEmpty(cap)) {
                if (!cap.contains("WPA") && !cap.contains("wpa")) {
                    if (!cap.contains("WEP") && !cap.contains("wep")) {
                        RLog.i(TAG, "no");
                        return WifiCipherType.WIFICIPHER_NOPASS;
                    } else {
                        RLog.i(TAG, "wep");
                        return WifiCipherType.WIFICIPHER_WEP;
                    }
                } else {
                    RLog.i(TAG, "wpa");
                    return WifiCipherType.WIFICIPHER_WPA;
                }
            }
        }

        return WifiCipherType.WIFICIPHER_INVALID;
    }

    /**
     * INVALID marks an SSID with no usable scan entry; createWifiInfo sets no key management or
     * key for it.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }
}
