package com.evrebex.maxhub.screensharesdk;

/**
 * State of the SDK as a whole, kept by ScreenShare.
 */
public enum ScreenShareStatus {
    IDLE,
    CONNECTING,
    CONNECTED,
    PREPARE_MIRROR,
    SCREEN_MIRRORING,
    CAMERA_MIRRORING
}
