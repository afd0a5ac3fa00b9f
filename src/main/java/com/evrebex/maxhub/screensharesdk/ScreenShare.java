/*
 * Entry point for the whole process, built as a lazily created singleton. It holds the application
 * Context, the ScreenShareStatus that the mirror managers read and write, and feature managers
 * that are built on first use. init should run first, since it sets up the protocol client and
 * MirrorService calls use the stored Context. A lost connection from ConnectMonitor or a protocol
 * error from CrcpManager passes through mOnConnectListener to the app's ConnectListener.
 * disconnect tears down the managers, stops MirrorService and ends the session; destroy also drops
 * the singleton. Feature getters throw when the matching protocol module is not supported.
 */
package com.evrebex.maxhub.screensharesdk;

import android.content.Context;

import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.screensharesdk.common.codec.CodecLimit;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;
import com.evrebex.maxhub.screensharesdk.connection.SessionManager;
import com.evrebex.maxhub.screensharesdk.httpserver.HttpServerManager;
import com.evrebex.maxhub.screensharesdk.media.MediaCastManager;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService;
import com.evrebex.maxhub.screensharesdk.photo.PhotoCastManager;
import com.evrebex.maxhub.screensharesdk.remotecontrol.RemoteControlManager;

public class ScreenShare {
    private static final String TAG = "ScreenShare";

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ScreenShare sInstance;

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * ConnectManager类的管理器
     */
    private ConnectManager mConnectManager;

    /**
     * ConnectMonitor类的管理器
     */
    private ConnectMonitor mConnectMonitor;

    /**
     * ScreenMirrorManager类的管理器
     */
    private ScreenMirrorManager mScreenMirrorManager;

    /**
     * CameraMirrorManager类的管理器
     */
    private CameraMirrorManager mCameraMirrorManager;

    /**
     * MediaCastManager类的管理器
     */
    private MediaCastManager mMediaCastManager;

    /**
     * RemoteControlManager类的管理器
     */
    private RemoteControlManager mRemoteControlManager;

    /**
     * SessionAuditManager类的管理器
     */
    private SessionAuditManager mSessionAuditManager;

    /**
     * Shared status: the mirror managers move it between values such as CONNECTED, PREPARE_MIRROR
     * and SCREEN_MIRRORING, and disconnect resets it to IDLE.
     */
    private ScreenShareStatus mStatus = ScreenShareStatus.IDLE;

    /**
     * The app's callback for disconnects and errors. It is cleared after one onDisconnect, so a
     * later disconnect event is not delivered unless setConnectListener is called again.
     */
    private ConnectListener mConnectListener;

    /**
     * 是否显示通知
     */
    private boolean mIsShowNotification = true;

    /**
     * Notification点击跳转的Activity
     */
    private Class<?> mNotificationActivity;

    /**
     * 远程连接状态监听器
     */
    private ConnectMonitor.OnConnectListener mOnConnectListener = new ConnectMonitor.OnConnectListener() {
        @Override
        public void onDisconnect() {
            // The connection info is captured before disconnect tears the session down, and it is
            // then handed to the listener.
            ConnectionInfo connectionInfo = SessionManager.getInstance().getConnectionInfo();
            disconnect();
            if (mConnectListener != null) {
                mConnectListener.onDisconnect(connectionInfo);
                mConnectListener = null;
            }
        }

        @Override
        public void onError(String error, int cmdType) {
            if (mConnectListener != null) {
                mConnectListener.onError(error, cmdType);
            }
        }
    };

    /**
     * 协议层错误监听，转交给连接状态监听器
     */
    CrcpManager.OnCrcpManagerListener mCrcpManagerListener = new CrcpManager.OnCrcpManagerListener() {
        @Override
        public void onError(String type, int error) {
            // Protocol errors take the same path as monitor errors and reach
            // mConnectListener.onError with the type as the message.
            mOnConnectListener.onError(type, error);
        }

        @Override
        public void onDisconnected(String sessionId) {

        }
    };

