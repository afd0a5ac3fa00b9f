/*
 * Drives the mirroring life cycle between the phone and the remote server, and concrete subclasses
 * supply isMirroring. startMirror either asks the session-audit service for share permission and
 * starts only after onRequestAllowed arrives, or starts at once; doStartMirror sets the shared
 * ScreenShare status to PREPARE_MIRROR and sends the start command. The protocol mirror service
 * then reports back through Mirror.Listener. onMirrorSuccess(port) sets SCREEN_MIRRORING, opens
 * the data connection in a background task and notifies listeners. Failure and out-of-range set
 * CONNECTED, and server exit does the same unless the status is IDLE. init must run first so these
 * callbacks reach this object, and every outcome is sent to each registered Listener.
 */
package com.evrebex.maxhub.screensharesdk;

import android.text.TextUtils;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.task.SimpleRxTask;
import com.evrebex.maxhub.screensharesdk.common.utils.ListenerHandler;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorHelper;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService;

import java.util.List;

/**
 * 镜像逻辑
 */
public abstract class MirrorManager implements Mirror.Listener {
    private static final String TAG = "MirrorManager";

    /**
     * Holds the registered Listener objects, and each callback below loops over getListener() to
     * deliver its event.
     */
    private ListenerHandler<Listener> mListenerHandler = new ListenerHandler<>();

    /**
     * Background task that opens the data connection after onMirrorSuccess(port). It is kept so
     * that stopMirror or a later connect can cancel it, and it is null when no task is held.
     */
    private SimpleRxTask mConnectMirrorRxTask;

    /**
     * session audit 即答即开模块状态监听
     */
    private SessionAudit.Listener mSessionAuditListener = new SessionAudit.Listener() {

        @Override
        public void onRequestAllowed() {
            // 白板应答申请成功，可以发起投屏
            RLog.i(TAG, "apply to share is allowed");
            // 发送镜像请求给白板
            doStartMirror();
        }

        @Override
        public void onRequestDenied() {
            // 白板应答申请失败
            RLog.i(TAG, "apply to share is rejected");
            for (Listener listener : getListener()) {
                listener.onRequestDenied();
            }
        }

        @Override
        public void onLocked(boolean isMySelf) {
            // 即答即开已锁定
            RLog.i(TAG, "session audit onLocked :" + isMySelf);
            // Only a lock held by another client matters here. Turning the switch off through
            // setSessionAuditStatus also calls unlock on the service, and listeners then receive
            // onSessionAuditError.
            if (!isMySelf) {
                // 如果是别人占据即答即开，表示自己不该有即答即开权限了
                ScreenShare.getInstance().getSessionAuditManager().setSessionAuditStatus(false);
                for (Listener listener : getListener()) {
                    listener.onSessionAuditError();
                }
            }
        }

        @Override
        public void onUnlocked(boolean isMySelf) {
            // An unlock is only logged and changes no state.
            RLog.i(TAG, "session audit onUnlocked :" + isMySelf);
        }
    };

    /**
     * 需要先调用初始化
     */
    public void init() {
        // Registers this manager as the mirror service's Mirror.Listener; without this call none
        // of the onMirror callbacks below reach this class.
        ClientManager.getInstance().getMirrorService().init(this);
    }

    /**
     * 是否正在准备镜像
     *
     * @return 镜像状态
     */
    public boolean isPrepareMirror() {
        // True from doStartMirror until a success callback, a failure or a stop moves the status
        // on.
        return ScreenShare.getInstance().getStatus() == ScreenShareStatus.PREPARE_MIRROR;
    }


    /**
     * 添加监听器
     *
     * @param listener 回调
     */
    public void addListener(Listener listener) {
        mListenerHandler.addListener(listener);
    }

    /**
     * 删除监听器
     *
     * @param listener 回调
     */
    public void removeListener(Listener listener) {
        mListenerHandler.removeListener(listener);
    }

    /**
     * 删除所有监听器
     */
    public void removeAllListener() {
        mListenerHandler.removeAllListeners();
    }

