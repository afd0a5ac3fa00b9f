/*
 * Splits photo browsing into an MVP pair: Presenter takes requests to load, show, zoom or stop,
 * and View receives their results.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

/**
 * 功能描述：图片播放接口
 */

interface PhotoBrowserContract {

    /**
     * Callbacks from the presenter. The activity runs the widget work of most of them through
     * runOnUiThread.
     */
    interface View : IBaseView {
        /**
         * 加载全部照片回调[photoList] 具体的一组
         */
        fun onLoadPhotoResult(photoList: List<MediaInfo>)

        /**
         * 更换图片比例
         */
        fun changePhotoScale(centerX:Double,centerY:Double, scale: Double)

        /**
         * 照片传输成功
         */
        fun onPhotoBrowseSuccess()

        /**
         * 照片传输失败
         */
        fun onPhotoBrowseError()

        /**
         * 照片超出传输范围
         */
        fun onPhotoBrowseOfRange()

        /**
         * The activity handles this by clearing cast info, calling exitPhotoBrowse and closing.
         */
        fun exitFromServer()
        /**
         * The activity sets its start/stop button to match this value.
         */
        fun onMirrorSateChange(isMirroring: Boolean)
    }

    /**
     * Implementations get the view through attachView, which the activity calls before its first
     * request.
     */
    interface Presenter : IPresenter<View> {

        /**
         * 正常情况下用来加载图片
         */
        fun loadPhotos()

        /**
         * 根据position加载指定的照片信息
         */
        fun loadPartPhotoInfos(position: IntArray): List<MediaInfo>?

        /**
         * 加载全部照片信息
         */
        fun loadAllPhotoInfos(): List<MediaInfo>?

        /**
         * 更新某一张照片信息
         */
        fun requestPhotoShow(photo: BaseFileInfo)

        /**
         * 处理缩放事件
         */
        fun requestPhotoScaleChange(centerX: Double, centerY: Double, scale: Double)

        /**
         * 退出图片浏览
         */
        fun exitPhotoBrowse()
    }

}
