/*
 * Pairs a list screen that receives loaded MediaInfo items with a presenter that is told the media
 * type and then asked to load.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface MediaContract {

    interface View: IBaseView {

        fun onLoadDataResult(photoList: List<MediaInfo>)
    }

    interface Presenter: IPresenter<View> {

        fun loadDatas()

        fun initMedia(mediaType: Int)
    }
}
