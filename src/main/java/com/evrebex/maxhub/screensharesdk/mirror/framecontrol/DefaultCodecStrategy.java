/*
 * Capture path in which the virtual display writes straight into the encoder's input surface, so
 * nothing throttles frames: setFrameRate and release do nothing, and each loop call only drains
 * encoder output.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

public class DefaultCodecStrategy implements IEncoderStrategy {
    private VideoEncoder mVideoEncoder;

    @Override
    public void recordVirtualDisplay() {
        mVideoEncoder.recordVirtualDisplay();
    }

    @Override
    public void initVirtualDisplay(VideoEncoder videoEncoder) {
        mVideoEncoder = videoEncoder;

        videoEncoder.createVirtualDisplay(videoEncoder.getEncoderWidth(), videoEncoder.getEncoderHeight());
    }

    @Override
    public void setFrameRate(int frameRate) {

    }

    @Override
    public void release() {

    }
}
