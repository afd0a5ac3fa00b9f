/*
 * Shows a video preview with a time label while the user seeks. Assigning mediaInfo loads its uri
 * into the layout's video view. Each startSeekTo call moves the video to the given position and
 * writes "current/total" time, with the current part coloured. mediaInfo must be assigned before
 * startSeekTo, because its duration is read with a non-null assertion. Playback errors reported by
 * the video view stop playback.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

import kotlinx.android.synthetic.main.media_video_preview.view.*

class VideoPreviewViewView : RelativeLayout, IPreviewView {

    override var mediaInfo: MediaInfo? = null
        get() = field
        set(value) {
            field = value
            // The listener is registered again on every assignment; returning true tells the video
            // view the error has been handled.
            vdVideoPreview.setOnErrorListener { _, _, _ ->
                stopSeekTo()
                true
            }
            // An exception from loading the uri is printed and swallowed, so the field keeps the
            // new value even if nothing loads.
            try {
                vdVideoPreview.setVideoURI(value?.uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    constructor(context: Context?) : super(context) {
        View.inflate(App.instance, R.layout.media_video_preview, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // GONE rather than INVISIBLE, so a hidden preview takes no layout space.
    override fun setVisible(visible: Boolean) {
        if (visible) {
            this.visibility = View.VISIBLE
        } else {
            this.visibility = View.GONE
        }
    }

    override fun startSeekTo(progress: Int) {
        vdVideoPreview.seekTo(progress)
        // progress is both the seek position and the value formatted as the current time.
        val currentTime = TimeUtil.getShowTime(progress.toLong(), "time_short_type")
        val timeText =
            SpannableString(currentTime + "/" + TimeUtil.getShowTime(mediaInfo!!.duration, "time_short_type"))
        val foregroundColorSpan =
            ForegroundColorSpan(resources.getColor(R.color.btn_blue_normal))
        // Only characters 0 until currentTime.length are coloured, so the "/" and the total
        // duration keep the default colour.
        timeText.setSpan(
            foregroundColorSpan,
            0,
            currentTime.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvMediaPreviewTime.text = timeText
    }

    private fun stopSeekTo() {
        try {
            vdVideoPreview.stopPlayback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
