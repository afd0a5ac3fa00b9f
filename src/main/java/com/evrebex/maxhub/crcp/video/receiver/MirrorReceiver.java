/*
 * Receives a mirrored video stream and decodes it per session. On "play" it checks the requested
 * encoder against the decoder factory and asks the factory for a decoder through a callback. When
 * the decoder arrives it is stored in a concurrent map, and the receiver replies "ready" with the
 * decoder's resolution. After that, "data" and "aspect" go to that decoder until "teardown"
 * removes it. The controller from getController starts a mirror ("request"), asks for a key frame,
 * or tears a session down from this side. The listener is read once per message, and release tears
 * down every decoder still in the map.
 */
package com.evrebex.maxhub.crcp.video.receiver;

import com.evrebex.maxhub.crcp.Crcp;
import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.video.sender.MirrorSender;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**负责接收端
 * 设置VideoReceiverListener接收Sender端的连接情况
 * 调用getController()获得Controller接口控制发送端
 */
public class MirrorReceiver extends Service {

    /**
     * Created on the first getController call and reused afterwards.
     */
    private VideoReceiverController controller;

    /**
    *获取MirrorReceiver的接收端服务名称
    *
    * 对应说明 {@link MirrorSender#getServiceId()}
    *
     *@return 镜像接收端的服务名字
    */
    public static String getServiceId() {
        // A static method, so it works without an instance.
        return nativeGetServiceName();
    }

    @Override
    public String getId() {
        return getServiceId();
    }


    /**
     *
     * 创建实例
     *
     * @param decoderFactory 解码工厂实例
     */
    public MirrorReceiver(IDecoderFactory decoderFactory){
        // The factory goes to Service; createNativeInstance expects it as obj[0].
        super(decoderFactory);
    }

    /**获取MirrorReceiver接收端的sessonName
     *
     *@return 镜像接收端的会话名字
     *@deprecated 使用方法 {@link MirrorReceiver#getServiceId()}替代此方法
     */
    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    /**
    *设置MirrorReceiver监听器以及获取反馈
    *
    *@param listener Listener监听视频端
    */
    public void setListener(VideoReceiverListener listener){
        // Replaces the listener. With null, the teardown, refuse, error and play notifications are
        // skipped.
        nativeSetListener(listener);
    }

    /**
     * 设置MirrorReceiver获取控制器
     *
     * @return Mirrorreceiver的视频接收控制类
     */
    public VideoReceiverController getController(){
        return nativeGetController();
    }

    /**
    * 创建本地实例
     * @param obj 接收不定长参数
    */
    @Override
    protected long createNativeInstance(Object... obj) {
        // A missing first argument or one of another type throws here.
        return nativeCreateMirrorReceiver((IDecoderFactory) obj[0]);
    }

    /**
    * 释放本地实例
    */
    @Override
    public void releaseNativeInstance() {
        // Every decoder still in the map is torn down before the map is emptied.
        destroyMirrorReceiver();
    }

    public String[] getSupportedCryptoMethods() {
        // Always an empty array, because nativeGetSupportedCryptoMethods returns one.
        return nativeGetSupportedCryptoMethods();
    }

    /**
     * Set by nativeCreateMirrorReceiver from the super constructor, so it has no initializer.
     */
    private IDecoderFactory mDecoderFactory;

    /**
     * Volatile because the asynchronous decoder callback reads it again later.
     */
    private volatile VideoReceiverListener mReceiverListener;

    /**
     * The decoder of each session whose sender is streaming here.
     */
    private final Map<String, IDecoderController> mDecoders = new ConcurrentHashMap<>();

    private long nativeCreateMirrorReceiver(IDecoderFactory decoderFactory) {
        // Stores the factory for later "play" messages and returns the constant handle 1.
        mDecoderFactory = decoderFactory;
        return 1;
    }


    private VideoReceiverController nativeGetController() {
        // Creates the controller lazily.
        if (controller == null) {
            controller = new ReceiverController();
        }
        return controller;
    }

    private void nativeSetListener(VideoReceiverListener listener) {
        mReceiverListener = listener;
    }

    /**
     * Our wire works alike in both uses: the phone's receiver starts a mirror with playFrom, the
     * display's waits for the sender's play.
     */
    public void inClientUse() {
    }

    private void destroyMirrorReceiver() {
        // Tears down each session's decoder; the senders are not notified.
        for (IDecoderController decoder : mDecoders.values()) {
            decoder.teardown();
        }
        mDecoders.clear();
    }

