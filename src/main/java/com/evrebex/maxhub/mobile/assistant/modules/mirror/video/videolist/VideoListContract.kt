package com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface VideoListContract {
    interface View : IBaseView {
        /**
         * The presenter in this package only ever calls this with isSuccess set to true.
         */
        fun onLoadVideoListResult(isSuccess: Boolean, audioList: MutableList<MediaInfo>?)
    }

    interface Presenter : IPresenter<View> {
        fun loadVideoList()
    }
}
