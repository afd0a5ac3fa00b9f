/*
 * Takes photo-browse messages addressed to this service and hands them to user code. onMessage
 * reads the listener registered by init and maps "show", "scale" and "exit" to the inner listener.
 * "show" builds a PhotoReceiverHandler for the request handler. "scale" and "exit" go to each
 * PhotoSession whose id matches. Replies go out through the package-private nativeSend* and
 * nativeExit methods, which send ops to the PhotoBrowseSender service id. Messages are dropped
 * while no listener is registered, which is the case before init and after releaseNativeInstance.
 */
package com.evrebex.maxhub.crcp.photo.receiver;

import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.photo.sender.PhotoBrowseSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * 使用者通过此类的实例来接收Sender端发送来的showPhoto请求.
 *
 * <p>使用方法如下：
 * <pre>
 *     PhotoBrowseReceiver photoBrowseReceiver = new PhotoBrowseReceiver();
 *     photoBrowseReceiver.init(new PhotoBrowseRequestHandler() {
 *          @Override
 *          public void onRequestPhotoShow(PhotoReceiverHandler handler, String url, double scale) {
 *              //处理请求逻辑
 *              handler.sendPhotoSuccess();
 *              photoBrowseReceiver.addPhotoBrowseListener(handler.getSessionId(), new OnPhotoBrowseListener() {
 *                   @Override
 *                   public void onStop() {//退出browse时调用
 *                   //处理退出browse逻辑
 *                   }
 *
 *                   @Override
 *                   public void onScale(double scale, double pivotX, double pivotY) {
 *                   //处理图片缩放的逻辑
 *                   }
 *              });
 *              //...
 *          }
 *      });
 * </pre>
 */
public class PhotoBrowseReceiver extends Service {
    /**
     * The logger name used by createNativeInstance.
     */
    private static final String TAG = "PhotoBrowseReceiver";
    private PhotoBrowseRequestHandler mPhotoShowRequestHandler;

    /**
     * An unsynchronized list. Ids may repeat, and every entry with a matching id receives events.
     */
    private List<PhotoSession> mPhotoSessions = new ArrayList<>();

    /**
     * Routes session-keyed events either to the request handler ("show") or to per-session
     * OnPhotoBrowseListener instances.
     */
    private PhotoBrowseReceiverListener mOnPhotoBrowseReceiverListener = new PhotoBrowseReceiverListener() {
        @Override
        public void onRequest(String sessionId) {
        }

        @Override
        public void onReceivePhotoUri(String sessionId, int code, String photoUri, double maxZoomIn) {
            // If init was given null, photo requests are ignored. The value received as maxZoomIn
            // is passed as the scale argument of onRequestPhotoShow.
            if (mPhotoShowRequestHandler != null) {
                PhotoReceiverHandler handler = new PhotoReceiverHandler(sessionId, PhotoBrowseReceiver.this);
                mPhotoShowRequestHandler.onRequestPhotoShow(handler, photoUri, maxZoomIn);//请求showPhoto时调用
            }
        }

        @Override
        public void onStop(String sessionId) {//需要在退出或发生错误时调用user手动删除在map中对应SessionId(调用removePhotoBrowseListener)的OnPhotoBrowseListener
            // This only notifies the listener. The session stays in the list until
            // removePhotoBrowseListener is called, which the listener may do here: a copy is walked.
            for (PhotoSession item: new ArrayList<>(mPhotoSessions)) {
                if(item.getSessionId().equals(sessionId)) {
                    item.getOnPhotoBrowseListener().onStop();
                }
            }
        }

        @Override
        public void onScale(String sessionId, double scale, double pivotX, double pivotY) {//缩放时调用
            // The original list is walked here, so a listener that removes its session inside
            // onScale would disturb the iteration. Only onStop walks a copy.
            for (PhotoSession item: mPhotoSessions) {
                if(item.getSessionId().equals(sessionId)) {
                    item.getOnPhotoBrowseListener().onScale(scale, pivotX, pivotY);
                }
            }

        }

    };

