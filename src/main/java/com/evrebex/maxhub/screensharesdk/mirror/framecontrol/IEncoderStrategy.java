/*
 * Hooks VideoEncoder delegates to: display setup, per-loop draining, frame rate and release.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

public interface IEncoderStrategy {
    void recordVirtualDisplay();

    void release();

    void initVirtualDisplay(VideoEncoder videoEncoder);

    void setFrameRate(int frameRate);
}
