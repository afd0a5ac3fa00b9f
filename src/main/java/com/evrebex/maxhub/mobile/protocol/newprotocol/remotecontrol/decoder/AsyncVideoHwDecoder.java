/*
 * Decodes an H.264 stream onto a Surface with an Android MediaCodec in asynchronous mode.
 * Lifecycle commands (start, stop, release, pause and resume rendering) are posted to a Handler on
 * the main looper, which checks mState before it configures, stops or releases the codec. The
 * codec's input callback pushes free input buffer indices into a blocking deque. addVideoFrame
 * runs on the caller's thread: it waits on that deque, copies one frame into the buffer and queues
 * it. Output buffers go straight back to the codec, rendered or dropped according to the render
 * flag, and their timing feeds a simple stall check. A codec IllegalStateException while feeding
 * makes the decoder drop its codec and configure and start a new one.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * mUserId, mOnDecoderPreparedListener, onFirstFrameCome, onFormatChanged and onInputStreamMayErr
 * are not declared here and are inherited from AbsVideoHwDecoder.
 */
public class AsyncVideoHwDecoder extends AbsVideoHwDecoder {
    private static final String TAG = "AsyncVideoHWDecoder";
    private static final String MIME_H264 = "video/avc";

    /**
     * States follow the codec lifecycle: UNINITIALIZED until configure succeeds, CONFIGURED after
     * that, EXECUTING after start(), STOPPED after stop() and RELEASED after release(). Only the
     * exception reset in onDecoderOccurException sets UNINITIALIZED again.
     */
    private static final int STATE_UNINITIALIZED = 1;
    private static final int STATE_CONFIGURED = 2;
    private static final int STATE_EXECUTING = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_RELEASED = 5;

    /**
     * Starts at STATE_UNINITIALIZED. It is volatile because addVideoFrame reads it on
     * the caller's thread while the handler and codec callbacks change it.
     */
    private volatile int mState = STATE_UNINITIALIZED;

    /**
     * Message codes for mHandler. Each public command first removes any pending message with its
     * own code, so repeated calls made before the handler runs collapse into one.
     */
    private static final int WHAT_CONFIG_START = 2;
    private static final int WHAT_STOP = 3;
    private static final int WHAT_RELEASE = 4;
    private static final int WHAT_PAUSE_RENDER = 257;
    private static final int WHAT_RESUME_RENDER = 258;

    private Surface mSurface;
    private MediaCodec mH264Decoder;
    private volatile Handler mHandler;
    /**
     * Passed as the render argument of releaseOutputBuffer. True draws the decoded frame to the
     * Surface and false discards it. Changed only through the handler messages.
     */
    private boolean mIsNeedRender = true;
    /**
     * Buffer index
     */
    private BlockingDeque<Integer> mInputBufferIndexQueue;

    //添加解码输入时的时间，用于采样检测解码是否发生异常
    private long mLastFeedInputBufferTime = 0;
    //上一次解码完成并准备渲染的时间
    private long mLastOutputFrameTime = Long.MAX_VALUE;
    // 是否收到了SPS帧
    private boolean mIsSpsCome = false;

    /**
     * The handler is built first so that start(), stop() and the other commands can post to it at
     * once. The deque is unbounded, so adding an index never fails for lack of room.
     */
    public AsyncVideoHwDecoder() {
        initHandler();
        mInputBufferIndexQueue = new LinkedBlockingDeque<>();
    }

    @Override
    public void initWithSurface(Surface surface) {
        // Only stored here. configureDecoder checks that it is non-null and valid when the start
        // message runs, so it must be set before start().
        mSurface = surface;
    }

    @Override
    public void start(OnDecoderPreparedListener listener) {
        Log.i(TAG, mUserId + "-->start()");

        // Saved before posting so that configAndStart can call onDecoderPrepared once the codec is
        // configured, just before it is started.
        mOnDecoderPreparedListener = listener;
        mHandler.removeMessages(WHAT_CONFIG_START);
        // Configuration happens on the main looper and only from UNINITIALIZED. A second start
        // after a successful one, or after stop, only logs a warning.
        mHandler.sendEmptyMessage(WHAT_CONFIG_START);
    }

