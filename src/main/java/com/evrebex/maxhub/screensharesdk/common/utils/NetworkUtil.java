/*
 * Static helpers that read the device's Wi-Fi IPv4 address and SSID, check whether a given access
 * point is the one currently joined, report connectivity and network class, and register receivers
 * for connectivity broadcasts. The IP helpers read the address through the SDK-wide context from
 * ScreenShare, while most other helpers take a Context argument. isConnectAp chains getLocalIp,
 * getWifiIpString and getWifiName. getWifiName tries the location-gated WifiManager route first
 * and falls back to the ConnectivityManager route.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrebex.maxhub.screensharesdk.ScreenShare;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Returns the Wi-Fi address as the packed int that WifiInfo reports, with the first octet in
     * the lowest byte, or 0 when no address is assigned.
     */
    public static int getLocalIp() {
        WifiManager wifiManager = (WifiManager) ScreenShare.getInstance().getContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) {
            return 0;
        }
        return ipAddress;
    }

    /**
     * Subscribes the receiver to connectivity-change broadcasts. The same receiver instance must
     * later be passed to unRegisterNetworkChange.
     */
    public static void registerNetworkChange(Context context, BroadcastReceiver networkReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }

    public static void unRegisterNetworkChange(Context context, BroadcastReceiver networkReceiver) {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
    }

    public static String intIpToString(int intIp) {
        int intIpA = intIp & 0xFF;
        int intIpB = (intIp >> 8) & 0xFF;
        int intIpC = (intIp >> 16) & 0xFF;
        int intIpD = (intIp >> 24) & 0xFF;
        return intIpA + "." + intIpB + "." + intIpC + "." + intIpD;
    }

    public static String getWifiIpString() {
        int intIp = getLocalIp();
        int intIpA = intIp & 0xFF;
        int intIpB = (intIp >> 8) & 0xFF;
        int intIpC = (intIp >> 16) & 0xFF;
        int intIpD = (intIp >> 24) & 0xFF;
        return intIpA + "." + intIpB + "." + intIpC + "." + intIpD;
    }

    public static boolean isConnectAp(String apIp) {
        String wifiIPString = getWifiIpString();
        int lastIndex = wifiIPString.lastIndexOf('.');
        int lastIndexAp = apIp.lastIndexOf('.');
        String wifiIp = wifiIPString.substring(0, lastIndex);
        String ApIp = apIp.substring(0, lastIndexAp);

        return wifiIp.equals(ApIp);
    }

    public static boolean isWifiEnabled(Context ctx) {
        return getWifiManager(ctx).isWifiEnabled();
    }

    /**
     * Requires both the same first three octets and an SSID equal to targetSSID. Index errors from
     * a dotless apIp are caught here and turned into false.
     */
    public static boolean isConnectAp(String apIp, String targetSSID) {
        boolean isTheAp;
        try {
            String wifiIPString = getWifiIpString();
            String wifiIp = wifiIPString.substring(0, wifiIPString.lastIndexOf('.'));
            String ApIp = apIp.substring(0, apIp.lastIndexOf('.'));
            String wifiName = getWifiName(ScreenShare.getInstance().getContext().getApplicationContext());
            isTheAp = wifiIp.equals(ApIp) && wifiName.equals(targetSSID);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            isTheAp = false;
            RLog.e(TAG, "ap获取有问题 apIp:" + apIp + "targetSSID: " + targetSSID);
        }
        return isTheAp;
    }

    /**
     * The location route is tried only when the GPS provider is on and coarse location is granted.
     * An empty result from it, or skipping it, triggers the no-location route.
     */
    public static String getWifiName(Context context) {
        String result = "";
        if (SystemUtil.isOpenLocationPermission(context)) {
            //GPS 开启了且同意了地理位置权限
            result = getWifiNameWithLocation(context);
        }

        if (TextUtils.isEmpty(result)) {
            //上面返回为空尝试方式2
            result = getWifiNameNoLocation(context);
        }

        return result;
    }

    private static String getWifiNameWithLocation(Context context) {
        String result;
        WifiManager wifiManager = getWifiManager(context);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String ssid = connectionInfo.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            // Drops the first and last characters, which are the quotes Android wraps around a
            // UTF-8 SSID.
            result = ssid.substring(1, ssid.length() - 1);
        } else {
            result = "";
        }

        return result;
    }

    private static String getWifiNameNoLocation(Context context) {
        String result = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetinfo = connManager.getActiveNetworkInfo();
        // Without an available active network the result stays "".
        if (activeNetinfo != null && activeNetinfo.isAvailable()) {
            boolean success = false;
            try {
                String extraInfo = activeNetinfo.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    // Strips the surrounding quote characters from the extra info. Any exception
                    // leaves success false, so the result is reset to "".
                    result = extraInfo.substring(1, extraInfo.length() - 1);
                    success = true;
                }
            } catch (Exception ignore) {
                // 获取失败时返回空字符串
            }
            if (!success) {
                result = "";
            }
        }

        return result;
    }

    public static WifiManager getWifiManager(Context ctx) {
        return (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isNetworkConnected(Context context) {
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetinfo = manager.getActiveNetworkInfo();
        // Reports availability only; it does not check connected state, unlike isNetworkAvailable.
        if (activeNetinfo != null) {
            return activeNetinfo.isAvailable();
        }
        return false;
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 0：没有网络 1：WIFI网络 2：2G网络 3：3G网络 4：4G网络 -1：其他移动网络
     */
    public static int getNetworkType(Context context) {
        // Non-mobile, non-Wi-Fi types such as Ethernet fall through with 0, the same code as no
        // network.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return 0;
        }
        int nType = networkInfo.getType();
        // For example, a mobile network with subtype NETWORK_TYPE_LTE returns 4, while an unlisted
        // mobile subtype returns -1.
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            int sub = networkInfo.getSubtype();
            if (sub == TelephonyManager.NETWORK_TYPE_CDMA
                    || sub == TelephonyManager.NETWORK_TYPE_GPRS
                    || sub == TelephonyManager.NETWORK_TYPE_EDGE
                    || sub == TelephonyManager.NETWORK_TYPE_IDEN) {
                netType = 2;
            } else if (sub == TelephonyManager.NETWORK_TYPE_UMTS
                    || sub == TelephonyManager.NETWORK_TYPE_HSDPA
                    || sub == TelephonyManager.NETWORK_TYPE_HSPA
                    || sub == TelephonyManager.NETWORK_TYPE_HSPAP
                    || sub == TelephonyManager.NETWORK_TYPE_HSUPA
                    || sub == TelephonyManager.NETWORK_TYPE_EHRPD
                    || sub == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || sub == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || sub == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                netType = 3;
            } else if (sub == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = 4;
            } else {
                netType = -1;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }

    /**
     * A null context or a missing ConnectivityManager yields false. Otherwise the active network
     * must be available and connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnectedOrConnecting()) {
                isNetworkAvailable = true;
            }
        }
        return isNetworkAvailable;
    }
}
