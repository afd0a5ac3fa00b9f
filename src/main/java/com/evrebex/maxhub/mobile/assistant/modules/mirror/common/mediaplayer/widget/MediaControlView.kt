/*
 * Draws the play button, seek bar, time labels and audio indicator of a player control layer, and
 * sends user input to the player's ControlWrapper. The player attaches the wrapper through attach,
 * then drives the view with onPlayStateChanged and repeated setProgress calls. initMediaView must
 * run first so the state handlers have a MediaInfo. A seek-bar drag sets mIsDragging, which pauses
 * setProgress updates until the drag ends and a seek is issued. The idle, playing and pause
 * helpers switch labels, icons and the audio indicator depending on whether the media is video or
 * audio.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.util.PlayerUtils

/**
 * 媒体显示及控制类
 */
class MediaControlView : FrameLayout, IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only by attach; the click and seek callbacks use it, so touching the controls before
     * attach throws UninitializedPropertyAccessException.
     */
    private lateinit var mControlWrapper: ControlWrapper

    /**
     * Set only by initMediaView; the handlers for states -1, 0, 3, 4 and 5 read it, so
     * initMediaView must run before the player reports those states.
     */
    private lateinit var mediaInfo: MediaInfo

    /**
     * A null context throws NullPointerException here; every constructor then inflates and wires
     * the layout through init.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        init()
    }

    /**
     * Inflates the control layout into this view and registers this object as the play button's
     * click listener and the seek bar's change listener.
     */
    fun init() {
        inflate(context, R.layout.local_media_player_layout_control_view, this)
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener(this)
        findViewById<SeekBar>(R.id.sbPlayProgress).setOnSeekBarChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.dueeeke.videocontroller.R.id.ivPlay -> {
                mControlWrapper.let {
                    it.togglePlay()
                }
            }
        }
    }

    /**
     * SeekBar显示拖动信息
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Ignores changes made in code, such as those from setProgress, so only drags update the
        // time label.
        if (!fromUser) {
            return
        }
        mControlWrapper.let {
            // Multiplies before dividing to keep integer precision: duration 200000, progress 250
            // and max 1000 give 200000*250/1000 = 50000, which is shown as the elapsed time.
            var newPosition = it.duration * progress
            newPosition /= findViewById<SeekBar>(R.id.sbPlayProgress).max
            findViewById<TextView>(R.id.tvMediaTime).setText(PlayerUtils.stringForTime(newPosition.toInt()))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Stopping progress updates and fade-out keeps the controller visible and stops player
        // ticks from moving the thumb during the drag.
        mIsDragging = true
        mControlWrapper.let {
            it.stopProgress()
            it.stopFadeOut()
        }
    }

    /**
     * Shared by the tracking callbacks and setProgress; it is true from the start of a drag until
     * the seek is issued.
     */
    private var mIsDragging = false

    /**
     * 拖动SeekBar，进行快进
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val duration = mControlWrapper.duration
        // Uses the same scaling as onProgressChanged to turn the released thumb position into a
        // playback position for seekTo.
        var newPosition = duration * seekBar!!.progress
        newPosition /= findViewById<SeekBar>(R.id.sbPlayProgress).max
        mControlWrapper.let {
            it.seekTo(newPosition.toInt())
        }
        // Cleared before progress restarts so that the next setProgress tick is applied again.
        mIsDragging = false
        mControlWrapper.startProgress()
        mControlWrapper.startFadeOut()
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View = this

    /**
     * 控制器显示或隐藏
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        RLog.d("onVisibilityChanged $isVisible")
    }

    /**
     *  监听播放状态，playState 取值与 VideoView 的 STATE_* 常量一致
     */
    override fun onPlayStateChanged(playState: Int) {
        RLog.d("onPlayStateChanged $playState")
        // Each branch sets the play button selection and the idle, playing or pause look for the
        // reported state; any other state is only logged.
        when (playState) {
            4 -> {
                setPauseState(mediaInfo)
                findViewById<ImageView>(R.id.ivPlay).let {
                    it.isSelected = false
                }
            }
            3 -> {
                findViewById<ImageView>(R.id.ivPlay).let {
                    it.isSelected = true
                }
                visibility = View.VISIBLE
                mControlWrapper.startProgress()
                setPlayingState(mediaInfo)

            }

            0, 5 -> {
                findViewById<ImageView>(R.id.ivPlay).let {
                    it.isSelected = false
                }
                findViewById<SeekBar>(R.id.sbPlayProgress).let {
                    // For states 0 and 5 the bar is filled to its max before the view switches to
                    // the idle look.
                    it.progress = it.max
                }
                setIdleState(mediaInfo)
            }

            6, 7 -> {
                findViewById<ImageView>(R.id.ivPlay).let {
                    // For states 6 and 7 the button selection just follows whether the wrapper
                    // reports playing.
                    it.isSelected = mControlWrapper.isPlaying
                }
            }

            -1 -> {
                setIdleState(mediaInfo)
                // An error state also shows a short toast through the application instance.
                val toast = Toast.makeText(App.instance, "STATE_ERROR", Toast.LENGTH_SHORT)
                toast.show()
            }

            2 -> {
                findViewById<RelativeLayout>(R.id.bottom_container).let {
                    it.visibility = VISIBLE
                }
            }
        }
    }


    /**
     * 播放模式改变
     */
    override fun onPlayerStateChanged(playerState: Int) {
        RLog.d("onPlayerStateChanged $playerState")
    }

    /**
     * 设置播放进度
     */
    override fun setProgress(duration: Int, position: Int) {
        RLog.d("setProgress $duration  $position")
        // Skipped while dragging so player ticks cannot snap the thumb away from the finger; a
        // duration of zero or less is ignored too.
        if (mIsDragging) {
            return
        }
        if(duration <= 0)
            return
        findViewById<SeekBar>(R.id.sbPlayProgress).let {
            it.progress = position
        }
        findViewById<SeekBar>(R.id.sbPlayProgress).let {
            // The max is reset to the current duration on every tick, so progress and max share
            // the player's units.
            it.max = duration
        }
        // Fills the bar near the end: duration 60000 and position 59600 leave 400 < 500, so the
        // bar shows as complete.
        if(duration - position < 500){
            findViewById<SeekBar>(R.id.sbPlayProgress).let {
                it.progress = it.max
            }
        }
        findViewById<TextView>(R.id.tvMediaTime).text = PlayerUtils.stringForTime(position)
        findViewById<TextView>(R.id.tvMediaToltalTime).text = PlayerUtils.stringForTime(duration)

    }

    /**
     * 锁定状态改变，用于实现锁屏功能
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        // Locking reports the controller as hidden and unlocking as shown; onVisibilityChanged
        // only logs either.
        onVisibilityChanged(!isLocked, null)
    }

    fun initMediaView(mediaInfo: MediaInfo) {
        this.mediaInfo = mediaInfo
        val duration = mediaInfo.duration
        findViewById<SeekBar>(R.id.sbPlayProgress).let {
            // Sets the bar range from the media's own duration until setProgress replaces it with
            // the player's value.
            it.max = duration.toInt()
        }
        findViewById<TextView>(R.id.tvMediaToltalTime).text = TimeUtil.getShowTime(duration, "time_short_type")
        // Starts in the idle look, so audio shows its name and the paused indicator before
        // playback begins.
        setIdleState(mediaInfo)
    }

    /**
     * 空闲状态
     */
    fun setIdleState(mediaInfo: MediaInfo) {
        // Video hides the description and the indicator, and audio shows its name and the
        // indicator in paused style; media that is neither leaves these views unchanged.
        if (mediaInfo.isVideo()) {
            findViewById<TextView>(R.id.tvPlayDes).let {
                it.visibility = INVISIBLE
            }
            findViewById<RelativeLayout>(R.id.ivMediaPlayingIndicator).let {
                it.visibility = INVISIBLE
            }
        } else if (mediaInfo.isAudio()) {
            findViewById<TextView>(R.id.tvPlayDes).let {
                it.text = mediaInfo.getName()
                it.visibility = VISIBLE
            }
            findViewById<RelativeLayout>(R.id.ivMediaPlayingIndicator).let {
                it.visibility = VISIBLE
            }
            setAudioIndicatorState(false)
        }
    }

    /**
     * 播放状态
     */
    fun setPlayingState(mediaInfo: MediaInfo) {
        // The play text and stop icon are set first. The video branch then hides the text and the
        // audio branch replaces it with the name, so the play text stays only for media that is
        // neither.
        findViewById<TextView>(R.id.tvPlayDes).let {
            it.visibility = VISIBLE
            it.text = context.getString(R.string.media_text_media_play)
        }
        findViewById<ImageView>(R.id.ivPlay).let {
            it.background = context.getDrawable(R.mipmap.video_stop_icon_normal)
        }

        if (mediaInfo.isVideo()) {
            findViewById<TextView>(R.id.tvPlayDes).let {
                it.visibility = INVISIBLE
            }
            findViewById<RelativeLayout>(R.id.ivMediaPlayingIndicator).let {
                it.visibility = INVISIBLE
            }

        }else if (mediaInfo.isAudio()) {
            findViewById<TextView>(R.id.tvPlayDes).let {
                it.text = mediaInfo.getName()
                it.visibility = VISIBLE
            }
            findViewById<RelativeLayout>(R.id.ivMediaPlayingIndicator).let {
                it.visibility = VISIBLE
            }
            setAudioIndicatorState(true)
        }
    }

    fun setPauseState(currentMediaInfo: MediaInfo) {
        findViewById<ImageView>(R.id.ivPlay).let {
            it.background = context.getDrawable(R.mipmap.video_play_icon_normal)
        }

        // Only audio that is not also video gets the pause text and the paused indicator; for
        // video only the button icon changes.
        if (!currentMediaInfo.isVideo() && currentMediaInfo.isAudio()) {
            findViewById<TextView>(R.id.tvPlayDes).let {
                it.visibility = VISIBLE
                it.text = context.getString(R.string.media_text_media_pause)
            }
            setAudioIndicatorState(false)
        }

    }

    /**
     * Swaps both the indeterminate and progress drawables of pbMedia between the playing and
     * paused styles. It then hides the loading line and sets pbMedia gone and visible again, so
     * pbMedia ends up visible.
     */
    private fun setAudioIndicatorState(isPlaying: Boolean) {
        if (isPlaying) {
            findViewById<ProgressBar>(R.id.pbMedia).let {
                it.indeterminateDrawable = context.getDrawable(R.drawable.audio_progressbar_playing)
                it.progressDrawable = context.getDrawable(R.drawable.audio_progressbar_playing)
            }
        } else {
            findViewById<ProgressBar>(R.id.pbMedia).let {
                it.indeterminateDrawable = context.getDrawable(R.drawable.audio_progressbar_pause)
                it.progressDrawable = context.getDrawable(R.drawable.audio_progressbar_pause)
            }
        }
        findViewById<ImageView>(R.id.ivLoadingLine).let {
            it.visibility = GONE
        }
        findViewById<ProgressBar>(R.id.pbMedia).let {
            it.visibility = GONE
        }
        findViewById<ProgressBar>(R.id.pbMedia).let {
            it.visibility = VISIBLE
        }
    }
}