    @Override
    public void stop() {
        Log.i(TAG, mUserId + "-->stop()");
        // Set before posting so that a blocked addVideoFrame returns on its next 100 ms poll, and
        // so that the handler's STOPPED check passes.
        mState = STATE_STOPPED;
        mHandler.removeMessages(WHAT_STOP);
        mHandler.sendEmptyMessage(WHAT_STOP);
    }

    @Override
    public void release() {
        Log.i(TAG, mUserId + "-->release()");
        // Also set first, so that feeding stops at once and WHAT_RELEASE finds a state it accepts.
        mState = STATE_RELEASED;
        mHandler.removeMessages(WHAT_RELEASE);
        mHandler.sendEmptyMessage(WHAT_RELEASE);
    }

    @Override
    public void addVideoFrame(VideoFrame videoFrame) {

        if (videoFrame == null) {
            return;
        }
        try {
            Integer index;
            // Waits for a free input buffer in 100 ms slices and rechecks the state between them,
            // so a stop or release ends the wait within about 100 ms. While the state is
            // CONFIGURED, or EXECUTING with no free buffer, the caller stays blocked, which holds
            // the producer to the decoder's pace.
            do {
                if (mState == STATE_STOPPED || mState == STATE_RELEASED || mState == STATE_UNINITIALIZED) {
                    return;
                }
                index = mInputBufferIndexQueue.poll(100, TimeUnit.MILLISECONDS);
            } while (index == null || index < 0);

            // When feeding fails without an exception, for example because the frame is larger
            // than the buffer, the index is put back so the buffer stays usable. The frame itself
            // is dropped.
            if (!feedInputBuffer(index, videoFrame)) {
                mInputBufferIndexQueue.add(index);
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, e.toString());
            e.printStackTrace();
            onDecoderOccurException();
        } catch (InterruptedException e) {
            Log.w(TAG, e.toString());
            e.printStackTrace();
        }
    }


    private void onDecoderOccurException() {
        //解码出现异常时，重置解码器并重新配置启动
        mH264Decoder.release();
        // The old codec's input buffer indices mean nothing to the new one.
        mInputBufferIndexQueue.clear();
        // Going back to UNINITIALIZED is what lets configureDecoder accept the call.
        // configAndStart then creates a new codec for the same Surface at 1280x720 and calls
        // onDecoderPrepared again.
        mState = STATE_UNINITIALIZED;
        configAndStart();
    }


    /**
     * 暂停渲染，只会让MediaCodec.releaseOutputBuffer的render参数为false，不会进行其他额外操作。
     */
    @Override
    public void pauseRender() {
        Log.i(TAG, mUserId + "-->pauseRender()");
        mHandler.removeMessages(WHAT_PAUSE_RENDER);
        mHandler.sendEmptyMessage(WHAT_PAUSE_RENDER);
    }

    /**
     * 恢复渲染，只会让MediaCodec.releaseOutputBuffer的render参数为true，不会进行其他额外操作。
     */
    @Override
    public void resumeRender() {
        Log.i(TAG, mUserId + "-->resumeRender()");
        mHandler.removeMessages(WHAT_RESUME_RENDER);
        mHandler.sendEmptyMessage(WHAT_RESUME_RENDER);
    }

    private void initHandler() {
        // Commands run on the main thread's looper, so they are handled one at a time in posting
        // order.
        mHandler = new Handler(Looper.getMainLooper(), mEventCallback);
    }

