/*
 * Encodes the screen to AVC with a surface-input MediaCodec and hands each output buffer, copied
 * into one reused byte array, to OnVideoEncodeCallBack. Calls run in this order: constructor,
 * setOnScreenCallBack, initEncode (creates the codec and its input surface), initSurfaceStrategy
 * (the strategy builds the virtual display and sets the rate, then the codec starts), then
 * repeated recordScreenData. The IEncoderStrategy decides what draws into the input surface and
 * when recordVirtualDisplay drains output, and release tears everything down.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEncoder {

    /**
     * 3 Mbit/s; FRAME_RATE is only the rate declared to the codec while the strategy sets the
     * delivered rate, and IFRAME_INTERVAL is seconds between key frames.
     */
    private static final int DEFAULT_BITRATE = 3000000;
    private static final String MIME_TYPE = "video/avc";
    private static final int IFRAME_INTERVAL = 10;
    private static final int TIMEOUT_US = 10000;
    private static final String TAG = "VideoEncoder";
    private static final int FRAME_RATE = 30;

    /**
     * Reused by every dequeue; encodeToVideoTrack reads size and flags from it, so they hold only
     * until the next dequeue.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mMediaCodec;
    private volatile MediaProjection mMediaProjection;
    private Surface mSurface;
    private VirtualDisplay mVirtualDisplay;
    private int mEncoderWidth;
    private int mEncoderHeight;
    private OnVideoEncodeCallBack mOnScreenCallBack;
    private Handler mHandler;
    private AtomicBoolean mIsFirst = new AtomicBoolean(true);
    /**
     * Holds the latest encoded buffer and is overwritten each time; it has width × height × 1.5
     * bytes, so 1080 × 1920 gives 3,110,400.
     */
    private byte[] mOutData;
    private int mDataSize;
    private IEncoderStrategy mEncoderStrategy;

    public VideoEncoder(MediaProjection mediaProjection, int encoderWidth, int encoderHeight) {
        mOutData = new byte[(int)(encoderWidth * encoderHeight * 1.5)];
        mMediaProjection = mediaProjection;
        // Looper for the display made by createVirtualDisplay(int, int); release quits it.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.setName(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public void setOnScreenCallBack(OnVideoEncodeCallBack onScreenCallBack) {
        mOnScreenCallBack = onScreenCallBack;
    }

    public interface OnVideoEncodeCallBack {
        void onEncodeVideoData(byte[] encodeByte, int length, long timestampUs);

        void onPrepareEncoderFail(String errorMsg);
    }

    /**
     * Errors are not thrown; they go to the callback's onPrepareEncoderFail and to the log.
     */
    public void initEncode(int encoderWidth, int encoderHeight) {
        try {
            prepareEncoder(encoderWidth, encoderHeight);
        } catch (Exception e) {
            onPrepareEncoderFail(e.toString());
            RLog.e(TAG, "init encoder error: "  + encoderWidth + ", " + encoderHeight + e);
        }
    }

    /**
     * Display setup precedes setFrameRate because FrameControlStrategy ignores a rate until its
     * renderer exists; start comes last, after the configure and input surface from initEncode.
     */
    public void initSurfaceStrategy(int fps, IEncoderStrategy surfaceStrategy) {
        mEncoderStrategy = surfaceStrategy;
        surfaceStrategy.initVirtualDisplay(this);
        surfaceStrategy.setFrameRate(fps);
        mMediaCodec.start();
    }

    public void recordScreenData() {
        mEncoderStrategy.recordVirtualDisplay();
    }

    /**
     * flush discards the buffers the codec still holds; an IllegalStateException, thrown when the
     * codec is not executing, is logged and ignored.
     */
    public void resumeRecording() {
        try {
            mMediaCodec.flush();
        } catch (IllegalStateException e) {
            RLog.e(TAG, "media codec flush error", e);
            e.printStackTrace();
        }
    }

    /**
     * The strategy goes first, so the renderer and its EGL context are freed before the input
     * surface they draw on; quitSafely lets messages already due on the handler run before the
     * thread ends.
     */
    public void release() {
        if (mEncoderStrategy != null) {
            mEncoderStrategy.release();
        }

        releaseMediaCodec();
        mHandler.getLooper().quitSafely();
    }

    public void setFrameRate(int fps) {
        mEncoderStrategy.setFrameRate(fps);
    }

    private void onPrepareEncoderFail(String errorMsg) {
        if (mOnScreenCallBack != null) {
            mOnScreenCallBack.onPrepareEncoderFail(errorMsg);
        }
    }

    private void prepareEncoder(int encoderWidth, int encoderHeight) throws Exception {
        RLog.i(TAG, "prepareEncoder: " + encoderWidth + ", " + encoderHeight
                + ", " + SystemUtil.getRecentScreenWidth() + ", " + SystemUtil.getRecentScreenHeight());

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, encoderWidth, encoderHeight);
        // 颜色空间 从 MediaCodecInfo.CodecCapabilities 内取
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 比特率
        format.setInteger(MediaFormat.KEY_BIT_RATE, DEFAULT_BITRATE);
        // 帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // 关键帧间隔时间，单位秒
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        // 创建编码器
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        // MediaCodec requires configure before createInputSurface, and both before the start in
        // initSurfaceStrategy.
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mMediaCodec.createInputSurface();

        mEncoderWidth = encoderWidth;
        mEncoderHeight = encoderHeight;
    }

    /**
     * Used by DefaultCodecStrategy: the display renders directly into the codec's input surface;
     * without a projection, no display is created.
     */
    void createVirtualDisplay(int width, int height) {
        if (mMediaProjection == null) {
            RLog.d(TAG, "createVirtualDisplay fail,mMediaProjection == null");
            return;
        }
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, width, height, SystemUtil.getDeviceDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurface, null, mHandler);
    }

    /**
     * Used by FrameControlStrategy: frames go to the renderer's SurfaceTexture-backed surface, not
     * to the codec.
     */
    void createVirtualDisplay(GlVideoRender videoRender, int width, int height) {
        // MediaProjection 采集屏幕，VirtualDisplay 把数据输出到渲染器的 Surface
        if (mMediaProjection == null) {
            RLog.d(TAG, "createVirtualDisplay fail,mMediaProjection == null");
            return;
        }

        mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen",
                width, height, SystemUtil.getDeviceDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                videoRender.getDecodeSurface(), null, null);
    }

    @SuppressLint("WrongConstant")
    void recordVirtualDisplay() {
        // Read once, so a concurrent release that nulls the field cannot swap the codec mid-call;
        // with no codec, index stays -1, which equals INFO_TRY_AGAIN_LATER, so the call just
        // sleeps.
        MediaCodec myMediaCodec = mMediaCodec;
        int index = -1;
        if (myMediaCodec != null) {
            index = myMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
        }

        // An empty poll costs about 20 ms: the 10 ms dequeue timeout plus this sleep. Other
        // negative codes, such as a format change, are skipped.
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (index >= 0) {
            encodeToVideoTrack(myMediaCodec, index);
            // Re-read: if release nulled the codec meanwhile, the buffer is not handed back.
            MediaCodec myMediaCodecTemp = mMediaCodec;
            if (myMediaCodecTemp != null) {
                try {
                    myMediaCodecTemp.releaseOutputBuffer(index, false);
                } catch (Exception e) {
                    RLog.e(TAG, "release error");
                    e.printStackTrace();
                }
            }
        }
    }

    private void encodeToVideoTrack(MediaCodec mediaCodec, int index) {
        // The codec that gave the index, read once by recordVirtualDisplay, so a release on
        // another thread that nulls the field cannot cause a null dereference here.
        ByteBuffer encodedData = mediaCodec.getOutputBuffer(index);

        // The full byte count is copied from the buffer's current position and sent before the
        // flag check, so codec-config buffers (SPS and PPS) take the same path as frames.
        mDataSize = mBufferInfo.size;
        encodedData.get(mOutData, 0, mBufferInfo.size);

        onEncodeVideoData();

        // 视频信息，SPS,PPS处理
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Zeroing the size and the reference skips the position, limit and first-frame log for
            // config buffers; the next dequeue refills the shared info.
            mBufferInfo.size = 0;
            encodedData = null;
            RLog.i(TAG, "get sps & pps success");
        }

        if (encodedData != null) {
            encodedData.position(mBufferInfo.offset);
            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
            if (mIsFirst.get()) {
                mIsFirst.set(false);
                RLog.i(TAG, "encode success" + ": " + mDataSize);
            }
        }
    }

    private void onEncodeVideoData() {
        if (mOnScreenCallBack != null) {
            // The timestamp is System.nanoTime in microseconds at hand-off, not the codec's
            // presentation time.
            mOnScreenCallBack.onEncodeVideoData(mOutData, mDataSize, System.nanoTime() / 1000);
        }
    }

    private void releaseMediaCodec() {
        if (mMediaCodec != null) {
            // The codec stops before the display and input surface are released, and each step
            // checks for null.
            tryToStopMediacodec();
        }

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    private void tryToStopMediacodec() {
        try {
            // If stop throws IllegalStateException, release and nulling are skipped and only a log
            // line is written.
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        } catch (IllegalStateException e) {
            RLog.e(TAG, "stop mediacodec error: " + e);
        }
    }

    int getEncoderWidth() {
        return mEncoderWidth;
    }

    int getEncoderHeight() {
        return mEncoderHeight;
    }

    Surface getInputSurface() {
        return mSurface;
    }
}
