package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dueeeke.videoplayer.player.VideoView;
import com.evrebex.maxhub.mobile.assistant.R;

import org.junit.Test;

/**
 * Share tab, video, pick two, preview, cast; then control it on the player.
 */
public class VideoCastTest extends MediaCast {
    @Test
    public void castsVideoAndControlsIt() {
        host.tap("llHomeVideo");
        host.pump(java.time.Duration.ofSeconds(1));
        // newest first: clip2, clip1
        tapItem("rcMediaList", 1, R.id.ivPhotoThumbnail);
        tapItem("rcMediaList", 0, R.id.ivPhotoThumbnail);
        host.tap("tvPreviewPhoto");
        // the preview plays the video; the phone turned, the screen made anew lets that player go
        VideoView player = (VideoView) host.find(host.screen(), "videoView");
        host.tap("ivPlay");
        assertNotEquals(VideoView.STATE_IDLE, player.getCurrentPlayState());
        host.recreate();
        assertEquals(VideoView.STATE_IDLE, player.getCurrentPlayState());
        host.tap("btnStartShare");

        controlPlayback("clip1.mp4", "clip2.mp4");
    }
}