    private Handler.Callback mEventCallback = new Handler.Callback() {
        @SuppressLint("SwitchIntDef")
        @Override
        public boolean handleMessage(Message msg) {

            // Each command runs only from a matching state; otherwise only a warning is logged.
            // stop() and release() set their state before posting, so their messages find it.
            switch (msg.what) {
                case WHAT_CONFIG_START:
                    if (mState != STATE_UNINITIALIZED) {
                        printIllegalStatusLog("Start");
                    } else {
                        configAndStart();
                    }
                    break;
                case WHAT_STOP:
                    // A null codec means none was ever created, so there is nothing to stop.
                    if (mState != STATE_STOPPED || mH264Decoder == null) {
                        printIllegalStatusLog("Stop");
                    } else {
                        stopDecoder();
                    }
                    break;
                case WHAT_RELEASE:
                    // Accepted from any state except UNINITIALIZED. release() has already replaced
                    // the state with RELEASED before posting.
                    if (mState == STATE_CONFIGURED || mState == STATE_EXECUTING || mState == STATE_STOPPED
                            || mState == STATE_RELEASED) {
                        // releaseDecoder sets mH264Decoder to null, so output callbacks that
                        // arrive afterwards skip releaseOutputBuffer.
                        releaseDecoder();
                        releaseResource();
                        quitLooper();
                    } else {
                        printIllegalStatusLog("Release");
                    }
                    break;
                case WHAT_PAUSE_RENDER:
                    setRender(false);
                    break;
                case WHAT_RESUME_RENDER:
                    setRender(true);
                    break;
            }
            return true;
        }
    };

    private void printIllegalStatusLog(String operation) {
        Log.w(TAG, mUserId + "-->" + operation + "<--Illegal Operation: status now is " + getStatusStr());
    }

    private String getStatusStr() {
        switch (mState) {
            case STATE_UNINITIALIZED:
                return "Uninitialized";
            case STATE_CONFIGURED:
                return "Configured";
            case STATE_EXECUTING:
                return "Executing";
            case STATE_STOPPED:
                return "Stopped";
            case STATE_RELEASED:
                return "Released";
            default:
                break;
        }
        return "UnKnow";
    }


    /**
     * 此方法不会线程同步
     *
     * @param bufferIndex 作为输入的{@link MediaCodec}端buffer编号
     * @return 该buffer是否输入成功
     */
    private boolean feedInputBuffer(int bufferIndex, VideoFrame videoFrame) throws IllegalStateException {
        if (isDebug()) {
            Log.i(TAG, mUserId + "-->feedInputBuffer: index=" + bufferIndex);
        }
        if (bufferIndex < 0) {
            return false;
        }
        if (videoFrame == null) {
            if (isDebug()) {
                Log.i(TAG, mUserId + "-->feedInputBuffer: videoFrame is null");
            }
            return false;
        }
        // getInputBuffer returns a cleared buffer, so remaining() equals capacity. After the size
        // check below, the whole frame fits. For example, with a capacity of 1048576 a frame of
        // 1048577 bytes is refused.
        final ByteBuffer buffer = mH264Decoder.getInputBuffer(bufferIndex);
        if (videoFrame.getLength() > buffer.capacity()) {
            Log.w(TAG, mUserId + "-->feedInputBuffer: Buffer is too small to copy a frame. " +
                    "buffer.capacity=" + buffer.capacity() + ", videoFrame.getLength=" + videoFrame.getLength());
            return false;
        }
        int sampleSize = fillFrameToBuf(videoFrame, buffer);
        long presentationTimeUs = videoFrame.getTimeStamp();
        // Offset 0 and flags 0 queue each frame as an ordinary sample. The frame's timestamp
        // becomes the presentation time in microseconds and comes back in the output BufferInfo.
        mH264Decoder.queueInputBuffer(bufferIndex, 0, sampleSize, presentationTimeUs, 0);
        if (isDebug()) {
            Log.i(TAG, mUserId + "-->feedInputBuffer: " +
                    "Feed decoder buffer(" + bufferIndex + ") width length-->" + videoFrame.getLength() + " ,Data-->" + ByteUtils.byteArrayToStr(videoFrame.getData(), 24));
        }
        //记录本次送入解码buffer的时间戳，用于解码状态检测
        mLastFeedInputBufferTime = SystemClock.elapsedRealtime();
        return true;
    }

    private int fillFrameToBuf(VideoFrame videoFrame, ByteBuffer buffer) {
        // Copies min(length, remaining). Given the capacity check and the cleared buffer, this is
        // the full frame: a 40000-byte frame yields a sampleSize of 40000.
        int size = Math.min(videoFrame.getLength(), buffer.remaining());
        buffer.put(videoFrame.getData(), 0, size);
        return size;
    }


