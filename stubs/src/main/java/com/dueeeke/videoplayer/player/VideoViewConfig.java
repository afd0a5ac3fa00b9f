// Stand-in for the dueeeke video player's VideoViewConfig: its builder is DKVideoPlayer 3.3.7's
// (xyz.doikki.android.dkplayer:dkplayer-java).
package com.dueeeke.videoplayer.player;

public final class VideoViewConfig {
    private VideoViewConfig() {
    }

    public static xyz.doikki.videoplayer.player.VideoViewConfig.Builder newBuilder() {
        return xyz.doikki.videoplayer.player.VideoViewConfig.newBuilder();
    }
}
