package com.evrebex.maxhub.crcp.media.receiver;

/**
 * A session id and the listener for the media it plays.
 */
public class MediaSession {

    private final String mSessionId;

    private final OnMediaPlayListener mOnMediaPlayListener;

    public MediaSession(String sessionId, OnMediaPlayListener onMediaPlayListener) {
        mSessionId = sessionId;
        mOnMediaPlayListener = onMediaPlayListener;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public OnMediaPlayListener getOnMediaPlayListener() {
        return mOnMediaPlayListener;
    }
}
