package com.evrebex.maxhub.crcp.video.sender;

/**
 * The receivers' answers to a {@link MirrorSender}, by session.
 */
public interface VideoSenderListener {
    void onError(String sessionId, int error);

    void onPlay(String sessionId);

    void onResume(String sessionId);

    void onPause(String sessionId);

    /**
     * The receiver ended the mirror.
     */
    void onTeardown(String sessionId);

    void onTcpInfoNotify(String sessionId, int rtt, int congestion, int protocolType, int wrongType);
}
