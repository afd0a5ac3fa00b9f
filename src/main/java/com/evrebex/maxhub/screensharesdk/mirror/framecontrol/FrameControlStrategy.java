/*
 * Throttles capture by putting GlVideoRender between the virtual display and the encoder: the
 * renderer draws on the encoder's input surface, while the virtual display targets the renderer's
 * own surface, so a captured frame reaches the encoder only when the frame interval allows.
 * setFrameRate forwards to the renderer and is only logged before initVirtualDisplay; release
 * drops the renderer, so a second call does nothing.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * 平滑丢帧策略
 */
public class FrameControlStrategy implements IEncoderStrategy {

    /**
     * Each recordVirtualDisplay call makes one render attempt. Encoder output is drained only
     * through onUpdate, once per attempt, whether it rendered or was throttled.
     */
    private static final String TAG = "FrameControlStrategy";
    private GlVideoRender mVideoRender;

    @Override
    public void recordVirtualDisplay() {
        mVideoRender.start();
    }

    @Override
    public void release() {
        if (mVideoRender != null) {
            mVideoRender.release();
            mVideoRender = null;
        }
    }

    @Override
    public void initVirtualDisplay(VideoEncoder encoder) {
        int width = encoder.getEncoderWidth();
        int height = encoder.getEncoderHeight();
        // The renderer must exist before createVirtualDisplay, which takes the renderer's surface
        // as the display target.
        initEgl(encoder, width, height);
        encoder.createVirtualDisplay(mVideoRender, width, height);
    }

    @Override
    public void setFrameRate(int fps) {
        if (mVideoRender != null) {
            mVideoRender.setFps(fps);
        } else {
            RLog.d(TAG, "setFrameRate mVideoRender not init,ignore");
        }
    }

    private void initEgl(VideoEncoder videoEncoder, int width, int height) {
        mVideoRender = new GlVideoRender(width, height);
        Surface inputSurface = videoEncoder.getInputSurface();
        mVideoRender.init(inputSurface);
        mVideoRender.setCallBack(new GlVideoRender.OnFrameCallback() {
            @Override
            public void onUpdate() {
                videoEncoder.recordVirtualDisplay();
            }
        });
    }
}