    /**
     * Configure decoder.
     *
     * @param surface     {@link Surface}
     * @param videoWidth  video width, at least 1
     * @param videoHeight video height, at least 1
     * @return if configure successful or not.
     */
    @SuppressLint("WrongConstant")
    private boolean configureDecoder(Surface surface, int videoWidth, int videoHeight) {
        Log.i(TAG, mUserId + "-->configureDecoder: Config decoder manually:with=" + videoWidth + "height=" + videoHeight);
        // Prevents creating a second codec over one that is still configured or running.
        if (mState != STATE_UNINITIALIZED) {
            return false;
        }

        if (surface == null || !surface.isValid() || videoWidth < 1 || videoHeight < 1) {
            return false;
        }

        try {
            // Creates the platform's default decoder for video/avc. An IOException means none
            // could be created, and the state stays UNINITIALIZED.
            mH264Decoder = MediaCodec.createDecoderByType(MIME_H264);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Asynchronous mode needs the callback before configure().
        mH264Decoder.setCallback(codecCallback);

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MIME_H264);
        format.setInteger(MediaFormat.KEY_WIDTH, videoWidth);
        format.setInteger(MediaFormat.KEY_HEIGHT, videoHeight);
        format.setInteger(MediaFormat.KEY_PRIORITY, 0); // real-time priority
        // Requests input buffers of at least 1024*1024 = 1048576 bytes so that large key frames
        // fit. Frames over the actual capacity are rejected in feedInputBuffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
        format.setInteger("rk-immediate-out", 1);

        // 最多尝试配置5次，失败后等待20ms再重试
        int configCount = 0;
        boolean isConfigSuccessful = false;
        // configCount counts attempts. After a first-try success it is 1. After five failures it
        // reaches 5, the next pass raises it to 6 and breaks, so a failed configuration logs 6.
        while (!isConfigSuccessful) {
            int nextCount = configCount + 1;
            if (configCount >= 5) {
                configCount = nextCount;
                break;
            }
            try {
                // Binds decoded output to the Surface, with no crypto and flags 0, which selects
                // decoding.
                mH264Decoder.configure(format, surface, null, 0);
                configCount = nextCount;
                isConfigSuccessful = true;
            } catch (Exception e) {
                configCount = 0;
                try {
                    Thread.sleep(20);
                    configCount = nextCount;
                } catch (InterruptedException e1) {
                }
                RLog.i(TAG, "configure fail " + e.toString());
            }
        }
        RLog.i(TAG, mUserId + "-->configureDecoder: cfg try count == " + configCount);

        if (isConfigSuccessful) {
            mState = STATE_CONFIGURED;
        }

        return isConfigSuccessful;
    }


    private void startDecoder() {
        Log.i(TAG, mUserId + "-->startDecoder: ");
        mH264Decoder.start();
        // addVideoFrame keeps waiting until this state is reached and input indices begin
        // arriving.
        mState = STATE_EXECUTING;
    }

    private void configAndStart() {
        mIsSpsCome = false;
        // Configures with a fixed 1280x720. The stream's real size is reported later through
        // onOutputFormatChanged.
        boolean isConfiged = configureDecoder(mSurface, 1280, 720);
        if (isConfiged) {
            try {
                // The listener runs after configure succeeds and before start(), so it sees the
                // codec in the CONFIGURED state.
                if (null != mOnDecoderPreparedListener) {
                    mOnDecoderPreparedListener.onDecoderPrepared();
                }
                startDecoder();
            } catch (MediaCodec.CodecException e) {
                Log.e(TAG, mUserId + "-->configAndStart: ", e);
            }
        } else {
            Log.w(TAG, mUserId + "-->prepare: STATIC configure failed");
        }
    }


