// Stand-in for the dueeeke video player's IControlComponent: DKVideoPlayer 3.3.7's
// (xyz.doikki.android.dkplayer:dkplayer-java), whose controller hands its ControlWrapper on here
// wrapped in the old type.
package com.dueeeke.videoplayer.controller;

public interface IControlComponent extends xyz.doikki.videoplayer.controller.IControlComponent {

    void attach(ControlWrapper controlWrapper);

    @Override
    default void attach(xyz.doikki.videoplayer.controller.ControlWrapper controlWrapper) {
        attach(new ControlWrapper(controlWrapper));
    }
}
