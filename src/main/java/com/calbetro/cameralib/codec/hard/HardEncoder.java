/*
 * H.264 hardware encoder: the constructor picks an encoder and its input layout, and initEncoder
 * configures a MediaCodec for the frame size. startEncoder starts it and fixes the time base. Each
 * addFrame queues one frame stamped relative to that start and then drains the ready output
 * without blocking. All public methods that touch mMediaCodec are synchronized, so init, start,
 * release and frames from different threads never interleave. Frames and key frame requests count
 * only between startEncoder and releaseEncoder.
 */
package com.calbetro.cameralib.codec.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;

import com.calbetro.cameralib.codec.IEncodeListener;
import com.calbetro.cameralib.codec.IEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * H.264 encoder on MediaCodec fed with YUV frames through ByteBuffers. Each addFrame queues the
 * frame and then hands every unit the codec has ready to the listener, on the caller's thread.
 */
public class HardEncoder implements IEncoder {

    private static final String TAG = "HardEncoder";
    private static final String MIME_TYPE = "video/avc";
    /**
     * 3,000,000 bits per second.
     */
    private static final int BITRATE = 3000000;
    private static final int FRAME_RATE = 30;
    /**
     * Key frame interval in seconds: short, since nothing asks the camera encoder for key frames.
     */
    private static final int IFRAME_INTERVAL = 1;
    /**
     * 10 ms wait for a free input buffer; the frame is dropped after that.
     */
    private static final int TIMEOUT_US = 10000;

    private final IEncodeListener mEncodeListener;
    /**
     * One BufferInfo is reused for every output dequeue, so it is valid only until the next one.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mMediaCodec;
    /**
     * The encoder chosen for mColorFormat; null means the platform's default H.264 encoder.
     */
    private String mCodecName;
    private int mColorFormat;
    private boolean mStarted;
    /**
     * The start time is in microseconds. A frame queued 33,000 µs after start gets that value as
     * its timestamp, and the listener sees 33 ms.
     */
    private long mStartTimeUs;
    /**
     * Grows to the largest unit seen so far and never shrinks, so the listener gets the same array
     * each time.
     */
    private byte[] mOutData = new byte[0];

    public HardEncoder(IEncodeListener encodeListener) {
        mEncodeListener = encodeListener;
        selectCodec();
    }

    /**
     * Takes the first H.264 encoder that accepts an NV12 or I420 buffer layout. Without one, the
     * default encoder gets COLOR_FormatYUV420Flexible and I420 frames.
     */
    @SuppressWarnings("deprecation")
    private void selectCodec() {
        // This default stays, with mCodecName null, when no encoder in the loop matches.
        mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !Arrays.asList(info.getSupportedTypes()).contains(MIME_TYPE)) {
                continue;
            }
            // The first match wins, in codec list order and then in the order of each codec's
            // color formats.
            for (int colorFormat : info.getCapabilitiesForType(MIME_TYPE).colorFormats) {
                if (HardEncoderHelper.isNv12ColorFormat(colorFormat)
                        || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    mCodecName = info.getName();
                    mColorFormat = colorFormat;
                    Log.i(TAG, "encoder " + mCodecName + " color format " + colorFormat);
                    return;
                }
            }
        }
    }

    @Override
    public synchronized void initEncoder(int width, int height) {
        // Releasing first lets initEncoder be called again for a new size without leaving the old
        // codec running.
        releaseEncoder();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        try {
            mMediaCodec = mCodecName != null ? MediaCodec.createByCodecName(mCodecName)
                    : MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "init encoder error: " + width + ", " + height, e);
            // After a failed configure the codec is null, so startEncoder returns early and
            // addFrame drops every frame.
            releaseEncoder();
        }
    }

    @Override
    public synchronized void startEncoder() {
        // A second start is ignored, so the time base from the first one stays.
        if (mMediaCodec == null || mStarted) {
            return;
        }
        mMediaCodec.start();
        mStarted = true;
        mStartTimeUs = System.nanoTime() / 1000;
    }

    @Override
    public synchronized void releaseEncoder() {
        if (mMediaCodec == null) {
            return;
        }
        try {
            // A codec that was configured but never started is released without stop.
            if (mStarted) {
                mMediaCodec.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop encoder error: " + e);
        }
        mMediaCodec.release();
        mMediaCodec = null;
        // Clearing this makes addFrame and requestKeyFrame return early until the next init and
        // start.
        mStarted = false;
    }

    @Override
    public synchronized void requestKeyFrame() {
        if (!mStarted) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mMediaCodec.setParameters(params);
    }

    @Override
    public int getEncoderSupportColorFormat() {
        return mColorFormat;
    }

    @Override
    public synchronized void addFrame(byte[] data, int length) {
        if (!mStarted) {
            return;
        }
        try {
            // Waits at most TIMEOUT_US for an input slot.
            int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = mMediaCodec.getInputBuffer(index);
                // clear sets the position back to 0, so the frame is written from the start of the
                // slot.
                input.clear();
                input.put(data, 0, length);
                mMediaCodec.queueInputBuffer(index, 0, length, System.nanoTime() / 1000 - mStartTimeUs, 0);
            } else {
                Log.d(TAG, "no input buffer, frame dropped");
            }
            // The drain also runs when the frame was dropped, so earlier output still reaches the
            // listener.
            drainEncoder();
        } catch (IllegalStateException e) {
            Log.e(TAG, "encode error: " + e);
        }
    }

    private void drainEncoder() {
        while (true) {
            // A zero timeout makes this return INFO_TRY_AGAIN_LATER at once when nothing is ready,
            // which ends the loop.
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (index < 0) {
                // Output format or buffers changed: nothing to send.
                continue;
            }
            int size = mBufferInfo.size;
            if (mOutData.length < size) {
                mOutData = new byte[size];
            }
            ByteBuffer output = mMediaCodec.getOutputBuffer(index);
            // The unit starts at the offset in BufferInfo, not always at 0.
            output.position(mBufferInfo.offset);
            output.get(mOutData, 0, size);
            // The buffer goes back to the codec before the listener runs, since the bytes are
            // already copied.
            mMediaCodec.releaseOutputBuffer(index, false);
            // Units of size 0 are released without reaching the listener.
            if (size > 0) {
                mEncodeListener.onEncodeData(mOutData, size, (int) (mBufferInfo.presentationTimeUs / 1000));
            }
        }
    }
}
