package com.evrebex.maxhub.crcp.video.receiver;

/**
 * The senders' side of a {@link MirrorReceiver}'s mirrors, by session.
 */
public interface VideoReceiverListener {
    void onPlay(String sessionId);

    void onPause(String sessionId);

    void onError(String sessionId, int error);

    /**
     * The sender ended the mirror.
     */
    void onTeardown(String sessionId);
}