    /**
     * 开始镜像
     */
    public void startMirror() {
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        // When the server supports session audit, the start is deferred: the listener is installed
        // first, so the reply to applyForShare reaches onRequestAllowed, which calls
        // doStartMirror, or onRequestDenied.
        if (sessionAuditManager.supportSessionAudit()) {
            sessionAuditManager.setListener(mSessionAuditListener);
            // 申请获取共享权
            sessionAuditManager.applyForShare();
        } else {
            doStartMirror();
        }
    }

    private void doStartMirror() {
        // The status changes before the command is sent, so isPrepareMirror is already true when
        // the server's reply arrives.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.PREPARE_MIRROR);
        // 发送命令告知对面
        ClientManager.getInstance().getMirrorService().sendStartMirrorCommand();
    }

    public void keepAspectRatio(boolean keepAspectRatio) {
        // Passes the flag straight to the protocol mirror service, and no local state changes.
        ClientManager.getInstance().getMirrorService().keepAspectRatio(keepAspectRatio);
    }

    /**
     * 退出镜像，释放相关资源
     */
    public void stopMirror() {
        // A data connection still being made ends with the mirror.
        cancelConnectMirrorTask();
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        // Unlock is sent only while the audit switch is on, and its result is only logged.
        if (sessionAuditManager.isSessionAuditOn()) {
            // 向白板发送Unlock信号
            boolean result = sessionAuditManager.unlock();
            RLog.i(TAG, "session audit do unlock " + result);
        }
        // Worked case: ScreenShare.disconnect sets IDLE first and then ends up here through
        // destroyMirror, so IDLE is kept. Any other status, such as SCREEN_MIRRORING, falls back
        // to CONNECTED.
        if (ScreenShare.getInstance().getStatus() != ScreenShareStatus.IDLE) {
            ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
        }
        // Listeners receive onExit before the stop command goes to the server.
        for (Listener listener : getListener()) {
            listener.onExit();
        }

        ClientManager.getInstance().getMirrorService().sendStopMirrorCommand();
    }

    /**
     * 断开连接时释放所有资源
     */
    public void destroyMirror() {
        RLog.d(TAG, "destroyMirror");
        // Only stopMirror runs here; a subclass that overrides stopMirror has its own release run
        // through this call as well.
        stopMirror();
    }

    /**
     * 获得当前分辨率
     *
     * @return 当前分辨率
     */
    public Resolution getRecorderRes() {
        return MirrorHelper.getInstance().getRecorderRes();
    }

