/*
 * Shares a local image, audio or video file with a remote device and then controls its playback.
 * requestMediaShow binds the file to the local HTTP server and sends a show command carrying this
 * phone's Wi-Fi IP, the server port and a path built from the file's URI and name. When session
 * audit is supported, that command waits until the audit listener reports the request allowed, so
 * the pending file is parked until then. Remote MediaControl callbacks update a volatile playback
 * status and are forwarded to the one view listener, which may be null. onMediaSuccess takes the
 * audit lock before starting playback, and a server-side exit releases it.
 */
package com.evrebex.maxhub.screensharesdk.media;

import android.net.Uri;
import android.text.TextUtils;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.MediaControl;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.SessionAuditManager;
import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.httpserver.HttpServerManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 多媒体共享管理类
 */
public class MediaCastManager implements MediaControl.Listener {
    private static final String TAG = "MediaCastManager";
    /**
     * Obtained once in the constructor and initialised with this object as listener, so every
     * outgoing command and every incoming media event passes through it.
     */
    private MediaControl.Service mMediaControlService;
    /**
     * Last file accepted by requestMediaShow. replay re-requests it, and neither exitMediaShow nor
     * a failure clears it.
     */
    private BaseFileInfo mMediaInfo;
    private OnMediaCastManagerListener mediaCastManagerListener;

    /**
     * 如果有图片或音视频需要申请权限并开始共享，则放置此变量，方便申请通过后调用。
     */
    private BaseFileInfo mCurrentShowFileInfo;

    /**
     * Set on the SessionAuditManager only when audit is supported. It finishes or abandons the
     * request that requestMediaShow started.
     */
    private SessionAudit.Listener mSessionAuditListener = new SessionAudit.Listener() {
        @Override
        public void onRequestAllowed() {
            RLog.i(TAG, "apply to share is allowed");
            // The pending file is the one stored just before applyForShare. If nothing was stored,
            // an allowed request sends no command.
            if (mCurrentShowFileInfo != null) {
                sendMediaShowCommand(mCurrentShowFileInfo);
            }
        }

        @Override
        public void onRequestDenied() {
            RLog.i(TAG, "apply to share is rejected");
            if (mediaCastManagerListener != null) {
                mediaCastManagerListener.onRequestDenied();
            }
        }

        @Override
        public void onLocked(boolean success) {
            RLog.i(TAG, "session audit onLocked :" + success);
            // A failed lock switches the audit status off and tells the view through
            // onSessionAuditError. A successful lock needs no action here.
            if (!success) {
                //加锁失败，关闭会话审核
                ScreenShare.getInstance().getSessionAuditManager().setSessionAuditStatus(false);
                if (mediaCastManagerListener != null) {
                    mediaCastManagerListener.onSessionAuditError();
                }
            }
        }

        @Override
        public void onUnlocked(boolean success) {
            RLog.i(TAG, "session audit onUnlocked :" + success);
        }
    };


    /**
     * Starts as IDLE and is written by outgoing commands and by remote callbacks alike. volatile
     * makes each write visible to threads that call getMediaStatus.
     */
    private volatile MediaStatus mMediaStatus = MediaStatus.IDLE;

    public MediaCastManager() {
        // Each new instance calls init on the service returned by ClientManager, with itself as
        // the listener.
        mMediaControlService = ClientManager.getInstance().getMediaControlService();
        mMediaControlService.init(this);
    }

    /**
     * 给设备端发送消息，开始播放
     */
    @Override
    public void onMediaSuccess() {
        // The lock is taken only while audit is on, and its result is only logged. Playback is
        // started either way.
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        if (sessionAuditManager.isSessionAuditOn()) {
            boolean lock = sessionAuditManager.lock();
            RLog.i(TAG, "session audit do lock " + lock);
        }

        sendStartPlay();
    }

    /**
     * 设定view层的监听接口
     *
     * @param mediaCastManagerListener
     */
    public void setMediaCastManagerListener(OnMediaCastManagerListener mediaCastManagerListener) {
        this.mediaCastManagerListener = mediaCastManagerListener;
    }

    /**
     * 重新请求共享上一次的媒体文件
     */
    public void replay() {
        BaseFileInfo baseFileInfo = mMediaInfo;
        // If no file was ever accepted, replay does nothing.
        if (baseFileInfo == null) {
            return;
        }
        requestMediaShow(baseFileInfo);
    }

    /**
     * @param fileType 文件类型
     * @param uri
     * @param fileName 文件名
     */
    public void requestMediaShow(int fileType, Uri uri, String fileName) {
        BaseFileInfo baseFileInfo = new BaseFileInfo(fileType, uri, fileName);
        requestMediaShow(baseFileInfo);
    }

