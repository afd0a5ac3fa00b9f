package com.evrebex.maxhub.crcp.media.receiver;

/**
 * Commands for the media one session plays.
 */
public interface OnMediaPlayListener {
    void onMediaStart();

    void onMediaPause();

    /**
     * @param progress the position to seek to, 0..1 of the length
     */
    void onMediaProgressCommand(double progress);

    void onExitMedia();

    /**
     * @param volume the change the sender asks for, e.g. +1 or -1
     */
    void onChangeVolume(int volume);
}
