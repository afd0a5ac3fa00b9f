/*
 * Takes media-play messages addressed to this service and turns them into calls on user code.
 * onMessage reads the listener that init registered and maps each op string to a method of the
 * inner listener. A "show" op creates a MediaReceiverHandler and passes it to the request handler.
 * The other ops go to every MediaSession whose id matches. Replies travel the other way:
 * MediaReceiverHandler calls the package-private nativeSend* methods, which send an op string to
 * the MediaPlaySender service id. Until init runs, and after releaseNativeInstance, the listener
 * field is null and incoming messages are dropped.
 */
package com.evrebex.maxhub.crcp.media.receiver;

import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.media.sender.MediaPlaySender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 使用者通过此类的实例来接收Sender端发送来的mediaPlay请求.
 *
 * <p>使用方法如下：
 * <pre>
 *     MediaPlayReceiver mediaPlayReceiver = new MediaPlayReceiver();
 *     mediaPlayReceiver.init(new MediaPlayRequestHandler() {
 *          @Override
 *          public void onRequestMediaPlay(MediaReceiverHandler handler, String url, String title, int volume) {
 *              //处理请求逻辑
 *              handler.sendMediaPlaySuccess();
 *              mediaPlayReceiver.addMediaPlayListener(handler.getSessionId(), new OnMediaPlayListener() {
 *                   @Override
 *                   public void onMediaStart() {
 *                   //处理startMedia逻辑
 *                   }
 *
 *                   @Override
 *                   public void onMediaPause() {
 *                   //处理pauseMedia逻辑
 *                   }
 *
 *                   @Override
 *                   public void onMediaProgressCommand(double progress) {
 *                   //seek逻辑
 *                   }
 *
 *                   @Override
 *                   public void onExitMedia() {
 *                   //退出播放时调用
 *                   mediaPlayReceiver.removeMediaPlayListener(handler.getSessionId());
 *                   }
 *
 *                   @Override
 *                   public void onChangeVolume(int volume) {
 *                   //修改音量
 *                   }
 *              });
 *              //...
 *          }
 *      });
 * </pre>
 */
public class MediaPlayReceiver extends Service {

    /**
     * Set by init. While it is null, "show" requests are ignored and no handler is created.
     */
    private MediaPlayRequestHandler mMediaPlayRequestHandler;
    /**
     * A plain ArrayList with no duplicate check. If one id is added twice, both listeners get
     * every event for it.
     */
    private List<MediaSession> mMediaSessions = new ArrayList<>();

    /**
     * Bridges session-keyed events to per-session OnMediaPlayListener callbacks. Only "show" goes
     * to the request handler; every other event needs a session added with addMediaPlayListener.
     */
    private MediaPlayReceiverListener mOnMediaPlayReceiverListener = new MediaPlayReceiverListener() {
        @Override
        public void onRequest(String sessionId) {
        }

        @Override
        public void onReceiveMediaUri(String sessionId, int code, String mediaUri, String title, int duration) {
            // When called from onMessage, code carries args[2] and duration is always 0. Only
            // duration reaches onRequestMediaPlay.
            if (mMediaPlayRequestHandler != null) {
                MediaReceiverHandler handler = new MediaReceiverHandler(sessionId, MediaPlayReceiver.this);
                mMediaPlayRequestHandler.onRequestMediaPlay(handler, mediaUri, title, duration);//请求播放媒体时调用
            }
        }

        @Override
        public void onChangeVolume(String sessionId, int volume) {//修改音量时调用
            // The loop does not stop at the first match, so every session with this id is
            // notified.
            for (MediaSession item : mMediaSessions) {
                if (item.getSessionId().equals(sessionId)) {
                    item.getOnMediaPlayListener().onChangeVolume(volume);
                }
            }
        }

        @Override
        public void onMediaStart(String sessionId) {//开始播放时调用
            for (MediaSession item : mMediaSessions) {
                if (item.getSessionId().equals(sessionId)) {
                    item.getOnMediaPlayListener().onMediaStart();
                }
            }
        }

        @Override
        public void onMediaPause(String sessionId) {//暂停时调用
            for (MediaSession item : mMediaSessions) {
                if (item.getSessionId().equals(sessionId)) {
                    item.getOnMediaPlayListener().onMediaPause();
                }
            }
        }

        @Override
        public void onMediaProgressCommand(String sessionId, double progress) {//seek时调用
            for (MediaSession item : mMediaSessions) {
                if (item.getSessionId().equals(sessionId)) {
                    item.getOnMediaPlayListener().onMediaProgressCommand(progress);
                }
            }

        }

        @Override
        public void onExitMedia(String sessionId) {//接收到退出命令时调用(需自己手动调用com.evrebex.maxhub.crcp.media.receiver.MediaPlayReceiver.removeMediaPlayListener把onMediaPlayListener删除掉)
            // A copy is walked, since the listener removes itself here.
            for (MediaSession item : new ArrayList<>(mMediaSessions)) {
                if (item.getSessionId().equals(sessionId)) {
                    item.getOnMediaPlayListener().onExitMedia();
                }
            }
        }

    };