    private void stopDecoder() {
        Log.i(TAG, mUserId + "-->stopDecoder: ");
        mIsSpsCome = false;
        try {
            mH264Decoder.stop();
            mState = STATE_STOPPED;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void releaseDecoder() {
        Log.i(TAG, mUserId + "-->releaseDecoder()");
        if (null != mH264Decoder) {
            mH264Decoder.release();
            Log.i(TAG, mUserId + "-->releaseDecoder: " + " mH264Decoder now is released");
            mH264Decoder = null;
        }
        // RELEASED is set even when no codec existed, so a later start or stop is refused and only
        // logged.
        mState = STATE_RELEASED;
    }

    private void releaseResource() {
        Log.i(TAG, mUserId + "-->releaseResource()");
    }


    private void quitLooper() {
        Log.i(TAG, mUserId + "-->quitLooper()");
        // The handler uses the main looper, so when this runs from the handler, myLooper is the
        // main looper and nothing is quit.
        final Looper myLooper = Looper.myLooper();
        if (!myLooper.equals(Looper.getMainLooper())) {
            mHandler.getLooper().quitSafely();
        }
    }


    /**
     * 是否需要将解码后的数据渲染到{@link Surface}
     *
     * @param enable 是否渲染
     */
    private void setRender(boolean enable) {
        // Only the flag changes. Output buffers released after this point use the new value.
        mIsNeedRender = enable;
    }


    private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {

        // This flag lives in the single callback object shared by every codec this instance
        // creates. onFirstFrameCome therefore fires for the first output frame only, and not again
        // after an exception reset.
        private boolean isFirstFrameCome = false;

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            if (isDebug()) {
                Log.i(TAG, mUserId + "-->onInputBufferAvailable: index=" + index);
            }
            // Indices that arrive in any other state are not queued.
            if (mState != STATE_EXECUTING) {
                return;
            }
            //check sta tus in input buffer callback to reduce count of function calling
            //这个检测就只做一个简单的卡顿检测，为保证能够第一时间发送数据，把该检测放到送入解码器的数据源之前
            checkDecodingStatus();
            mInputBufferIndexQueue.add(index);
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo bufferInfo) {
            if (isDebug()) {
                Log.i(TAG, ">>" + Thread.currentThread().getName() + "<<" + mUserId + "-->onOutputBufferAvailable: index=" + index + ", BufferInfo=" + bufferInfo.toString());
            }
            if (null != bufferInfo) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "Reach the end of stream");
                    // stop() only sets STOPPED and posts a message, so this buffer is still
                    // released below.
                    AsyncVideoHwDecoder.this.stop();
                } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    Log.d(TAG, "This is key frame");
                }
            }

            if (!isFirstFrameCome) {
                onFirstFrameCome();
                isFirstFrameCome = true;
            }

            if (null != mH264Decoder) {
                try {
                    // Each released output buffer updates the time that checkDecodingStatus
                    // compares against.
                    mLastOutputFrameTime = SystemClock.elapsedRealtime();
                    mH264Decoder.releaseOutputBuffer(index, mIsNeedRender);
                } catch (IllegalStateException e) {
                    Log.i(TAG, "onInputBufferAvailable: IllegalStateException-->State="+ mState + " when release output buffer");
                    stopAndRelease();
                }
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            stopAndRelease();
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            if (isDebug()) {
                Log.i(TAG, mUserId + "-->onOutputFormatChanged: format=" + format.toString());
            }
            onFormatChanged(format);
        }

        private void checkDecodingStatus() {
            // mLastOutputFrameTime starts at Long.MAX_VALUE, so the difference is hugely negative
            // and nothing fires before the first output frame. Suppose the last output was at
            // 10000 ms and a feed was at 13001 ms. The gap of 3001 exceeds 3000 and triggers
            // onInputStreamMayErr. The output time then moves to 33001, so another warning needs a
            // feed after 36001 ms, unless a new output frame resets it first.
            if (mLastFeedInputBufferTime - mLastOutputFrameTime > 3000) {
                onInputStreamMayErr();
                mLastOutputFrameTime = mLastFeedInputBufferTime + 20000;
            }
        }

        private void stopAndRelease() {
        }


    };

    private boolean isDebug() {
        // Always true, so every debug log in this class is written, including the per-buffer logs
        // in both callbacks and in feedInputBuffer.
        return true;
    }
}
