package com.evrebex.maxhub.crcp.video.sender;

/**
 * Controls the mirror of one session from the sending end.
 */
public interface VideoSenderController {
    /**
     * Asks the receiver to take the video; {@link VideoSenderListener#onPlay} follows when it does.
     */
    void play(int qualityLevel);

    void teardown();

    void keepAspectRatio(boolean keepAspectRatio);
}
