package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

import android.media.MediaFormat;
import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * A hardware video decoder that renders to a Surface. Subclasses drive the codec; the hooks at
 * the end report what the codec does and only log here.
 */
public abstract class AbsVideoHwDecoder {

    private static final String TAG = "AbsVideoHwDecoder";

    /**
     * Prefix of this decoder's log lines.
     */
    protected String mUserId = "";

    protected OnDecoderPreparedListener mOnDecoderPreparedListener;

    public abstract void initWithSurface(Surface surface);

    public abstract void start(OnDecoderPreparedListener listener);

    public abstract void stop();

    public abstract void release();

    public abstract void addVideoFrame(VideoFrame videoFrame);

    public abstract void pauseRender();

    public abstract void resumeRender();

    protected void onFirstFrameCome() {
        RLog.i(TAG, mUserId + "-->onFirstFrameCome");
    }

    protected void onFormatChanged(MediaFormat format) {
        RLog.i(TAG, mUserId + "-->onFormatChanged: " + format);
    }

    /**
     * Frames go in but none has come out for more than 3 s.
     */
    protected void onInputStreamMayErr() {
        RLog.w(TAG, mUserId + "-->onInputStreamMayErr");
    }
}
