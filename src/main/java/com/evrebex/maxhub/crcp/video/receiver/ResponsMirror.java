package com.evrebex.maxhub.crcp.video.receiver;

/**
 * Answer to {@link IDecoderFactory#requestMirrorVideo}: the decoder to take the video, or null to
 * refuse it.
 */
public interface ResponsMirror {
    void notify(IDecoderController decoderController);
}
