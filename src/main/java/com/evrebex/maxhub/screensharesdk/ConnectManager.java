/*
 * Drives a screen-share connection to a device from QR content, an air-code PIN or a ready
 * ConnectionInfo, reporting the outcome through a ServerConnectCallback and the shared ScreenShare
 * status (CONNECTING, then CONNECTED or IDLE). An attempt that starts on the LAN ip, if it fails
 * while a retry is still allowed, joins the device's Wi-Fi through an IConnectWifiStrategy and
 * connects to the AP ip. An attempt that started on the AP ip instead tries the LAN ip once. The
 * shouldTryAgain flag limits each connect call to one such retry, and each new attempt cancels a
 * running SimpleRxTask first. Final failures are mapped to an ErrorInfo, with lack of 5 GHz
 * support reported ahead of the session's own error.
 */
package com.evrebex.maxhub.screensharesdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.aircode.AirParseResult;
import com.evrebex.maxhub.aircode.QrcodeContent;
import com.evrebex.maxhub.crcp.info.DeviceInfo;
import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.screensharesdk.common.config.Config;
import com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.maxhub.screensharesdk.common.task.SimpleRxTask;
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.connection.ConnectType;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;
import com.evrebex.maxhub.screensharesdk.connection.ISessionManager;
import com.evrebex.maxhub.screensharesdk.connection.SessionException;
import com.evrebex.maxhub.screensharesdk.connection.SessionManager;
import com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy.ExplicitConnectWifiStrategy;
import com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy.IConnectWifiStrategy;
import com.evrebex.maxhub.screensharesdk.connection.connectwifistrategy.ImplicitConnectWifiStrategy;

/**
 * description 连接管理,先以无线ip尝试连接,失败后同步双方wifi热点,以ap ip尝试连接
 */

public class ConnectManager {

    private static final String TAG = "ConnectManager";

    private WifiManager mWifiManager;
    /**
     * Holds the current connection task; each attempt cancels a still-running one before replacing
     * it.
     */
    private SimpleRxTask mSimpleRxTask;
    private ServerConnectCallback mCallback;
    /**
     * Created on the first Wi-Fi sync and reused by later syncs; cancelSyncWifiTask cancels it.
     */
    private IConnectWifiStrategy mIConnectWifiStrategy;

    /**
     * 控制是否重新尝试连接其它IP+PORT
     */
    private volatile boolean shouldTryAgain = true;

    /**
     * Reads the Wi-Fi manager from the ScreenShare context, so ScreenShare must already hold a
     * context when this is constructed.
     */
    public ConnectManager() {
        mWifiManager = NetworkUtil.getWifiManager(ScreenShare.getInstance().getContext());
    }

    public void setCallback(ServerConnectCallback serverConnectCallback) {
        this.mCallback = serverConnectCallback;
    }

    /**
     * description 扫码连接接口,所有输入统一转成内部可识别的格式,再进行连接
     * @param content
     * @param serverConnectCallback
     */
    public void connect(String content, boolean isP2pOnly , ServerConnectCallback serverConnectCallback) {
        // 空校验
        if (TextUtils.isEmpty(content)) {
            // Empty input is treated as a caller error and thrown, not reported through the
            // callback.
            throw new NullPointerException("qrCode can not be null or empty");
        }

        // The callback is stored before parsing because the failure paths below report through
        // mCallback.
        this.mCallback = serverConnectCallback;

        // 解析二维码内容
        QrcodeContent qrcodeContent = AirCodeManager.parseQrcodeContent(content);

        // qrcode 内容为空,判断qrcode类型
        if (qrcodeContent == null) {
            // When parsing yields nothing, content that still looks like a legal QR format is
            // treated as an unsupported protocol and gets the update tip; anything else is
            // reported as an illegal code.
            RLog.i(TAG, "qrcode 内容为空!");

            // 根据传进来的内容判断是否是合法格式
            if (AirCodeManager.isLegalQrcode(content)) {

                RLog.i(TAG, "二维码错误,不支持协议:" + ErrorInfo.ERROR_UNSUPPORT_PROTOCOL);
                showUpdateTip();
            } else {
                RLog.i(TAG, "二维码不合法! " + ErrorInfo.ERROR_ILLEGAL_QRCODE);
                showQrcodeIllegal();
            }

            return;
        }
        RLog.i(TAG, "qrcode 内容:" + qrcodeContent.toString());

        // Converts the parsed QR fields into the same ConnectionInfo that the point-to-point entry
        // point takes, so both entry points share one path.
        ConnectionInfo connectionInfo = ConnectionInfo.transformQrcodeContent(qrcodeContent);

        connect(connectionInfo, isP2pOnly, serverConnectCallback);
    }

