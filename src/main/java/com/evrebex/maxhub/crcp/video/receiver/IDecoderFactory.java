package com.evrebex.maxhub.crcp.video.receiver;

/**
 * Gives a {@link MirrorReceiver} a decoder for each mirror a sender starts.
 */
public interface IDecoderFactory {
    /**
     * @param deviceId the session id of the sender
     */
    void requestMirrorVideo(String deviceId, String encoderName, boolean keepAspectRatio, int qualityLevel,
            ResponsMirror responsMirror);

    /**
     * @return JSON such as {"codec": ["h264"]}
     */
    String getDecoderList();
}
