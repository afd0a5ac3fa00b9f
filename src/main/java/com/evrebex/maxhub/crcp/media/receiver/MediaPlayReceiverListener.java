package com.evrebex.maxhub.crcp.media.receiver;

/**
 * What {@link MediaPlayReceiver} hears from the phones' MediaPlaySenders, by session.
 */
public interface MediaPlayReceiverListener {
    void onRequest(String sessionId);

    /**
     * @param code     the media type the sender gave (1 video, 2 audio)
     * @param mediaUri the full http URL to fetch the media from
     * @param title    the media's name
     * @param duration the media's length in ms, 0 when the sender does not know it
     */
    void onReceiveMediaUri(String sessionId, int code, String mediaUri, String title, int duration);

    void onChangeVolume(String sessionId, int volume);

    void onMediaStart(String sessionId);

    void onMediaPause(String sessionId);

    void onMediaProgressCommand(String sessionId, double progress);

    void onExitMedia(String sessionId);
}
