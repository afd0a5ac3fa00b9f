/*
 * Captures the screen from a MediaProjection on its own thread and forwards each encoded AVC
 * buffer to the mirror data sender. The constructor clamps the requested size through CodecLimit,
 * prepares the encoder, then installs FrameControlStrategy, which starts the codec. After start(),
 * run calls recordScreenData in a loop until stopThreadAndWaitForRelease sets the quit flag.
 * onBufferCountFeedback lowers or restores the frame rate from the receiver's backlog, and an
 * encoder setup failure releases the encoder and stops mirroring.
 */
package com.evrebex.maxhub.screensharesdk.mirror;

import android.media.projection.MediaProjection;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.codec.CodecLimit;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.FrameControlStrategy;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.VideoEncoder;

import java.util.concurrent.atomic.AtomicBoolean;

class ScreenRecorder extends Thread implements VideoEncoder.OnVideoEncodeCallBack {

    private static final String TAG = "ScreenRecorder";
    /**
     * Set by stopThreadAndWaitForRelease and polled by run once per recordScreenData call, so the
     * loop ends after the iteration in progress.
     */
    private AtomicBoolean mIsQuit = new AtomicBoolean(false);
    private VideoEncoder mVideoEncoder;
    private Resolution mRecorderRes;
    /**
     * Backlog thresholds for onBufferCountFeedback; each is the smallest buffer count that selects
     * the lower rate.
     */
    private static final int HIGH_DELAY_COUNT = 8;
    private static final int MEDIUM_DELAY_COUNT = 5;
    private static final int LOW_DELAY_COUNT = 2;
    private static final int DEFAULT_FRAME_RATE = 30;

    ScreenRecorder(MediaProjection mediaProjection, int acquireWidth, int acquireHeight) {
        mRecorderRes = CodecLimit.getMirrorResolution(acquireWidth, acquireHeight);

        RLog.d(TAG, "acquireWidth " + acquireWidth + " acquireHeight " + acquireHeight);
        RLog.d(TAG, "actualWidth " + mRecorderRes.getWidth() + " actualHeight " + mRecorderRes.getHeight());
        mVideoEncoder = new VideoEncoder(mediaProjection, mRecorderRes.getWidth(), mRecorderRes.getHeight());
        mVideoEncoder.setOnScreenCallBack(this);
        // initEncode must come first: it creates the input surface and stores the width and height
        // that the strategy reads.
        mVideoEncoder.initEncode(mRecorderRes.getWidth(), mRecorderRes.getHeight());
        // DEFAULT_FRAME_RATE is passed as the starting frame rate (30); onBufferCountFeedback
        // changes it later.
        mVideoEncoder.initSurfaceStrategy(DEFAULT_FRAME_RATE, new FrameControlStrategy());
    }

    public Resolution getRecorderRes() {
        if (mRecorderRes == null) {
            return new Resolution(1080, 1920);
        }

        return mRecorderRes;
    }

    @Override
    public void run() {
        RLog.i(TAG, "recordVirtualDisplay start");

        try {
            while (!mIsQuit.get()) {
                mVideoEncoder.recordScreenData();
            }
        } catch (Exception e) {
            RLog.e(TAG, "recordVirtualDisplay exception " + e.getLocalizedMessage());
        }

        RLog.i(TAG, "recordVirtualDisplay end");
    }

    @Override
    public void onEncodeVideoData(byte[] encodeByte, int length, long timestampUs) {
        // The array is the encoder's reused output buffer, so only the first length bytes belong
        // to this packet.
        ClientManager.getInstance().getMirrorDataSender().sendPackage(encodeByte, length, timestampUs);
    }

    @Override
    public void onPrepareEncoderFail(String errorMsg) {
        RLog.e(TAG, "onPrepareEncoderFail errorMsg " + errorMsg);
        mVideoEncoder.release();
        ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
    }

    synchronized void resumeRecording() {
        mVideoEncoder.resumeRecording();
    }

    /**
     * The flag is set before release so the loop stops asking for frames; this method returns
     * without joining the thread.
     */
    void stopThreadAndWaitForRelease() {
        RLog.d(TAG, "stopThreadAndWaitForRelease ");
        mIsQuit.set(true);
        mVideoEncoder.release();
    }

    void onBufferCountFeedback(int bufferCount) {
        // 积压的缓冲越多，帧率越低
        if (bufferCount >= HIGH_DELAY_COUNT) {
            mVideoEncoder.setFrameRate(3);
        } else if (bufferCount >= MEDIUM_DELAY_COUNT) {
            mVideoEncoder.setFrameRate(6);
        } else if (bufferCount >= LOW_DELAY_COUNT) {
            mVideoEncoder.setFrameRate(10);
        } else {
            mVideoEncoder.setFrameRate(DEFAULT_FRAME_RATE);
        }
    }
}
