// Stand-in for the dueeeke video player's PlayerUtils: hands on to DKVideoPlayer 3.3.7's
// (xyz.doikki.android.dkplayer:dkplayer-java).
package com.dueeeke.videoplayer.util;

public final class PlayerUtils {
    private PlayerUtils() {
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String stringForTime(int timeMs) {
        return xyz.doikki.videoplayer.util.PlayerUtils.stringForTime(timeMs);
    }
}