    /**
     * description 点对点连接的接口
     * @param connectionInfo 点对点连接使用这个对象就够了
     * @param isP2pOnly 使用ap连接(ap ip为空时除外)
     * @param serverConnectCallback
     */
    public void connect(ConnectionInfo connectionInfo, boolean isP2pOnly, ServerConnectCallback serverConnectCallback) {
        // Status moves to CONNECTING before the Wi-Fi check; the failure paths below reset it to
        // IDLE through showConnectFail.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTING);
        this.mCallback = serverConnectCallback;

        // Stops before any connection attempt when Wi-Fi is off; ensureWifiEnableed has told the
        // callback.
        if (!ensureWifiEnableed()) {
            return;
        }

        // The service factory is chosen from the connection's version before any connection
        // attempt is made.
        ClientManager.getInstance().initServiceFactory(connectionInfo.getVersion());


        // 获取本机wifi名称
        String connectedWifiSsid = NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());

        RLog.d(TAG, "连接信息: " + connectionInfo);


        // == 连接 ================================

        shouldTryAgain = true;

        // 是否有合法的ip地址
        if (TextUtils.isEmpty(connectionInfo.getIp()) && TextUtils.isEmpty(connectionInfo.getApIp())) {
            // With neither a LAN ip nor an AP ip there is nothing to dial, so the attempt ends
            // here.
            showConnectFail(ErrorInfo.ERROR_LAN_IP_IS_NULL);
            return;
        }

        // 是否有合法的无线ip
        if (TextUtils.isEmpty(connectionInfo.getIp())) {
            // Without a LAN ip only the AP route remains, so the AP path is forced.
            isP2pOnly = true;
        }

        // 有强制开启热点设置
        if (isP2pOnly) {
            // ap ip尝试
            if (TextUtils.isEmpty(connectionInfo.getApIp())) {
                // Forced AP with no AP ip falls back to a single LAN attempt with retries off. For
                // example, isP2pOnly true, ip set and apIp empty ends in connectToServerOnLan, and
                // a failure there is reported directly.
                shouldTryAgain = false;
                isP2pOnly = false;
            }
        }

