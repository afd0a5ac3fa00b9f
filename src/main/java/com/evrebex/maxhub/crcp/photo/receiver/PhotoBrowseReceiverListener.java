package com.evrebex.maxhub.crcp.photo.receiver;

/**
 * What {@link PhotoBrowseReceiver} hears from the phones' PhotoBrowseSenders, by session.
 */
public interface PhotoBrowseReceiverListener {
    void onRequest(String sessionId);

    /**
     * @param photoUri   the full http URL to fetch the photo from
     * @param maxZoomIn  the largest zoom the sender allows
     */
    void onReceivePhotoUri(String sessionId, int code, String photoUri, double maxZoomIn);

    void onStop(String sessionId);

    void onScale(String sessionId, double scale, double pivotX, double pivotY);
}
