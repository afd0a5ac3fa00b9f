// Stand-in for the dueeeke video player's ControlWrapper: DKVideoPlayer 3.3.7's
// (xyz.doikki.android.dkplayer:dkplayer-java), handing every call on to the wrapper the controller
// made, plus the old seekTo(int).
package com.dueeeke.videoplayer.controller;

public class ControlWrapper extends xyz.doikki.videoplayer.controller.ControlWrapper {

    public ControlWrapper(xyz.doikki.videoplayer.controller.ControlWrapper wrapper) {
        super(wrapper, wrapper);
    }

    public void seekTo(int pos) {
        seekTo((long) pos);
    }
}