        // Example: an empty ip with apIp set forces this branch. If the phone is already on the
        // device's SSID it connects on the AP ip directly; otherwise it first joins that network.
        if (isP2pOnly) {
            // 当前ssid和设备的ssid相同,直接连接设备ap模式
            if (connectionInfo.getSsid().equals(connectedWifiSsid)) {
                connectToServerOnAp(connectionInfo);
            }
            // 不同,同步wifi的ssid
            else {
                syncWifiToApAndConnectOnAp(connectionInfo);
            }
        } else {
            // 建立无线连接,连接ip
            connectToServerOnLan(connectionInfo);
        }
    }

    /**
     * description 以pin码进行连接
     * @param pinCode
     * @param serverConnectCallback
     */
    public void connectByAirCode(String pinCode, ServerConnectCallback serverConnectCallback) {
        if (TextUtils.isEmpty(pinCode)) {
            throw new NullPointerException("pinCode can not be null or empty");
        }

        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTING);
        this.mCallback = serverConnectCallback;

        // 只进行一次有效连接,不做重新尝试
        shouldTryAgain = false;

        // 获取解析结果
        AirParseResult result = AirCodeManager.parsePinCode(pinCode);

        // 合法性检查
        if (isValidAirParseResult(result)) {
            RLog.i(TAG, "传屏码:" + pinCode + "/result:" + result.getIp() + ":" + result.getPort());

            ConnectionInfo info = new ConnectionInfo();
            // 获取pin码对应的ip,ap和非ap都使用这个ip,不需要额外同步wifi
            info.setIp(result.getIp());
            info.setApIp(result.getIp());
            info.setPort(result.getPort());
            info.setType(ConnectType.PIN_CODE);
            info.setVersion("new");

            // Since shouldTryAgain is already false, a failure of this single attempt goes
            // straight to the error report with no Wi-Fi sync.
            connectToServerOnLan(info);
        } else {
            RLog.e(TAG, "传屏码:" + pinCode + "/result:" + result);
            // A rejected PIN returns the status to IDLE and reports ERROR_PARSE_PIN_CODE without
            // any connection attempt.
            ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
            if (mCallback != null) {
                ErrorInfo errorInfo = ErrorInfo.ERROR_PARSE_PIN_CODE;
                mCallback.onError(errorInfo.getDescription(ScreenShare.getInstance().getContext()), errorInfo.getId());
            }
        }
    }

    /**
     * description 验证解析结果是否合法
     * @param result
     * @return
     */
    private boolean isValidAirParseResult(AirParseResult result) {
        if (result == null || TextUtils.isEmpty(result.getIp())) {
            return false;
        }

        String ip = result.getIp();
        if ("0".equals(ip) || "0.0.0.0".equals(ip)) {
            return false;
        }

        if (result.getPort() == 0) {
            return false;
        }

        return true;
    }

    /**
     * description 以通用连接进行连接
     * @param connectInfo
     */
    private void connectToServerOnLan(ConnectionInfo connectInfo) {
        RLog.d(TAG, "connectToServerOnLan info:" + connectInfo);

        // 清理之前的连接任务
        cancelConnectingTask();

        // enableSyncWifi is true, so a retryable LAN failure moves on to joining the device's
        // Wi-Fi.
        connectToServerInternal(connectInfo, connectInfo.getIp(), Config.MAX_SYNC_WIFI_TIMEOUT, true);
    }

    /**
     * description 以设备的ap连接进行连接
     * @param connectInfo
     */
    private void connectToServerOnAp(ConnectionInfo connectInfo) {
        RLog.d(TAG, "connectToServerOnAp info:" + connectInfo);

        // 清理之前的连接任务
        cancelConnectingTask();

        // enableSyncWifi is false, so a retryable AP failure falls back to one LAN attempt instead
        // of syncing Wi-Fi.
        connectToServerInternal(connectInfo, connectInfo.getApIp(), Config.MAX_SYNC_WIFI_TIMEOUT, false);
    }

    /**
     * description 同步wifi到设备通过ap进行连接
     * @param connectInfo
     */
    private void syncWifiToApAndConnectOnAp(final ConnectionInfo connectInfo) {
        RLog.i(TAG, "syncWifiToApAndConnectOnAp info:" + connectInfo);

        // The callback learns the target SSID before the strategy is picked, so it is told even if
        // setup fails below.
        onSyncWifi(connectInfo.getSsid());

        // 连接wifi的策略
        if (mIConnectWifiStrategy == null) {
            // The strategy is built only once. The explicit one is used when
            // isUseExplicitConnectWifiStrategy says so; otherwise the implicit one is used, which
            // needs the WifiManager and fails the attempt with ERROR_UNKNOWN when it is null.
            if (isUseExplicitConnectWifiStrategy()) {
                mIConnectWifiStrategy = new ExplicitConnectWifiStrategy(ScreenShare.getInstance().getContext());
            } else {
                if (mWifiManager == null) {
                    showConnectFail(ErrorInfo.ERROR_UNKNOWN);
                    return ;
                }
                mIConnectWifiStrategy = new ImplicitConnectWifiStrategy(mWifiManager);
            }
        }

        mIConnectWifiStrategy.connect(connectInfo, new IConnectWifiStrategy.ConnectListener() {
            @Override
            public void onSuccess() {
                RLog.i(TAG, "Connect wifi successful:" + NetworkUtil.getWifiIpString());

                // 失败后不再同步wifi
                connectToServerInternal(connectInfo, connectInfo.getApIp(), Config.MAX_SYNC_WIFI_TIMEOUT, false);
            }

            @Override
            public void onFail() {
                RLog.i(TAG, "Connect wifi error");
                // 通知UI连接失败
                if (!mWifiManager.is5GHzBandSupported()) {
                    // A Wi-Fi join failure ends the attempt with no further retry. Lack of 5 GHz
                    // support is reported first; otherwise ERROR_WIFI_CONFIG_CHANGED is reported.
                    showConnectFail(ErrorInfo.ERROR_WIFI_NOT_SUPPORT_5G);
                } else {
                    showConnectFail(ErrorInfo.ERROR_WIFI_CONFIG_CHANGED);
                }
            }
        });
    }

    /**
     * @return 系统应用返回false,否则在android 10及以上使用显式策略连接wifi
     */
    private boolean isUseExplicitConnectWifiStrategy() {
        PackageManager pm = ScreenShare.getInstance().getContext().getPackageManager();
        // If the package lookup fails, info stays null and the decision rests on the SDK level
        // alone (API 29 and above means explicit).
        PackageInfo info = null;
        try {
            //获取程序信息
            info = pm.getPackageInfo(ScreenShare.getInstance().getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            RLog.e(TAG, "Get packageInfo error,error msg: " + e.getMessage());
        }
        // 系统应用不使用显式策略
        if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * description 实际进行与服务端连接
     * @param connectInfo
     * @param serverIp 决定是以ap还是普通连接方式进行
     * @param timeout 连接超时
     * @param enableSyncWifi 失败时是否同步wifi到设备ap再次尝试
     */
    private void connectToServerInternal(final ConnectionInfo connectInfo, final String serverIp,
                                         final int timeout, final boolean enableSyncWifi) {
        // 清理之前的连接
        cancelConnectingTask();

        // 建立连接
        mSimpleRxTask = new SimpleRxTask<Integer, ConnectionInfo>() {

            // Returns the input ConnectionInfo unchanged, and onSuccess uses its ssid as the name
            // reported to the callback.
            @Override
            protected ConnectionInfo doInBackground() throws Exception {
                ISessionManager sessionManager = SessionManager.getInstance();

                // Blocks up to timeout against serverIp. If the server then needs a safe-mode
                // match, progress 0 is published so the UI can show the waiting state before
                // blocking again for the response.
                sessionManager.blockToConnectToServer(connectInfo, serverIp, timeout);

                // 显示安全模式匹配码
                if (sessionManager.isSafemodeWaiting()) {
                    // 返回中间结果
                    publishProgress(0);

                    // 阻塞等待
                    sessionManager.blockToSafemodeResponse();
                }

                return connectInfo;
            }

            @Override
            protected void onCancelled() {
                RLog.w("SimpleRxTask", "取消连接服务");
            }

            @Override
            protected void onSuccess(ConnectionInfo result) {
                // A null ssid here makes showConnectSuccess fall back to getDeviceName.
                RLog.i("SimpleRxTask", "服务连接成功 info : " + result);
                // 显示连接成功信息
                showConnectSuccess(result.getSsid());
            }

            @Override
            protected void onError(Throwable e) {
                // 可以再次尝试
                if (shouldTryAgain) {
                    RLog.w("SimpleRxTask", "连接异常!");
                    // 同步wifi到设备ap再次尝试
                    if (enableSyncWifi) {
                        syncWifiToApAndConnectOnAp(connectInfo);
                    } else {
                        // 再次尝试一次普通连接
                        connectToServerOnLan(connectInfo);
                    }
                    // Cleared after starting the retry, so a later failure of that retry is
                    // reported rather than retried again.
                    shouldTryAgain = false;
                } else {
                    RLog.e("SimpleRxTask", "连接异常!", e);

                    // 显示连接失败
                    if (!mWifiManager.is5GHzBandSupported()) {
                        // Error precedence: no 5 GHz support first, then the SessionException's
                        // own ErrorInfo, then ERROR_UNKNOWN for any other exception.
                        showConnectFail(ErrorInfo.ERROR_WIFI_NOT_SUPPORT_5G);
                    } else if (e instanceof SessionException) {
                        showConnectFail(((SessionException) e).getErrorInfo());
                    } else {
                        showConnectFail(ErrorInfo.ERROR_UNKNOWN);
                    }
                }
            }

            @Override
            protected void onProgress(Integer progress) {
                // Progress is published only with 0, for safe-mode waiting, so any progress value
                // shows the waiting state.
                showSafemodeWaiting();
            }
        };
        mSimpleRxTask.start();
    }

    /**
     * description 取消之前的连接会话
     */
    public void cancelConnectingSession() {
        // Stops both the server connection task and any Wi-Fi join that is in progress.
        cancelConnectingTask();
        cancelSyncWifiTask();
    }

    private void cancelConnectingTask() {
        // Only a task that is running and not already cancelled is cancelled and dropped; a
        // finished task stays referenced until the next attempt replaces it.
        if (mSimpleRxTask != null && !mSimpleRxTask.isCancelled()
                && mSimpleRxTask.isRunning()) {
            RLog.i(TAG, "取消之前的连接");
            mSimpleRxTask.cancel();
            mSimpleRxTask = null;
        }
    }

    private void cancelSyncWifiTask() {
        if (mIConnectWifiStrategy != null) {
            mIConnectWifiStrategy.cancel();
        }
    }

    /**
     * description 显示连接成功界面
     */
    public void showConnectSuccess(String ssid) {
        // Sets CONNECTED even when no callback is registered; the reported name defaults to
        // getDeviceName when ssid is null.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
        if (mCallback != null) {
            if (ssid == null) {
                ssid = getDeviceName();
            }
            mCallback.onSuccess(ssid);
        }
    }

    /**
     * description 显示连接失败
     */
    public void showConnectFail(ErrorInfo errorInfo) {
        // Resolves the ErrorInfo description against the ScreenShare context and passes it on with
        // the error code.
        showConnectFail(errorInfo.getDescription(ScreenShare.getInstance().getContext()), errorInfo.getErrorCode());
    }

    public void showConnectFail(String errorMessage, int errorCode) {
        // The status is reset to IDLE even when no callback is registered.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
        if (mCallback != null) {
            mCallback.onError(errorMessage, errorCode);
        }
    }

    /**
     * description 显示连接等待
     */
    public void showSafemodeWaiting() {
        // Safe-mode waiting is delivered through onError with ERROR_SAFEMODE_RESPONSE_TIMEOUT and
        // status IDLE, while the background task goes on blocking for the safe-mode response.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
        if (mCallback != null) {
            ErrorInfo errorInfo = ErrorInfo.ERROR_SAFEMODE_RESPONSE_TIMEOUT;
            mCallback.onError(errorInfo.getDescription(ScreenShare.getInstance().getContext()), errorInfo.getId());
        }
    }

    /**
     * description 显示二维码解析失败
     */
    public void showQrcodeParseFail() {
        ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
        if (mCallback != null) {
            ErrorInfo errorInfo = ErrorInfo.ERROR_PARSE_QRCODE;
            mCallback.onError(errorInfo.getDescription(ScreenShare.getInstance().getContext()), errorInfo.getId());
        }
    }

    /**
     * description 显示二维码非法
     */
    public void showQrcodeIllegal() {
        ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
        if (mCallback != null) {
            ErrorInfo errorInfo = ErrorInfo.ERROR_ILLEGAL_QRCODE;
            mCallback.onError(errorInfo.getDescription(ScreenShare.getInstance().getContext()), errorInfo.getId());
        }
    }

    /**
     * description 显示无效的协议(不支持的协议)
     */
    public void showUpdateTip() {
        // Used when the QR content is in a legal format but did not parse into known content.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
        if (mCallback != null) {
            ErrorInfo errorInfo = ErrorInfo.ERROR_UNSUPPORT_PROTOCOL;
            mCallback.onError(errorInfo.getDescription(ScreenShare.getInstance().getContext()), errorInfo.getId());
        }
    }

    /**
     * description 同步wifi回调
     */
    public void onSyncWifi(String ssid) {
        // Forwards the target SSID so the callback learns which network is being joined.
        if (mCallback != null) {
            mCallback.onSyncWifi(ssid);
        }
    }

    /**
     * @return 保证wifi已打开
     */
    public boolean ensureWifiEnableed() {
        // 保证wifi已经打开
        if(!NetworkUtil.isWifiEnabled(ScreenShare.getInstance().getContext())) {
            // Reports ERROR_WIFI_NOT_ENABLEED and sets status IDLE through showConnectFail before
            // returning false.
            showConnectFail(ErrorInfo.ERROR_WIFI_NOT_ENABLEED);
            return false;
        } else {
            return true;
        }
    }

    public String getDeviceName() {
        // Looks up the device info for the current CRCP session id; a missing record or an empty
        // name falls back to the phone's current Wi-Fi name.
        DeviceInfo deviceInfo = CrcpManager.getInstance().getDeviceInfoOffer().getDeviceInfo(CrcpManager.getInstance().getSessionId());
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            return NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());
        } else {
            return deviceInfo.getDeviceName();
        }
    }

    /**
     * description 检测是否为第一版传屏码
     * @param version
     * @return true:老码 false:新码
     */
    public boolean isFirstAirCodeVersion(String version) {
        // Delegates the version check straight to AirCodeManager.
        return AirCodeManager.isFirstVersion(version);
    }

    /**
     * description 检测pin码是否合法
     * @param pinCode
     * @return true:合法 false:不合法
     */
    public boolean checkPin(String pinCode) {
        // Delegates PIN validation straight to AirCodeManager without parsing or connecting.
        return AirCodeManager.checkPin(pinCode);
    }
}
