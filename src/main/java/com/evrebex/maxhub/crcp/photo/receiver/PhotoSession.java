package com.evrebex.maxhub.crcp.photo.receiver;

/**
 * A session id and the listener for the photo it shows.
 */
public class PhotoSession {

    private final String mSessionId;

    private final OnPhotoBrowseListener mOnPhotoBrowseListener;

    public PhotoSession(String sessionId, OnPhotoBrowseListener onPhotoBrowseListener) {
        mSessionId = sessionId;
        mOnPhotoBrowseListener = onPhotoBrowseListener;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public OnPhotoBrowseListener getOnPhotoBrowseListener() {
        return mOnPhotoBrowseListener;
    }
}