    private ScreenShare() {
    }

    /**
     * 外部单例调用接口
     *
     * @return 单例
     */
    public static ScreenShare getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads from both creating an instance.
        if (sInstance == null) {
            synchronized (ScreenShare.class) {
                if (sInstance == null) {
                    sInstance = new ScreenShare();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化SDK，建议使用Application的Context
     * 防止对象持有的是Activity型对象，引发内存泄漏
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // The stored Context is used later by MirrorService start and stop calls, and any photo
        // cache is deleted at start.
        mContext = context;
        CodecLimit.initCodecLimit();
        ClientManager.getInstance().init(context);
        PhotoCastManager.deleteCache();
    }

    /**
     * Sets both the notification flag and the Activity opened from the notification, while
     * setNotificationEnable changes only the flag.
     */
    public void setShowNotification(boolean isShowNotification, Class<?> activity) {
        mIsShowNotification = isShowNotification;
        mNotificationActivity = activity;
    }


    public void setNotificationEnable(boolean isShowNotification) {
        this.mIsShowNotification = isShowNotification;
    }

    public boolean isShowNotification() {
        return mIsShowNotification;
    }

    /**
     * 初始化SDK，建议使用Application的Context
     * 防止对象持有的是Activity型对象，引发内存泄漏
     *
     * @param context 上下文
     */
    public void init(Context context, Class<?> activity) {
        // Runs the plain init, then records the notification Activity.
        init(context);
        mNotificationActivity = activity;
    }

    public Context getContext() {
        return mContext;
    }

    public Class<?> getNotificationActivity() {
        return mNotificationActivity;
    }

    /**
     * Order matters: disconnect runs while mContext is still set, because it passes mContext to
     * MirrorService.stopMe. Afterwards the singleton is dropped, so the next getInstance builds a
     * fresh object whose status starts at IDLE.
     */
    public void destroy() {
        disconnect();
        ClientManager.getInstance().destroy();
        mContext = null;
        mNotificationActivity = null;
        sInstance = null;
        PhotoCastManager.deleteCache();
    }

    /**
     * 通过投屏码与白板建立连接
     */
    public void connectByAirCode(String code, ServerConnectCallback callback) {
        // ConnectManager is created on first use, and each connect variant reuses it until
        // disconnect clears it.
        if (mConnectManager == null) {
            mConnectManager = new ConnectManager();
        }
        mConnectManager.connectByAirCode(code, callback);
    }

    /**
     * 向服务端IP对应的设备发起会话
     *
     * @param content 二维码内容
     */
    public void connect(String content, boolean isP2pOnly, ServerConnectCallback callback) {
        if (mConnectManager == null) {
            mConnectManager = new ConnectManager();
        }
        // Of the three connect methods, only this one also stores the callback on the manager
        // before connecting.
        mConnectManager.setCallback(callback);
        mConnectManager.connect(content, isP2pOnly, callback);
    }

    /**
     * 通过{@link ConnectionInfo}发起会话
     *
     * @param connectionInfo 按照{@link ConnectionInfo}格式手动造的连接类型
     */
    public void connect(ConnectionInfo connectionInfo, boolean isP2pOnly, ServerConnectCallback callback) {
        if (mConnectManager == null) {
            mConnectManager = new ConnectManager();
        }
        mConnectManager.connect(connectionInfo, isP2pOnly, callback);
    }

    /**
     * 设置会话断开的回调
     * 1、连接失败断开的回调
     * 2、已连接上断开的回调
     */
    public void setConnectListener(ConnectListener connectListener) {
        // Each call builds a new ConnectMonitor wired to mOnConnectListener and registers the
        // protocol listener, which disconnect later removes.
        this.mConnectListener = connectListener;
        mConnectMonitor = new ConnectMonitor();
        mConnectMonitor.setOnConnectListener(mOnConnectListener);
        CrcpManager.getInstance().addCrcpManagerListener(mCrcpManagerListener);
    }

    /**
     * 断开与服务器连接时，需要注意的事项有：
     * 1.如果正在镜像投屏，需要停止
     * 2.如果摄像头是开启的，需要将其关闭
     * 3.释放各管理器占用的资源
     */
    public synchronized void disconnect() {
        // The HTTP server is stopped only when file sharing is supported and the server is alive.
        if (ClientManager.getInstance().isSupportFileShow() && HttpServerManager.getInstance().isServerAlive()) {
            HttpServerManager.getInstance().stopServer();
        }
        CrcpManager.getInstance().removeCrcpManagerListener(mCrcpManagerListener);
        // IDLE is set before the mirror managers are destroyed, so their stopMirror keeps IDLE
        // rather than moving to CONNECTED.
        mStatus = ScreenShareStatus.IDLE;
        if (mScreenMirrorManager != null) {
            // Destroy runs before the listeners are removed, so registered listeners still receive
            // onExit from the resulting stopMirror.
            mScreenMirrorManager.destroyScreenMirror();
            mScreenMirrorManager.removeAllListener();
            mScreenMirrorManager = null;
        }
        if (mCameraMirrorManager != null) {
            mCameraMirrorManager.destroyCameraMirror();
            mCameraMirrorManager.removeAllListener();
            mCameraMirrorManager = null;
        }
        // Each manager is released by detaching its callback and dropping the reference, and its
        // getter builds a new one on the next call.
        if (mConnectManager != null) {
            mConnectManager.setCallback(null);
            mConnectManager = null;
        }
        if (mConnectMonitor != null) {
            mConnectMonitor.setOnConnectListener(null);
            mConnectMonitor = null;
        }
        if (mMediaCastManager != null) {
            mMediaCastManager.setMediaCastManagerListener(null);
            mMediaCastManager = null;
        }
        if (mPhotoCastManager != null) {
            mPhotoCastManager.setOnPhotoCastManagerListener(null);
            mPhotoCastManager = null;
            // 删除图片文件夹
            PhotoCastManager.deleteCache();
        }
        if (mRemoteControlManager != null) {
            mRemoteControlManager.setOnRemoteControlListener(null);
            mRemoteControlManager = null;
        }
        if (mSessionAuditManager != null) {
            mSessionAuditManager.setListener(null);
            mSessionAuditManager = null;
        }
        // 停止镜像服务
        MirrorService.stopMe(mContext);
        // 最后断开会话
        SessionManager.getInstance().disconnect();
    }

    /**
     * 判断二维码字符串是否合法
     *
     * @param result 二维码字符串
     * @return true：二维码字符串合法
     */
    public boolean isLegalQrcode(String result) {
        return AirCodeManager.isLegalQrcode(result);
    }

    /**
     * 获取当前应用所处的状态
     *
     * @return 当前状态值
     */
    public ScreenShareStatus getStatus() {
        return mStatus;
    }

    /**
     * Package-private, so only classes in this package, such as the mirror managers, change the
     * status.
     */
    void setStatus(ScreenShareStatus status) {
        mStatus = status;
    }

    /**
     * 获取手机屏幕投屏功能管理器
     *
     * @return 镜像管理器
     */
    public ScreenMirrorManager getScreenMirrorManager() {
        // Throws when the mirror module is not supported. Otherwise the manager is created once
        // and kept until disconnect.
        if (!ClientManager.getInstance().isSupportMirror()) {
            throw new RuntimeException("module:mirror_video_sender not found，please check dependencies{} in build.gradle  or remove this function");
        }
        if (mScreenMirrorManager == null) {
            mScreenMirrorManager = new ScreenMirrorManager();
        }
        return mScreenMirrorManager;
    }

    /**
     * 获取手机摄像头投屏功能管理器
     *
     * @return 摄像头管理器
     */
    public CameraMirrorManager getCameraMirrorManager() {
        if (!ClientManager.getInstance().isSupportMirror()) {
            throw new RuntimeException("module:mirror_video_sender not found，please check dependencies{} in build.gradle  or remove this function");
        }
        if (mCameraMirrorManager == null) {
            mCameraMirrorManager = new CameraMirrorManager();
        }
        return mCameraMirrorManager;
    }

    /**
     * 获取ConnectManager管理器
     *
     * @return 连接管理器
     */
    public ConnectManager getConnectManager() {
        if (mConnectManager == null) {
            mConnectManager = new ConnectManager();
        }
        return mConnectManager;
    }

    /**
     * 获得ConnectMonitor的管理类
     *
     * @return 连接监听器
     */
    public ConnectMonitor getConnectMonitor() {
        // Unlike setConnectListener, this builds a monitor only when none exists and does not
        // register the protocol listener.
        if (mConnectMonitor == null) {
            mConnectMonitor = new ConnectMonitor();
            mConnectMonitor.setOnConnectListener(mOnConnectListener);
        }
        return mConnectMonitor;
    }

    /**
     * 获取媒体投送管理器
     *
     * @return 媒体投送管理器
     */
    public MediaCastManager getMediaCastManager() {
        // The media and photo managers both require the file-sharing module.
        if (!ClientManager.getInstance().isSupportFileShow()) {
            throw new RuntimeException("module:filesender not found，please check dependencies{} in build.gradle  or remove this function");
        }

        if (mMediaCastManager == null) {
            mMediaCastManager = new MediaCastManager();
        }

        return mMediaCastManager;
    }

    private PhotoCastManager mPhotoCastManager;

    /**
     * 获取图片投送管理器
     *
     * @return 图片投送管理器
     */
    public PhotoCastManager getPhotoCastManager() {
        if (!ClientManager.getInstance().isSupportFileShow()) {
            throw new RuntimeException("module:filesender not found，please check dependencies{} in build.gradle  or remove this function");
        }

        if (mPhotoCastManager == null) {
            mPhotoCastManager = new PhotoCastManager();
        }

        return mPhotoCastManager;
    }

    /**
     * 获取远程控制类的管理器
     *
     * @return 远程控制类的管理器
     */
    public RemoteControlManager getRemoteControlManager() {
        if (!ClientManager.getInstance().isSupportRemoteControl()) {
            throw new RuntimeException("module:[eventnotifysender|eventnotifyreceiver|mirror_video_receiver|remote_touch_client] not found，please check dependencies{} in build.gradle  or remove this function");
        }
        if (mRemoteControlManager == null) {
            mRemoteControlManager = new RemoteControlManager();
        }
        return mRemoteControlManager;
    }

    /**
     * 获取即答即开管理器
     *
     * @return 即答即开管理器
     */
    public SessionAuditManager getSessionAuditManager() {
        // Created without any support check; support is asked later through supportSessionAudit.
        if (mSessionAuditManager == null) {
            mSessionAuditManager = new SessionAuditManager();
        }
        return mSessionAuditManager;
    }

    /**
     * 获取会话信息
     *
     * @return 会话信息
     */
    public ConnectionInfo getConnectionInfo() {
        return SessionManager.getInstance().getConnectionInfo();
    }

    /**
     * 是否支持镜像协议
     *
     * @return true 支持
     */
    public boolean isSupportMirror() {
        return ClientManager.getInstance().isSupportMirror();
    }

    /**
     * 是否支持文件传输协议
     *
     * @return true 支持
     */
    public boolean isSupportFileShow() {
        return ClientManager.getInstance().isSupportFileShow();
    }

    /**
     * 是否支持远程控制协议
     *
     * @return true 支持
     */
    public boolean isSupportRemoteControl() {
        return ClientManager.getInstance().isSupportRemoteControl();
    }

    /**
     * 是否为1.0版本
     */
    public boolean isFirstVersion() {
        return ClientManager.getInstance().isFirstVersion();
    }
}
