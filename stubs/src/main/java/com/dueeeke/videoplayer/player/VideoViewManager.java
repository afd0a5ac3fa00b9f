// Stand-in for the dueeeke video player's VideoViewManager: hands the global player config on to
// DKVideoPlayer 3.3.7's (xyz.doikki.android.dkplayer:dkplayer-java).
package com.dueeeke.videoplayer.player;

public final class VideoViewManager {
    private VideoViewManager() {
    }

    public static void setConfig(xyz.doikki.videoplayer.player.VideoViewConfig config) {
        xyz.doikki.videoplayer.player.VideoViewManager.setConfig(config);
    }
}
