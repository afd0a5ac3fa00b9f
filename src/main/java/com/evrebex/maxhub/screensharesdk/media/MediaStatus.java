package com.evrebex.maxhub.screensharesdk.media;

/**
 * Playback state of a cast photo or media file on the receiver.
 */
public enum MediaStatus {
    IDLE,
    PLAYING,
    PAUSE,
    END
}