    private static String nativeGetServiceName() {
        // Differs from the sender's "video_mirror.s"; each side addresses messages to the other's
        // id.
        return "video_mirror.c";
    }

    /**
     * Our wire does not encrypt the video.
     */
    public String[] nativeGetSupportedCryptoMethods() {
        return new String[0];
    }

    /**
     * The sender sends "play" (encoder name, keep aspect ratio, quality), then "data" (bytes,
     * presentation time us), "aspect" and "teardown"; "refuse" answers a playFrom it turns down.
     */
    @Override
    protected Object[] onMessage(final String sessionId, String op, Object[] args) {
        // Both values are read once before the switch. For "play", the decoder local is not used.
        VideoReceiverListener listener = mReceiverListener;
        IDecoderController decoder = mDecoders.get(sessionId);
        switch (op) {
            case "play":
                String encoder = (String) args[0];
                // The encoder name is looked up wrapped in double quotes; for example, h264 is
                // searched as "h264" with the quotes included. On a miss, "refuse" is sent and no
                // decoder is requested.
                if (!mDecoderFactory.getDecoderList().contains("\"" + encoder + "\"")) {
                    send(sessionId, MirrorSender.getServiceId(), "refuse");
                    break;
                }
                // args[1] is the Boolean keep-aspect flag and args[2] the Integer quality. The
                // callback may run later, and a null decoder means the factory turned the request
                // down.
                mDecoderFactory.requestMirrorVideo(sessionId, encoder, (Boolean) args[1], (Integer) args[2], d -> {
                    if (d == null) {
                        send(sessionId, MirrorSender.getServiceId(), "refuse");
                        return;
                    }
                    // Stored before "ready" is sent, so "data" arriving after the sender gets
                    // "ready" finds the decoder.
                    mDecoders.put(sessionId, d);
                    RendererDescription size = d.getResolution();
                    // A null resolution is sent as 0 by 0. MirrorSender skips setMaxOutputSize
                    // unless both values are above 0.
                    send(sessionId, MirrorSender.getServiceId(), "ready", size == null ? 0 : size.width,
                            size == null ? 0 : size.height);
                    // Read again inside the callback, so a listener changed in the meantime is the
                    // one told.
                    VideoReceiverListener l = mReceiverListener;
                    if (l != null) {
                        l.onPlay(sessionId);
                    }
                });
                break;
            case "data":
                // Frames that arrive before the decoder is stored, or after teardown, are dropped.
                // args[0] is a byte[] wrapped without copying, and args[1] is a Long timestamp.
                if (decoder != null) {
                    decoder.receiveData(ByteBuffer.wrap((byte[]) args[0]), (Long) args[1]);
                }
                break;
            case "aspect":
                if (decoder != null) {
                    decoder.keepAspectRatio((Boolean) args[0]);
                }
                break;
            case "teardown":
                // Only the caller that actually removes the entry tears the decoder down. The
                // listener is told even when no decoder existed.
                if (mDecoders.remove(sessionId) != null) {
                    decoder.teardown();
                }
                if (listener != null) {
                    listener.onTeardown(sessionId);
                }
                break;
            case "refuse":
                if (listener != null) {
                    // A refusal reaches the listener as Crcp.ERROR_REFUSED.
                    listener.onError(sessionId, Crcp.ERROR_REFUSED);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Sends requests from this side to the sender service of the given session.
     */
    private class ReceiverController implements VideoReceiverController {

        @Override
        public void playFrom(String sessionId, int qualityLevel) {
            VideoReceiverListener listener = mReceiverListener;
            // The quality level becomes the "request" argument, which MirrorSender passes to play.
            // If send returns false, the listener gets Crcp.ERROR_FAILED.
            if (!send(sessionId, MirrorSender.getServiceId(), "request", qualityLevel) && listener != null) {
                listener.onError(sessionId, Crcp.ERROR_FAILED);
            }
        }

        @Override
        public void requestKeyFrameFrom(String sessionId) {
            // Sent whether or not a decoder exists; the sender ignores it unless the session is
            // playing.
            send(sessionId, MirrorSender.getServiceId(), "keyframe");
        }

        @Override
        public void teardownFrom(String sessionId) {
            // A null id skips the map lookup, because ConcurrentHashMap rejects null keys.
            // "teardown" is still sent either way.
            IDecoderController decoder = sessionId == null ? null : mDecoders.remove(sessionId);
            if (decoder != null) {
                decoder.teardown();
            }
            send(sessionId, MirrorSender.getServiceId(), "teardown");
        }
    }

}
