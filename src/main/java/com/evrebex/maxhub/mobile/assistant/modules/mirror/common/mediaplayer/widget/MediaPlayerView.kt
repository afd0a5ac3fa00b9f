/*
 * A playback control bar for mirrored media: it inflates its own layout, sends every button tap to
 * one external listener, and redraws its icons, labels, seek bar and indicator when the owner
 * reports a state change. Taps do nothing until the owner passes its listeners to the public
 * registerListener overload, because onClick only reaches a nullable listener field. The owner
 * then calls initStrategy and initScreenOrientationView to set the starting mode and layout. It
 * also drives the idle, playing, pause and time updates as playback changes. The view keeps only
 * two pieces of state, the play mode and the full-screen flag, and the seek bar's max set during
 * the idle update is what the time and slide calculations read later.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.media.ListRepeat
import com.evrebex.maxhub.mobile.assistant.modules.media.PlayMode
import com.evrebex.maxhub.mobile.assistant.modules.media.RoomPlay
import com.evrebex.maxhub.mobile.assistant.modules.media.SingleRepeat
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.MediaContent
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

import org.jetbrains.anko.dimen

/**
 * The view is its own click listener, so a single onClick branches on view id for all seven
 * targets wired at inflation.
 */
class MediaPlayerView : LinearLayout, View.OnClickListener {
    private var onMediaPlayerViewItemClickListener: OnMediaPlayerViewItemClickListener? = null
    /**
     * Starts as ListRepeat until initStrategy runs, then moves to its own next() value on each tap
     * of the strategy button; getPlayMode returns whatever value is current.
     */
    private var mediaPlayStrategy: PlayMode = ListRepeat
    private var resourceStrategy: IResourceStrategy = VideoResourceStrategy

    /**
     * Written only by initScreenOrientationView, from orientation, and by the full-screen button,
     * which flips it.
     */
    private var isFullScreen = false

    /**
     * Every constructor inflates and wires clicks at once, so the child views exist before any
     * other method looks them up by id.
     */
    constructor(context: Context?) : super(context) {
        registerListener()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        registerListener()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        registerListener()
    }