    /**
     * 获取showPhoto接收端的sessionName
     * @return showPhoto接收端的sessionName
     * @deprecated 使用方法{@link PhotoBrowseReceiver#getServiceId()}
     */
    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    /**
     * 返回PhotoBrowse的接收端服务名
     * 对应说明 {@link PhotoBrowseSender#getServiceId()}
     * @return PhotoBrowse的接收端服务名
     */
    public static String getServiceId() {
        // The fixed id this receiver answers to through getId. Replies are addressed to
        // PhotoBrowseSender.getServiceId() instead.
        return "photo_transfer.s";
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    public PhotoBrowseReceiver() {
        super();
    }


    @Override
    protected long createNativeInstance(Object... args) {
        // Logged through java.util.logging at INFO level.
        Logger.getLogger(TAG).info("createNativeInstance: create media receiver");
        // No native object is made; the helper returns the constant 1.
        return nativeCreateNativeInstance();
    }

    @Override
    protected void releaseNativeInstance() {
        // Clears the registered listener, so onMessage ignores everything that arrives afterwards.
        nativeReleaseNativeInstance();
    }

    /**
     * 初始化。
     * 必须先初始化。
     * @param photoBrowseRequestHandler
     */
    public void init(PhotoBrowseRequestHandler photoBrowseRequestHandler) {
        // The handler is stored before the listener is registered, so the first "show" that gets
        // through sees it.
        mPhotoShowRequestHandler = photoBrowseRequestHandler;
        nativeInit(mOnPhotoBrowseReceiverListener);
    }

    /**
     * 增加图片接收的回调监听
     * @param sessionId
     * @param onPhotoBrowseListener
     */
    public void addPhotoBrowseListener(String sessionId, OnPhotoBrowseListener onPhotoBrowseListener) {
        PhotoSession photoSession = new PhotoSession(sessionId, onPhotoBrowseListener);
        // Appended without checking for an existing entry with the same id.
        mPhotoSessions.add(photoSession);
    }

    /**
     * 移除图片接收的回调监听
     * @param sessionId
     */
    public void removePhotoBrowseListener(String sessionId) {
        // Only the first matching session is removed; the loop breaks after it.
        Iterator<PhotoSession> iterator = mPhotoSessions.iterator();
        while(iterator.hasNext()) {
            if(iterator.next().getSessionId().equals(sessionId)) {
                iterator.remove();//用iterator的remove方法删除，避免ConcurrentModificationException
                break;
            }
        }
    }

    /**
     * The listener nativeInit registers; messages from the senders go to it.
     */
    private volatile PhotoBrowseReceiverListener mReceiverListener;

    private long nativeCreateNativeInstance() {
        // A constant handle; nothing is allocated.
        return 1;
    }

    private void nativeReleaseNativeInstance() {
        mReceiverListener = null;
    }

    private void nativeInit(PhotoBrowseReceiverListener photoBrowseReceiverListener) {
        mReceiverListener = photoBrowseReceiverListener;
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        // The volatile field is read once into a local, so a concurrent release cannot null it
        // partway through the switch.
        PhotoBrowseReceiverListener listener = mReceiverListener;
        if (listener == null) {
            return null;
        }
        switch (op) {
            case "show":
                // "show" carries args[0] the URI String and args[1] a Double; code is always 0.
                // For example, {"p.jpg", 4.0} reaches onRequestPhotoShow with scale 4.0.
                listener.onReceivePhotoUri(sessionId, 0, (String) args[0], (Double) args[1]);
                break;
            case "scale":
                // "scale" needs three boxed Doubles: scale, pivotX and pivotY, in that order.
                listener.onScale(sessionId, (Double) args[0], (Double) args[1], (Double) args[2]);
                break;
            case "exit":
                // The wire op "exit" maps to onStop.
                listener.onStop(sessionId);
                break;
            default:
                // Unknown ops are ignored, and nothing is sent back from here.
                break;
        }
        return null;
    }

    void nativeSendOutOfRange(String sessionId, int length) {
        // The int goes as the single argument of the "range" op. The boolean that send returns is
        // ignored here, as in every send helper below.
        send(sessionId, PhotoBrowseSender.getServiceId(), "range", length);
    }

    void nativeSendPhotoSuccess(String sessionId) {
        send(sessionId, PhotoBrowseSender.getServiceId(), "success");
    }

    void nativeSendPhotoFail(String sessionId) {
        send(sessionId, PhotoBrowseSender.getServiceId(), "fail");
    }

    void nativeSendLoadProgress(String sessionId, int progress) {
        // The load progress is sent as the only argument of "progress".
        send(sessionId, PhotoBrowseSender.getServiceId(), "progress", progress);
    }

    void nativeSendScale(String sessionId, double scale, double pivotX, double pivotY) {
        // Sends the three values in the same order as the incoming "scale" message.
        send(sessionId, PhotoBrowseSender.getServiceId(), "scale", scale, pivotX, pivotY);
    }

    void nativeExit(String sessionId) {
        // Sends "exit" to the sender. The local session entry is left in place.
        send(sessionId, PhotoBrowseSender.getServiceId(), "exit");
    }

}