    /**
     * 获取mediaPlay接收端的sessionName
     *
     * @return mediaPlay接收端的sessionName
     * @deprecated 使用方法 {@link MediaPlayReceiver#getServiceId()} 替代此类
     */
    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    /**
     * 获取mediaPlay接收端的服务名
     * <p>
     * 对应说明 {@link MediaPlaySender#getServiceId()}
     *
     * @return mediaPlay接收端的服务名
     */
    public static String getServiceId() {
        // The fixed id this receiver answers to through getId. Senders reply to
        // MediaPlaySender.getServiceId(), not to this id.
        return "media_transfer.s";
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    @Override
    protected long createNativeInstance(Object... obj) {
        // No native object is made; the helper returns the constant 1.
        return nativeCreateNativeInstance();
    }

    @Override
    protected void releaseNativeInstance() {
        // Clears the registered listener, so messages that arrive afterwards return early in
        // onMessage.
        nativeReleaseNativeInstance();
    }

    /**
     * 初始化。
     * 必须先初始化。
     *
     * @param mediaPlayRequestHandler
     */
    public void init(MediaPlayRequestHandler mediaPlayRequestHandler) {
        // The handler is stored before the listener is registered, so the first "show" that gets
        // through already sees it. Calling init again replaces both.
        this.mMediaPlayRequestHandler = mediaPlayRequestHandler;
        nativeInit(mOnMediaPlayReceiverListener);
    }

    /**
     * 增加媒体播放的回调
     *
     * @param sessionId
     * @param onMediaPlayListener
     */
    public void addMediaPlayListener(String sessionId, OnMediaPlayListener onMediaPlayListener) {
        MediaSession mediaSession = new MediaSession(sessionId, onMediaPlayListener);
        // The session is appended even if its id is already present.
        mMediaSessions.add(mediaSession);
    }

    /**
     * 移除媒体播放的回调
     *
     * @param sessionId
     */
    public void removeMediaPlayListener(String sessionId) {
        // Removes only the first session with this id; duplicates stay. Removal goes through the
        // iterator, so the list is not changed behind the loop.
        Iterator<MediaSession> iterator = mMediaSessions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getSessionId().equals(sessionId)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * The listener nativeInit registers; messages from the senders go to it.
     */
    private volatile MediaPlayReceiverListener mReceiverListener;

    private long nativeCreateNativeInstance() {
        // A constant handle; nothing is allocated.
        return 1;
    }

    private void nativeReleaseNativeInstance() {
        mReceiverListener = null;
    }

    private void nativeInit(MediaPlayReceiverListener mediaPlayReceiverListener) {
        mReceiverListener = mediaPlayReceiverListener;
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        // The volatile field is read once into a local, so a concurrent release cannot null it in
        // the middle of a dispatch.
        MediaPlayReceiverListener listener = mReceiverListener;
        if (listener == null) {
            return null;
        }
        switch (op) {
            case "show":
                // A "show" message is laid out as args[0] the URI String, args[1] the title String
                // and args[2] an Integer code. For example, {"a.mp4", "A", 0} gives
                // onReceiveMediaUri(id, 0, "a.mp4", "A", 0).
                listener.onReceiveMediaUri(sessionId, (Integer) args[2], (String) args[0], (String) args[1], 0);
                break;
            case "volume":
                listener.onChangeVolume(sessionId, (Integer) args[0]);
                break;
            case "start":
                listener.onMediaStart(sessionId);
                break;
            case "pause":
                listener.onMediaPause(sessionId);
                break;
            case "progress":
                // The value must arrive boxed as a Double; an Integer here throws
                // ClassCastException.
                listener.onMediaProgressCommand(sessionId, (Double) args[0]);
                break;
            case "exit":
                listener.onExitMedia(sessionId);
                break;
            // Unknown ops are ignored, and every case returns null, so no reply is sent from here.
            default:
                break;
        }
        return null;
    }

    void nativeSendOutOfRange(String sessionId, int progress) {
        // The int goes as the single argument of the "range" op. Like every nativeSend* method, it
        // ignores the boolean that send returns.
        send(sessionId, MediaPlaySender.getServiceId(), "range", progress);
    }

    void nativeSendMediaPlaySuccess(String sessionId) {
        // Sends "success" with no arguments to the sender service of the same session.
        send(sessionId, MediaPlaySender.getServiceId(), "success");
    }

    void nativeSendMediaPlayFail(String sessionId) {
        send(sessionId, MediaPlaySender.getServiceId(), "fail");
    }

    void nativeSendMediaPlayTime(String sessionId, int time) {
        // Sends the current play time as the only argument of "time".
        send(sessionId, MediaPlaySender.getServiceId(), "time", time);
    }

    void nativeSendStartMediaPlay(String sessionId) {
        send(sessionId, MediaPlaySender.getServiceId(), "play");
    }

    void nativeSendPauseMediaPlay(String sessionId) {
        send(sessionId, MediaPlaySender.getServiceId(), "pause");
    }

    void nativeSendExitMediaPlay(String sessionId) {
        // Tells the sender side to leave playback. This does not remove any session from
        // mMediaSessions.
        send(sessionId, MediaPlaySender.getServiceId(), "exit");
    }

}
