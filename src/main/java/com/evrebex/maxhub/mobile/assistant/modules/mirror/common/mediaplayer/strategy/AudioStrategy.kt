/*
 * Audio implementation of the media player's strategy, giving the activity audio resources, texts,
 * a description line and album-art thumbnails. Data loading is not done here but forwarded to the
 * injected presenter's audio methods. Unlike the video strategy it offers no fast-forward preview
 * view. The guide check reads and then writes a preference-backed flag, so calling it has a side
 * effect.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.strategy

import android.text.format.Formatter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.media.audio.AudioHelper
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaContract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPlayerActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.AudioResourceStrategy
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.IPreviewView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.IResourceStrategy
import com.evrebex.maxhub.mobile.assistant.utils.Preference
import com.evrebex.maxhub.mobile.assistant.utils.ResourceUtils
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

/**
 * 音频策略
 */
class AudioStrategy(var presenter: MediaContract.Presenter) : IStrategy {
    override fun getResourceStrategy(): IResourceStrategy {
        return AudioResourceStrategy
    }

    /**
     * Null means audio has no fast-forward preview, so callers have to handle the missing view.
     */
    override fun getFastForwardView(): IPreviewView? {
        return null
    }

    override fun getShareFailedMsg(): String {
        return App.instance.getString(R.string.media_share_audio_failed)
    }

    override fun isShowGuide(): Boolean {
        // Reads and writes go through the Preference delegate under key isShowAudioGuide,
        // defaulting to true; the first call returns true and sets it false, so later calls return
        // false.
        var isShowAudioGuide by Preference("isShowAudioGuide", true)
        if (isShowAudioGuide) {
            isShowAudioGuide = false
            return true
        } else {
            return false
        }
    }

    /**
     * The !! throws if ResourceUtils.getString yields null.
     */
    override fun getMediaTypeName(): String = ResourceUtils.getString(R.string.media_type_audio)!!

    override fun getMediaDesc(mediaInfo: MediaInfo): String {
        // %3s applied to an empty string pads it to three spaces, so the result is the size text,
        // three spaces, then the date from millisToyyyyMMdd.
        return String.format("%s%3s%s",
                Formatter.formatFileSize(App.instance, mediaInfo.size),
                "",
                TimeUtil.millisToyyyyMMdd(mediaInfo.date))
    }

    override fun loadMediaData() {
        presenter.loadAudioList()
    }

    override fun loadMediaByPosition(position: Int): MediaInfo {
        return presenter.loadAudioByPosition(position)
    }

    /**
     * The default logo shows while Glide loads the album image looked up by albumId;
     * Glide.with(activity) binds the request to that activity's lifecycle.
     */
    override fun loadThumbnail(context: MediaPlayerActivity, mediaInfo: MediaInfo, img: ImageView) {
        val options = RequestOptions()
                .placeholder(R.mipmap.audio_default_logo)
                .fitCenter()
        Glide.with(context)
                .load(AudioHelper.getAudioImage(App.instance.resources, mediaInfo.albumId))
                .apply(options)
                .into(img)
    }
}
