package com.evrebex.maxhub.crcp.media.receiver;

/**
 * Handles a phone's request to play media; answer through the handler.
 */
public interface MediaPlayRequestHandler {
    void onRequestMediaPlay(MediaReceiverHandler handler, String url, String title, int duration);
}
