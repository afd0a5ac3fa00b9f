package com.evrebex.maxhub.crcp.photo.receiver;

/**
 * Handles a phone's request to show a photo; answer through the handler.
 */
public interface PhotoBrowseRequestHandler {
    void onRequestPhotoShow(PhotoReceiverHandler handler, String url, double scale);
}
