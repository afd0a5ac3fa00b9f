/*
 * Lazily creates one shared decoder factory with double-checked locking and, on each mirror
 * request, hands the controller stored by setDecoderController to the request's ResponsMirror
 * callback. The controller has to be set before a request arrives, or the callback receives null.
 * The decoder list it reports is a fixed JSON string naming only h264.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.mirror;

import com.evrebex.maxhub.crcp.video.receiver.IDecoderController;
import com.evrebex.maxhub.crcp.video.receiver.IDecoderFactory;
import com.evrebex.maxhub.crcp.video.receiver.ResponsMirror;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * 解码器工厂单例，收到镜像请求时把解码控制器交给回调
 */
public class DecoderFactory implements IDecoderFactory {

    private static final String TAG = "DecoderFactory";

    /**
     * Volatile so that the second null check in getInstance sees an instance fully built by
     * another thread.
     */
    private static volatile DecoderFactory sInstance;

    /**
     * 整体Decoder管理接口
     */
    private IDecoderController mDecoderController;

    public static DecoderFactory getInstance() {
        if (sInstance == null) {
            synchronized (DecoderFactory.class) {
                if (sInstance == null) {
                    sInstance = new DecoderFactory();
                }
            }
        }
        return sInstance;
    }

    public void setDecoderController(IDecoderController decoderController) {
        mDecoderController = decoderController;
    }

    @Override
    public void requestMirrorVideo(String deviceId, String encoderName, boolean isKeepAspRatio, int qualityLevel,
            ResponsMirror responsMirror) {
        RLog.i(TAG,
                "requestMirrorVideo: deviceId=" + deviceId + ", encoderName" + encoderName + ", isKeepAspRatio="
                        + isKeepAspRatio + ", mode=" + qualityLevel + ", responsMirror=" + responsMirror.toString());
        // The request parameters are only logged; the same stored controller is returned whatever
        // they are.
        responsMirror.notify(mDecoderController);
    }

    @Override
    public String getDecoderList() {
        return "{\"codec\": [\"h264\"]}";
    }

}
