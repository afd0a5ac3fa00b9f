package com.evrebex.maxhub.crcp.video.receiver;

/**
 * Controls, from the receiving end, the mirror a session's sender streams.
 */
public interface VideoReceiverController {
    /**
     * Asks the session's sender to start streaming to this receiver.
     */
    void playFrom(String sessionId, int qualityLevel);

    void requestKeyFrameFrom(String sessionId);

    void teardownFrom(String sessionId);
}
