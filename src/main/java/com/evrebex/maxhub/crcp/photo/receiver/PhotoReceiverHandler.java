/*
 * Binds one session id to a PhotoBrowseReceiver so a request handler can answer that session
 * without carrying the id. Each send method forwards its arguments, with the stored id put first,
 * to the matching native call on the receiver, which does the actual sending.
 */
package com.evrebex.maxhub.crcp.photo.receiver;

/**
 * Answers the photo request of one session through its receiver.
 */
public class PhotoReceiverHandler {

    /**
     * Fixed at construction, so every answer from this handler goes to the same session.
     */
    private final String mSessionId;

    private final PhotoBrowseReceiver mPhotoBrowseReceiver;

    public PhotoReceiverHandler(String sessionId, PhotoBrowseReceiver photoBrowseReceiver) {
        mSessionId = sessionId;
        mPhotoBrowseReceiver = photoBrowseReceiver;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void sendPhotoSuccess() {
        mPhotoBrowseReceiver.nativeSendPhotoSuccess(mSessionId);
    }

    public void sendPhotoFail() {
        mPhotoBrowseReceiver.nativeSendPhotoFail(mSessionId);
    }

    public void sendOutOfRange(int length) {
        mPhotoBrowseReceiver.nativeSendOutOfRange(mSessionId, length);
    }

    public void sendLoadProgress(int progress) {
        mPhotoBrowseReceiver.nativeSendLoadProgress(mSessionId, progress);
    }

    /**
     * The values reach the receiver in the order scale, pivotX, pivotY.
     */
    public void sendScale(double scale, double pivotX, double pivotY) {
        mPhotoBrowseReceiver.nativeSendScale(mSessionId, scale, pivotX, pivotY);
    }

    /**
     * Tells the sender the display left the photo, so it leaves too.
     */
    public void sendExitPhoto() {
        mPhotoBrowseReceiver.nativeExit(mSessionId);
    }
}