    /**
     * Inflates into this view as the parent, so the findViewById calls that follow and in every
     * later method find the children. This private no-argument overload is separate from the
     * public one that takes the owner's listeners.
     */
    private fun registerListener(){
        inflate(context, R.layout.media_player_view_layout, this)
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPrePlay).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivNextPlay).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivMediaPlayStrategy).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivMediaList).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFullScreen).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.mediaPlayerRootView).setOnClickListener(this)
    }

    /**
     * Landscape pushes the playing indicator down by px_126 and shows the media list button;
     * portrait uses px_8 and hides it. The cast requires the indicator's parent in the layout to
     * be a LinearLayout.
     */
    fun initScreenOrientationView(isLandScape: Boolean) {
        isFullScreen = isLandScape
        val marginParams =
            findViewById<RelativeLayout>(R.id.ivMediaPlayingIndicator).layoutParams as LinearLayout.LayoutParams
        if (isLandScape) {
            marginParams.topMargin = context.dimen(R.dimen.px_126)
            findViewById<ImageView>(R.id.ivMediaList).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivMediaList).visibility = View.GONE
            marginParams.topMargin = context.dimen(R.dimen.px_8)
        }
        // Assigning the params back is what applies the new top margin.
        findViewById<RelativeLayout>(R.id.ivMediaPlayingIndicator).layoutParams = marginParams

        // Both orientations leave the media choose label invisible but still taking up space.
        setMediaChooseVisibale(View.INVISIBLE)

    }

    /**
     * Redraws the mode icon at once, so the icon matches the mode before any tap.
     */
    fun initStrategy(resourceStrategy: IResourceStrategy, mediaPlayStrategy: PlayMode) {
        this.resourceStrategy = resourceStrategy
        this.mediaPlayStrategy = mediaPlayStrategy
        setStrategyResource(mediaPlayStrategy)
    }

    fun getPlayMode():PlayMode{
        return mediaPlayStrategy
    }

    /**
     * Seek bar drags go straight to the caller's listener. The other item clicks pass through
     * onClick first.
     */
    fun registerListener(
        onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener,
        onMediaPlayerViewItemClickListener: OnMediaPlayerViewItemClickListener
    ) {
        findViewById<SeekBar>(R.id.sbPlayProgress).setOnSeekBarChangeListener(
            onSeekBarChangeListener
        )
        this.onMediaPlayerViewItemClickListener = onMediaPlayerViewItemClickListener
    }

    /**
     * A null view or an id not listed below falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivPlay -> {
                onMediaPlayerViewItemClickListener?.onPlayOrPause()
            }
            R.id.ivPrePlay -> {
                onMediaPlayerViewItemClickListener?.onPrePlay()
            }
            R.id.ivNextPlay -> {
                onMediaPlayerViewItemClickListener?.onNextPlay()
            }
            R.id.ivMediaPlayStrategy -> {
                // The field and icon change before the listener is told, so a listener that calls
                // getPlayMode already sees the new mode.
                val mode = mediaPlayStrategy.next()
                this.mediaPlayStrategy = mode
                setStrategyResource(mode)
                onMediaPlayerViewItemClickListener?.onPlayModeChange(mode)
            }
            R.id.ivMediaList -> {
                onMediaPlayerViewItemClickListener?.onShowMediaList(true)
            }
            R.id.ivFullScreen -> {
                // The icon shows the narrow-screen image while in full screen and the full-screen
                // image otherwise. The listener receives the flag after it has been flipped.
                this.isFullScreen = !this.isFullScreen
                if (this.isFullScreen) {
                    findViewById<ImageView>(R.id.ivMediaList).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivFullScreen).background =
                        context.getDrawable(R.mipmap.video_narrowedscreen_icon)
                } else {
                    findViewById<ImageView>(R.id.ivMediaList).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivFullScreen).background =
                        context.getDrawable(R.mipmap.video_fullscreen_icon)
                }
                onMediaPlayerViewItemClickListener?.onOpenOrCloseFullScreen(this.isFullScreen)
            }
            // A tap on the root, outside the buttons, asks to hide the list, while the list button
            // asks to show it.
            R.id.mediaPlayerRootView ->{
                onMediaPlayerViewItemClickListener?.onShowMediaList(false)
            }
        }
    }

    private fun setStrategyResource(mode: PlayMode) {
        // As an expression with no else branch, this when compiles only if these three types cover
        // every PlayMode.
        findViewById<ImageView>(R.id.ivMediaPlayStrategy).background = when (mode) {
            is SingleRepeat -> context.getDrawable(R.mipmap.music_signle_icon)
            is RoomPlay -> context.getDrawable(R.mipmap.music_shuffle_icon)
            is ListRepeat -> context.getDrawable(R.mipmap.music_list_icon)
        }
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setMediaChooseVisibale(visibale:Int){
        findViewById<TextView>(R.id.tvMediaChoose).visibility = visibale
    }

    fun setMediaPlayModeVisibale(visibale:Int){
        findViewById<ImageView>(R.id.ivMediaPlayStrategy).visibility = visibale
    }

    /**
     * Changes only the label text. If setIdleState hid the label, it stays hidden.
     */
    fun setLoadingState() {
        //loading
        findViewById<TextView>(R.id.tvPlayDes).text = context.getString(R.string.media_text_media_play)
    }

    fun setIdleState(mediaInfo: MediaInfo) {
        //停止播放
        findViewById<TextView>(R.id.tvPlayDes).visibility = View.INVISIBLE
        // The seek bar's max becomes the media duration as an Int, and the total-time label is
        // formatted from that max. For example, an sbDuration of 90000 gives a max of 90000 and a
        // total label built from 90000L, with progress reset to 0.
        findViewById<SeekBar>(R.id.sbPlayProgress).max = mediaInfo.sbDuration.toInt()
        findViewById<SeekBar>(R.id.sbPlayProgress).progress = 0
        findViewById<TextView>(R.id.tvMediaToltalTime).text = TimeUtil.getShowTime(findViewById<SeekBar>(R.id.sbPlayProgress).max.toLong(), "time_short_type")
        findViewById<ImageView>(R.id.ivPlay).background = context.getDrawable(R.mipmap.video_play_icon_normal)
        // Media that is neither video nor audio leaves the indicator as it was.
        if (mediaInfo.isVideo()) {
            setVideoIndicatorState(false)
        } else if (mediaInfo.isAudio()) {
            setAudioIndicatorState(false)
        }
    }

    fun setPlayingState(currentMediaInfo: MediaInfo) {

        // Shown again because setIdleState sets it to INVISIBLE.
        findViewById<TextView>(R.id.tvPlayDes).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvPlayDes).text = context.getString(R.string.media_text_media_play)
        findViewById<ImageView>(R.id.ivPlay).background =
            context.getDrawable(R.mipmap.video_stop_icon_normal)
        if (currentMediaInfo.isVideo()) {
            setVideoIndicatorState(true)
        } else if (currentMediaInfo.isAudio()) {
            setAudioIndicatorState(true)
        }
    }

    private fun setVideoIndicatorState(isPlaying: Boolean) {

        if (isPlaying) {
            findViewById<ProgressBar>(R.id.pbMedia).indeterminateDrawable = context.getDrawable(R.drawable.video_progressbar_playing)
            findViewById<ProgressBar>(R.id.pbMedia).progressDrawable = context.getDrawable(R.drawable.video_progressbar_playing)
        } else {
            findViewById<ProgressBar>(R.id.pbMedia).indeterminateDrawable = context.getDrawable(R.drawable.video_progressbar_pause)
            findViewById<ProgressBar>(R.id.pbMedia).progressDrawable = context.getDrawable(R.drawable.video_progressbar_pause)

        }
        findViewById<ProgressBar>(R.id.pbMedia).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pbMedia).visibility = View.VISIBLE
    }

    private fun setAudioIndicatorState(isPlaying: Boolean) {

        if (isPlaying) {
            findViewById<ProgressBar>(R.id.pbMedia).indeterminateDrawable = context.getDrawable(R.drawable.audio_progressbar_playing)
            findViewById<ProgressBar>(R.id.pbMedia).progressDrawable = context.getDrawable(R.drawable.audio_progressbar_playing)
        } else {
            findViewById<ProgressBar>(R.id.pbMedia).indeterminateDrawable = context.getDrawable(R.drawable.audio_progressbar_pause)
            findViewById<ProgressBar>(R.id.pbMedia).progressDrawable = context.getDrawable(R.drawable.audio_progressbar_pause)

        }
        // Only the audio path hides the loading line image; the video path leaves it untouched.
        findViewById<ImageView>(R.id.ivLoadingLine).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pbMedia).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pbMedia).visibility = View.VISIBLE
    }

    /**
     * The total label is rebuilt from the seek bar's max on every call. The current value sets
     * both the elapsed label and the progress, and toInt truncates values beyond the Int range.
     */
    fun setPlayingTime(current : Long){
        findViewById<TextView>(R.id.tvMediaToltalTime).text =
            TimeUtil.getShowTime(findViewById<SeekBar>(R.id.sbPlayProgress).max.toLong(), "time_short_type")
        findViewById<TextView>(R.id.tvMediaTime).text =
            TimeUtil.getShowTime(current, "time_short_type")
        findViewById<SeekBar>(R.id.sbPlayProgress).progress =
            current.toInt()
    }

    fun setPauseState(currentMediaInfo: MediaInfo) {
        findViewById<TextView>(R.id.tvPlayDes).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvPlayDes).text = context.getString(R.string.media_text_media_pause)
        findViewById<ImageView>(R.id.ivPlay).background =
            context.getDrawable(R.mipmap.video_play_icon_normal)
        if (currentMediaInfo.isVideo()) {
            setVideoIndicatorState(false)
        } else if (currentMediaInfo.isAudio()) {
            setAudioIndicatorState(false)
        }
    }

    /**
     * Only the icons change. The click listeners stay attached, so a tap on a button drawn as
     * disabled still reaches onPrePlay or onNextPlay.
     */
    fun initPreAndNextState(hasPre: Boolean, hasNext: Boolean) {
        if (hasPre) {
            findViewById<ImageView>(R.id.ivPrePlay).background =
                context.getDrawable(R.mipmap.video_above_icon_normal)
        } else {
            findViewById<ImageView>(R.id.ivPrePlay).background =
                context.getDrawable(R.mipmap.video_above_icon_disabled)
        }

        if (hasNext) {
            findViewById<ImageView>(R.id.ivNextPlay).background =
                context.getDrawable(R.mipmap.video_next_icon_normal)
        } else {
            findViewById<ImageView>(R.id.ivNextPlay).background =
                context.getDrawable(R.mipmap.video_next_icon_disabled)
        }
    }

    /**
     * The step is max divided by RATIO_CHANGE_PROGRESS in integer division. With a max of 60000, a
     * divisor of 20 and progress 1000, the result is -2000. The seek bar clamps its own progress
     * to 0, but the unclamped -2000 is what gets returned.
     */
    fun onSlideLeft(): Int {
        val progress =
            findViewById<SeekBar>(R.id.sbPlayProgress).progress - findViewById<SeekBar>(R.id.sbPlayProgress).max / MediaContent.RATIO_CHANGE_PROGRESS
        findViewById<SeekBar>(R.id.sbPlayProgress).progress =
            progress

        return progress
    }

    /**
     * This mirrors onSlideLeft. The returned value can exceed max even though the seek bar clamps
     * its own progress to max.
     */
    fun onSlideRight(): Int {
        val progress =
            findViewById<SeekBar>(R.id.sbPlayProgress).progress + findViewById<SeekBar>(R.id.sbPlayProgress).max / MediaContent.RATIO_CHANGE_PROGRESS
        findViewById<SeekBar>(R.id.sbPlayProgress).progress =
            progress

        return progress
    }

    /**
     * Every callback is invoked from onClick, on the thread that delivers view clicks.
     */
    interface OnMediaPlayerViewItemClickListener {
        fun onPlayOrPause()
        fun onPrePlay()
        fun onNextPlay()
        fun onPlayModeChange(playMode: PlayMode)
        fun onShowMediaList(show : Boolean)
        fun onOpenOrCloseFullScreen(isFullScreen: Boolean)
    }
}