    /**
     * 连接镜像服务器
     *
     * @param port 端口
     */
    private void connectProjectionServer(final int port) {
        // Any earlier task still held is cancelled before the field is replaced, so a new port
        // does not leave an older attempt running.
        cancelConnectMirrorTask();
        mConnectMirrorRxTask = new SimpleRxTask<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                String ip = ClientManager.getInstance().getCommandService().getServerIp();
                // With no server IP the task ends without connecting, and listeners are not told
                // of any failure.
                if (TextUtils.isEmpty(ip)) {
                    return null;
                }
                ClientManager.getInstance().getMirrorDataSender().connectToServer(ip, port, new MirrorDataSender.Listener() {
                    @Override
                    public void onConnectSuccess() {
                        // 向服务器通知当前屏幕尺寸
                        int width = SystemUtil.getRecentScreenWidth();
                        int height = SystemUtil.getRecentScreenHeight();
                        ClientManager.getInstance().getMirrorService().sendOrientationChangeCommand(width, height);
                        // MirrorService is started only once the data connection is up and the
                        // current screen size has been sent.
                        MirrorService.startMe(ScreenShare.getInstance().getContext());
                    }

                    @Override
                    public void onConnectError() {
                        // The listeners, told of success already, learn that the mirror failed.
                        onMirrorFail();
                    }

                    @Override
                    public void onClearBuffer() {
                        // A buffer-clear request from the data sender is passed on to
                        // MirrorHelper's codec.
                        MirrorHelper.getInstance().clearMediacodecBuffer();
                    }
                });
                return null;
            }
        };
        mConnectMirrorRxTask.start();
    }

    /**
     * 取消连接服务器的任务
     */
    private void cancelConnectMirrorTask() {
        // Only a live task is cancelled and released; a task that is already cancelled stays in
        // the field until it is replaced.
        if (mConnectMirrorRxTask != null && !mConnectMirrorRxTask.isCancelled()) {
            mConnectMirrorRxTask.cancel();
            mConnectMirrorRxTask = null;
        }
    }

    /**
     * 镜像成功，连接镜像服务器
     *
     * @param port 端口
     */
    @Override
    public void onMirrorSuccess(int port) {
        // Status and listeners are updated right away. They do not wait for the data connection,
        // which runs in the background and reports its failure as a mirror failure.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.SCREEN_MIRRORING);
        // Order: status first, then the background connect, then onSuccess. A later onConnectError
        // reaches onMirrorFail, which resets the status to CONNECTED and sends onError.
        connectProjectionServer(port);
        onSuccessNotify();
    }

    private void onSuccessNotify() {
        for (Listener listener : getListener()) {
            listener.onSuccess();
        }
    }

    /**
     * 镜像成功回调
     */
    @Override
    public void onMirrorSuccess() {
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        // This variant locks the session audit when the switch is on, logs the result and then
        // notifies listeners. It leaves the status alone, which ScreenMirrorManager sets before
        // calling here.
        if (sessionAuditManager.isSessionAuditOn()) {
            // 向白板发送Lock信号
            RLog.i(TAG, "session audit do lock " + sessionAuditManager.lock());
        }
        onSuccessNotify();
    }

    /**
     * 镜像失败回调
     */
    @Override
    public void onMirrorFail() {
        // The status becomes CONNECTED before listeners receive onError.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
        for (Listener listener : getListener()) {
            listener.onError();
        }
    }

    /**
     * 屏幕旋转超过范围时回调
     */
    @Override
    public void onOutOfRange() {
        // Like a failure, an out-of-range rotation ends mirroring by setting CONNECTED before
        // listeners are told.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
        for (Listener listener : getListener()) {
            listener.onOutOfRange();
        }
    }

    /**
     * 服务器退出镜像时回调
     */
    @Override
    public void onMirrorExitByServer() {
        // The same IDLE rule as stopMirror applies, so a server exit during disconnect does not
        // move the status back to CONNECTED.
        if (ScreenShare.getInstance().getStatus() != ScreenShareStatus.IDLE) {
            ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
        }
        for (Listener listener : getListener()) {
            listener.onMirrorExitByServer();
        }
    }

    /**
     * 接收socket错误信息
     *
     * @param error 错误信息
     */
    @Override
    public void onNotifyTcpInfo(int error) {
        for (Listener listener : getListener()) {
            // The socket error code is passed to listeners unchanged.
            listener.onNotifyTcpInfo(error);
        }
    }

    /**
     * 判断手机是屏幕投屏还是摄像头投屏，或是未开启
     *
     * @return true 正在镜像
     */
    public abstract boolean isMirroring();

    /**
     * 返回所有的有效监听器
     *
     * @return 监听器列表
     */
    private List<Listener> getListener() {
        return mListenerHandler.getListeners();
    }

    /**
     * Events this manager reports to the app. onSuccess can come before onError when the
     * background data connection later fails, and onExit follows every stopMirror, including the
     * one run by destroyMirror.
     */
    public interface Listener {
        /**
         * 镜像成功
         */
        void onSuccess();

        /**
         * 镜像出错
         */
        void onError();

        /**
         * 镜像退出时调用
         */
        void onExit();

        /**
         * 申请即答即开被拒绝
         */
        void onRequestDenied();

        /**
         * 即答即开权限被他人占据，通知手机端退出镜像
         */
        void onSessionAuditError();

        /**
         * 服务器退出镜像时调用
         */
        void onMirrorExitByServer();

        /**
         * 通知socket错误信息
         */
        void onNotifyTcpInfo(int error);

        /**
         * 屏幕旋转超过范围时调用
         */
        void onOutOfRange();
    }
}
