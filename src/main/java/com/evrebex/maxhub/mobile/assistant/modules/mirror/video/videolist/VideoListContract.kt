package com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface VideoListContract {
    interface View : IBaseView {
        /**
         * The presenter in this package calls this with isSuccess false and no list when loading fails.
         */
        fun onLoadVideoListResult(isSuccess: Boolean, videoList: MutableList<MediaInfo>?)
    }

    interface Presenter : IPresenter<View> {
        fun loadVideoList()
    }
}
