package com.evrebex.maxhub.crcp.video.sender;

/**
 * Takes encoded video (H.264 Annex-B) to the receiver of one session.
 */
public interface DataSender {
    void sendData(byte[] data, int offset, int length, long presentationTimeUs);
}
