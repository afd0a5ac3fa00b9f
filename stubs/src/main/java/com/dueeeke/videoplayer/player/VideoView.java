// Stand-in for the dueeeke video player's VideoView (com.dueeeke.videoplayer), which no registry
// serves: the served DKVideoPlayer 3.3.7 view (xyz.doikki.android.dkplayer:dkplayer-java) under the
// old name, so the layout XML and Kotlin's findViewById<VideoView> use it as is.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import xyz.doikki.videoplayer.player.BaseVideoView;

public class VideoView extends xyz.doikki.videoplayer.player.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The old name of the listener; DKVideoPlayer calls it as its own. */
    public interface OnStateChangeListener extends BaseVideoView.OnStateChangeListener {
    }
}
