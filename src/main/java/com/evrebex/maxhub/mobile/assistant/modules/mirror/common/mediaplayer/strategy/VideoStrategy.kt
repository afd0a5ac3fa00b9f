/*
 * Video implementation of the media player's strategy, parallel to AudioStrategy. It supplies
 * VideoResourceStrategy, a fast-forward preview view, video-specific texts, and thumbnails loaded
 * straight from each item's uri. List and item loading go to the presenter's video methods, and
 * the one-time guide flag is kept under its own preference key.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.strategy

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaContract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPlayerActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.IPreviewView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.IResourceStrategy
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.VideoPreviewViewView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.VideoResourceStrategy
import com.evrebex.maxhub.mobile.assistant.utils.Preference
import com.evrebex.maxhub.mobile.assistant.utils.ResourceUtils

/**
 * 视频资源策略
 */
class VideoStrategy(var presenter: MediaContract.Presenter) : IStrategy {
    override fun getResourceStrategy(): IResourceStrategy {
        return VideoResourceStrategy
    }

    /**
     * Each call constructs a new view on the application context rather than the activity, so
     * repeated calls give separate instances.
     */
    override fun getFastForwardView(): IPreviewView? {
        return VideoPreviewViewView(App.instance)
    }

    override fun getShareFailedMsg(): String {
        return App.instance.getString(R.string.media_share_video_failed)
    }

    override fun isShowGuide(): Boolean {
        // Key isShowMediaGuide is separate from the audio key, so the video guide is shown once
        // regardless of whether the audio guide has been seen.
        var isShowMediaGuide by Preference("isShowMediaGuide", true)
        if (isShowMediaGuide) {
            isShowMediaGuide = false
            return true
        } else {
            return false
        }
    }

    override fun getMediaTypeName(): String {
        return ResourceUtils.getString(R.string.media_type_video)!!
    }

    override fun getMediaDesc(mediaInfo: MediaInfo): String {
        // Puts the resolution prefix string directly before mediaInfo.resolution, with no
        // separator between them.
        return String.format("%s%s",
                ResourceUtils.getString(R.string.media_file_item_resolution_pre),
                mediaInfo.resolution)
    }

    override fun loadMediaData() {
        presenter.loadVideoList()
    }

    override fun loadMediaByPosition(position: Int): MediaInfo {
        return presenter.loadVideoByPosition(position)
    }

    override fun loadThumbnail(context: MediaPlayerActivity, mediaInfo: MediaInfo, img: ImageView) {
        // A solid color placeholder fills the view while Glide loads from the item's uri directly,
        // unlike the audio side, which looks up album art by albumId.
        val options = RequestOptions()
                .placeholder(R.color.color_image)
                .fitCenter()
        Glide.with(context)
                .load(mediaInfo.uri)
                .apply(options)
                .into(img)
    }
}
