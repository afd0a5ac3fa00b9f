/*
 * Sends a mirrored video stream from one shared data controller to receivers. A session starts
 * when local code calls play on a controller from getController, or when a receiver's "request" is
 * accepted by the request listener. Either way, "play" goes out with "h264", the aspect flag and
 * the quality level. On "ready", the data controller's output is routed to "data" messages for
 * that session. The controller is configured, the session is added to mPlaying, and the controller
 * is started. "keyframe" and "teardown" act on the data controller only for sessions in mPlaying,
 * and release tears it down once if any session is still playing.
 */
package com.evrebex.maxhub.crcp.video.sender;

import com.evrebex.maxhub.crcp.Crcp;
import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.video.receiver.MirrorReceiver;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责发送端
 * 设置OnRequestMirrorVideoListener处理接收端发送镜像的请求
 * 设置VideoSenderListener获取接收端的连接情况
 */
public class MirrorSender extends Service {

    private VideoSenderController controller;

    /**
     * 获取MirrorSender的发送端服务名称
     *
     *
     * 对应说明 {@link MirrorReceiver#getServiceId()}
     * @return 镜像发送端的服务名字
     */
    public static String getServiceId() {
        return nativeGetServiceName();
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    /**
     * 创建本地实例
     *
     * @param obj 不定长参数
     */
    @Override
    protected long createNativeInstance(Object... obj) {
        // Expects the IDataSource as obj[0]; anything else throws ClassCastException.
        return nativeCreateMirrorSender((IDataSource) obj[0]);
    }

    /**
     * 释放本地实例
     */
    @Override
    protected void releaseNativeInstance() {
        destroyMirrorSender();
    }

    /**
     * 接收端申请镜像的请求回调接口
     */
    public interface OnRequestMirrorVideoListener {
        /**
         * 接收端申请镜像时的回调
         *
         * @param sessionId 会话id
         * @return 是否同意镜像请求
         */
        boolean onRequestMirrorVideo(String sessionId);
    }

    /**
     * 创建MirrorSender实例
     *
     * @param dataSource 数据来源
     *                   {@link IDataSource}
     */
    public MirrorSender(IDataSource dataSource) {
        // The data source goes to Service; createNativeInstance expects it as obj[0].
        super(dataSource);
    }

    /**
     * 获取MirrorSender发送端的sessonName
     *
     * @return 镜像发送端的会话名字
     */
    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    /**
     * 设置MirrorSender监听器以及获取反馈
     *
     * @param listener 监听发送端
     */
    public void setListener(VideoSenderListener listener) {
        // Replaces the listener. With null, onPlay, onTeardown and onError are skipped.
        nativeSetListener(listener);
    }

    /**
     * 设置MirrorSender获取控制器
     *
     * @param sessionId 会话id
     * @return MirrorSender的视频发送控制类
     */
    public VideoSenderController getController(String sessionId) {
        // Returns a new SenderController on each call, so an aspect setting made on one controller
        // does not carry over to another.
        return nativeGetController(sessionId);
    }

    /**
     * 设置获取接收端申请镜像的请求
     * 必须回复true/false
     *
     * @param onRequestMirrorVideoListener {@link MirrorSender.OnRequestMirrorVideoListener}
     * @see MirrorSender.OnRequestMirrorVideoListener
     */
    public void setOnRequestMirrorVideoListener(OnRequestMirrorVideoListener onRequestMirrorVideoListener) {
        // The listener's boolean return decides whether a receiver's mirror request is accepted.
        // Without a listener every request is accepted.
        nativeSetOnRequestListener(onRequestMirrorVideoListener);
    }

    /**
     * Set by nativeCreateMirrorSender from the super constructor, so it has no initializer.
     */
    private IDataSource mDataSource;

    /**
     * Volatile and read into a local at the start of each handler.
     */
    private volatile VideoSenderListener mSenderListener;

    /**
     * Read once per "request" message.
     */
    private volatile OnRequestMirrorVideoListener mRequestListener;

    /**
     * Sessions whose receiver is taking the video.
     */
    private final Set<String> mPlaying = ConcurrentHashMap.newKeySet();

    /**
     * 释放本地实例
     */
    private void destroyMirrorSender() {
        // The shared data controller is torn down once, and only if some session is still marked
        // playing.
        if (!mPlaying.isEmpty()) {
            mPlaying.clear();
            mDataSource.getDataController().teardown();
        }
    }

    private long nativeCreateMirrorSender(IDataSource dataSource) {
        // Stores the data source used by every session and returns the constant handle 1.
        mDataSource = dataSource;
        return 1;
    }

    private VideoSenderController nativeGetController(String sessionId) {
        // A fresh controller whose aspect flag starts as true.
        return new SenderController(sessionId);
    }

    private static String nativeGetServiceName() {
        // The id receivers address, the counterpart of MirrorReceiver's "video_mirror.c".
        return "video_mirror.s";
    }

    private void nativeSetListener(VideoSenderListener listener) {
        mSenderListener = listener;
    }

    private void nativeSetOnRequestListener(OnRequestMirrorVideoListener listener) {
        mRequestListener = listener;
    }

    /**
     * The receiver answers "play" with "ready" (its width and height) or "refuse"; it may send
     * "request" (a receiver-started mirror), "keyframe" and "teardown".
     */
    @Override
    protected Object[] onMessage(final String sessionId, String op, Object[] args) {
        VideoSenderListener listener = mSenderListener;
        // The data controller is fetched from the data source for every message, whatever the op.
        IDataController data = mDataSource.getDataController();
        switch (op) {
            case "request":
                OnRequestMirrorVideoListener requestListener = mRequestListener;
                // With no request listener, every request is accepted. Accepted requests play at
                // the receiver's quality args[0], through a new controller with the aspect flag
                // set to true.
                if (requestListener == null || requestListener.onRequestMirrorVideo(sessionId)) {
                    getController(sessionId).play((Integer) args[0]);
                } else {
                    send(sessionId, MirrorReceiver.getServiceId(), "refuse");
                }
                break;
            case "ready":
                // Each "ready" installs a sink bound to that session. It copies bytes from offset
                // up to offset + length; for example, offset 4 and length 10 send elements 4
                // through 13 as a new array, together with the timestamp.
                data.setSender((bytes, offset, length, pts) -> send(sessionId, MirrorReceiver.getServiceId(), "data",
                        Arrays.copyOfRange(bytes, offset, offset + length), pts));
                // The size is set between begin and commit only when both values are positive. For
                // example, 1920 by 1080 is applied, while 0 by 0 leaves the size as it was.
                data.beginConfguration();
                if ((Integer) args[0] > 0 && (Integer) args[1] > 0) {
                    data.setMaxOutputSize((Integer) args[0], (Integer) args[1]);
                }
                data.commitConfiguration();
                // The session is added before start, so "keyframe" and "teardown" for it reach the
                // data controller.
                mPlaying.add(sessionId);
                data.start();
                if (listener != null) {
                    listener.onPlay(sessionId);
                }
                break;
            case "refuse":
                if (listener != null) {
                    listener.onError(sessionId, Crcp.ERROR_REFUSED);
                }
                break;
            case "keyframe":
                // Key frame requests from sessions that are not playing are ignored.
                if (mPlaying.contains(sessionId)) {
                    data.requestKeyFrame();
                }
                break;
            case "teardown":
                // remove returns true only if the session was playing, so the data controller is
                // torn down at most once per session. The listener is told either way.
                if (mPlaying.remove(sessionId)) {
                    data.teardown();
                }
                if (listener != null) {
                    listener.onTeardown(sessionId);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Acts for one session id, given at creation.
     */
    private class SenderController implements VideoSenderController {

        private final String mSessionId;

        /**
         * Starts as true and belongs to this instance only; play sends its current value.
         */
        private volatile boolean mKeepAspectRatio = true;

        SenderController(String sessionId) {
            mSessionId = sessionId;
        }

        @Override
        public void play(int qualityLevel) {
            VideoSenderListener listener = mSenderListener;
            // The encoder is always "h264", and MirrorReceiver refuses it unless its decoder list
            // contains it. If send returns false, the listener gets Crcp.ERROR_FAILED.
            if (!send(mSessionId, MirrorReceiver.getServiceId(), "play", "h264", mKeepAspectRatio, qualityLevel)
                    && listener != null) {
                listener.onError(mSessionId, Crcp.ERROR_FAILED);
            }
        }

        @Override
        public void teardown() {
            // The data controller is torn down only if this session was playing, but "teardown" is
            // always sent to the receiver.
            if (mPlaying.remove(mSessionId)) {
                mDataSource.getDataController().teardown();
            }
            send(mSessionId, MirrorReceiver.getServiceId(), "teardown");
        }

        @Override
        public void keepAspectRatio(boolean keepAspectRatio) {
            mKeepAspectRatio = keepAspectRatio;
            // Stores the flag for later play calls on this controller and also tells the receiver
            // right away through "aspect".
            send(mSessionId, MirrorReceiver.getServiceId(), "aspect", keepAspectRatio);
        }
    }
}