    /**
     * 见 {@link this#requestMediaShow}
     * 此函数默认使用本地http服务器
     * 先加载文件，加载成功后执行下一步
     *
     * @param fileInfo
     */
    public void requestMediaShow(BaseFileInfo fileInfo) {
        // A null file, a missing URI or an empty name is rejected before any state changes. The
        // view gets onMediaFail, but the status is left as it was.
        if (fileInfo == null || fileInfo.getUri() == null || TextUtils.isEmpty(fileInfo.getName())) {
            if (mediaCastManagerListener != null) {
                mediaCastManagerListener.onMediaFail();
            }
            return;
        }
        // Stored before the server work below, so replay can retry this file even if that work
        // throws.
        mMediaInfo = fileInfo;
        HttpServerManager httpServerManager = HttpServerManager.getInstance();
        // Synchronizing on the server singleton makes start-if-not-alive plus binding one step for
        // any other code that locks the same object.
        synchronized (httpServerManager) {
            try {
                if (!httpServerManager.isServerAlive()) {
                    httpServerManager.startServer();
                }
                httpServerManager.bindPlayObject(fileInfo);
                // session audit manager
                SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
                // With audit support the command is deferred: the file waits in
                // mCurrentShowFileInfo and is sent from onRequestAllowed. Without audit support it
                // is sent at once.
                if (sessionAuditManager.supportSessionAudit()) {
                    //有会话保护
                    sessionAuditManager.setListener(mSessionAuditListener);
                    mCurrentShowFileInfo = fileInfo;
                    sessionAuditManager.applyForShare();
                } else {
                    //无会话保护
                    sendMediaShowCommand(fileInfo);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Both I/O failures go through onMediaFail, which resets the status to IDLE and
                // notifies the view. FileNotFoundException is caught first because it is a
                // subclass of IOException.
                onMediaFail();
            } catch (IOException e) {
                e.printStackTrace();
                RLog.e(TAG, "requestPhotoShow error" + e.getMessage());
                onMediaFail();
            }
        }
    }

    /**
     * 退出多媒体共享
     */
    public void exitMediaShow() {
        // The status is reset before the exit command is sent, and the HTTP server is stopped, so
        // a later requestMediaShow starts the server again.
        mMediaStatus = MediaStatus.IDLE;
        mMediaControlService.sendExitMediaCommand();
        HttpServerManager.getInstance().stopServer();
    }

    /**
     * 多媒体控制
     *
     * @param progress
     */
    public void sendMediaProgress(double progress) {
        // Clamped to the range 0..1. For example, -0.2 becomes 0, 1.5 becomes 1 and 0.25 is sent
        // unchanged.
        progress = Math.max(0, progress);
        progress = Math.min(1, progress);
        mMediaControlService.sendMediaProgressCommand(progress);
    }

    public void sendPausePlay() {
        // The status changes locally at once, without waiting for onMediaPause, which sets the
        // same value again when it arrives.
        mMediaStatus = MediaStatus.PAUSE;
        mMediaControlService.sendMediaPauseCommand();
    }

    public void sendStartPlay() {
        mMediaStatus = MediaStatus.PLAYING;
        mMediaControlService.sendMediaStartCommand();
    }

    /**
     * Each volume call sends a signed delta of one: +1 for up and -1 for down.
     */
    private static final int SET_VOLUME_UP = 1;
    private static final int SET_VOLUME_DOWN = -1;

    public void sendAddSound() {
        sendVolumeChange(SET_VOLUME_UP);
    }

    public void sendMinuxSound() {
        sendVolumeChange(SET_VOLUME_DOWN);
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public BaseFileInfo getMediaInfo() {
        return mMediaInfo;
    }

    private void sendVolumeChange(int value) {
        mMediaControlService.sendChangeVolumeCommand(value);
    }

    /**
     * 发送媒体文件显示的命令
     *
     * @param fileInfo
     */
    private void sendMediaShowCommand(BaseFileInfo fileInfo) {
        mMediaControlService.sendMediaShowCommand(NetworkUtil.getWifiIpString(), HttpServerManager.getInstance().getListeningPort(),
                fileInfo.getUri().toString() +"/file_name="+fileInfo.getName(), fileInfo.getName(), fileInfo.getFileType());
    }

    @Override
    public void onMediaFail() {
        mMediaStatus = MediaStatus.IDLE;
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onMediaFail();
        }
    }

    @Override
    public void onOutOfRange() {
        mMediaStatus = MediaStatus.IDLE;
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onOutOfRange();
        }
    }

    @Override
    public void onMediaPlayTime(int time) {
        // A play-time report while IDLE moves the status to PLAYING. PAUSE and END are left as
        // they are.
        if (mMediaStatus == MediaStatus.IDLE) {
            mMediaStatus = MediaStatus.PLAYING;
        }
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onMediaPlayTime(time);
        }
    }

    @Override
    public void onMediaPlay() {
        mMediaStatus = MediaStatus.PLAYING;
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onMediaPlay();
        }
    }

    @Override
    public void onMediaPause() {
        mMediaStatus = MediaStatus.PAUSE;
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onMediaPause();
        }
    }

    @Override
    public void onExitMediaByServer() {
        // A server-side exit sets END, whereas exitMediaShow sets IDLE. The view hears onExit
        // before the audit lock is released.
        mMediaStatus = MediaStatus.END;
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onExit();
        }
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        if (sessionAuditManager.isSessionAuditOn()) {
            sessionAuditManager.unlock();
        }
    }

    /**
     * Callbacks for the view layer. Each one fires only when a listener has been set.
     */
    public interface OnMediaCastManagerListener {

        void onMediaFail();

        void onOutOfRange();

        void onMediaPlayTime(int time);

        void onMediaPlay();

        void onMediaPause();

        void onExit();

        void onSessionAuditError();

        void onRequestDenied();
    }


}
