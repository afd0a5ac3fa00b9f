// Stand-in for the dueeeke video player's ExoPlayer factory: DKVideoPlayer 3.3.7's
// (xyz.doikki.android.dkplayer:player-exo), which plays through ExoPlayer.
package com.dueeeke.videoplayer.exo;

public class ExoMediaPlayerFactory extends xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory {

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }
}
