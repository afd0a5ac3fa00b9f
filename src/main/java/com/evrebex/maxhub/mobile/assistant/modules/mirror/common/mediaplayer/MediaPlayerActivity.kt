/*
 * Drives one cast of a video or audio item from the phone. initView reads the list and the current
 * item from the intent and picks an audio or video strategy. It wires the player, gesture and seek
 * controls, then resumes a cast the display still runs or starts a new one. Status reports reach
 * onMediaStatusChange, which updates the controls and, at END, moves on by the play mode. Gesture
 * and seek bar seeks share seekProgress and are sent only on release.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity
import com.evrebex.maxhub.mobile.assistant.base.MediaPlayerListAdapter
import com.evrebex.maxhub.mobile.assistant.modules.media.ListRepeat
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.media.PlayMode
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.MediaContent
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.di.DaggerMediaComponent
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.di.MediaModule
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.strategy.AudioStrategy
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.strategy.IStrategy
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.strategy.VideoStrategy
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.GestureAreaView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.IPreviewView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.MediaPlayerView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.isIdle
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.isPause
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.isPlaying
import com.evrebex.maxhub.mobile.assistant.modules.wiget.onRightClick
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.media.MediaStatus
import kotlinx.android.synthetic.main.media_player_activity.*

/**
 * Casts a video or audio file to the display and controls it: play/pause, seek, volume,
 * previous/next, play mode, playlist, full screen and stop.
 */
class MediaPlayerActivity : BaseDaggerActivity<MediaContract.View, MediaContract.Presenter>(), MediaContract.View,
        MediaPlayerView.OnMediaPlayerViewItemClickListener, GestureAreaView.OnGestureListener,
        SeekBar.OnSeekBarChangeListener {

    private lateinit var strategy: IStrategy
    private lateinit var adapter: MediaPlayerListAdapter
    // Playlist; the adapter holds this same list object, so it is only changed in place.
    private lateinit var selectMediaInfos: MutableList<MediaInfo>
    private lateinit var currentMediaInfo: MediaInfo
    private var fastForwardView: IPreviewView? = null
    // Last status shown; onMediaPlayTimeUpdate compares against it to catch a play or pause first
    // seen in a time report.
    private var shownStatus: MediaStatus? = null
    // -1 while no seek is in progress; play time reports do not move the bar during a seek.
    private var seekProgress = -1

    // The view is attached before initView, which already asks the presenter for its status and
    // may start a show.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_player_activity)
        presenter.attachView(this)
        initView()
    }

    // Builds the Dagger component with a new MediaModule and injects this activity's fields.
    override fun initInjector() {
        DaggerMediaComponent.builder().mediaModule(MediaModule()).build().inject(this)
    }

    private fun initView() {
        // A missing list extra becomes an empty mutable list, which later means the whole library
        // of this type is loaded.
        selectMediaInfos = (intent.getSerializableExtra(MediaInfo.kSellectMedias) as? MutableList<MediaInfo>) ?: ArrayList()
        // Without a current item extra, the first listed item is used; with neither, the activity
        // closes at once.
        val mediaInfo = intent.getSerializableExtra(MediaInfo.kCurrentMedia) as? MediaInfo ?: selectMediaInfos.firstOrNull()
        if (mediaInfo == null) {
            finish()
            return
        }
        // Items are equal by URI; the list's own element becomes the current one.
        val index = selectMediaInfos.indexOf(mediaInfo)
        currentMediaInfo = if (index < 0) mediaInfo else selectMediaInfos[index]
        // The extra is always VIDEO from the cast paths, so the file type decides.
        strategy = if (currentMediaInfo.fileType == MediaContent.AUDIO ||
                intent.getIntExtra(MediaType.keyMediaType, MediaType.VIDEO.value) == MediaType.AUDIO.value) {
            AudioStrategy(presenter)
        } else {
            VideoStrategy(presenter)
        }

        pageTitleView.setTitleText(strategy.getMediaTypeName())
        pageTitleView.setOnleftClick(View.OnClickListener {
            exitMediaShow()
        })
        pageTitleView.onRightClick(this)

        // The player starts in ListRepeat. The mode it holds is read for previous, next and at
        // END.
        mediaPlayerView.initStrategy(strategy.getResourceStrategy(), ListRepeat)
        mediaPlayerView.registerListener(this, this)
        gestureAreaView.setOnGestureListener(this)
        // A fast-forward preview, if the strategy gives one, is added hidden and shown only during
        // a seek.
        fastForwardView = strategy.getFastForwardView()?.also {
            flFastForward.addView(it as View)
            it.setVisible(false)
        }

        // Without a selection the whole library of this type becomes the playlist.
        val loadAll = selectMediaInfos.isEmpty()
        // An item absent from the list is put first, so the list holds the current item.
        if (index < 0) {
            selectMediaInfos.add(0, currentMediaInfo)
        }
        adapter = MediaPlayerListAdapter(selectMediaInfos, strategy)
        adapter.setSelectPage(currentMediaInfo)
        // Tapping a row casts that row's item at once.
        adapter.setOnItemClickListener { _, _, position -> playMedia(adapter.getItem(position)) }
        rvMediaList.layoutManager = LinearLayoutManager(this)
        rvMediaList.adapter = adapter
        // Runs after the adapter exists because applyOrientation uses it; it runs again on each
        // configuration change.
        applyOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        if ((GlobalCastMediaInfo.isVideoCasting() || GlobalCastMediaInfo.isAudioCasting()) && !presenter.getMediaStatus().isIdle()) {
            // Back from the home screen while the display still shows this cast: take up its state.
            presenter.attachMediaInfo(currentMediaInfo)
            showMedia()
            onMediaStatusChange(presenter.getMediaStatus())
        } else {
            // Any other case casts the current item anew.
            playMedia(currentMediaInfo)
        }
        if (loadAll) {
            strategy.loadMediaData()
        }
    }

    private fun playMedia(mediaInfo: MediaInfo) {
        // The display answers the exit of a running show with one exit notice, which must not
        // start the next item.
        if (!presenter.getMediaStatus().isIdle()) {
            presenter.setNeedStartNext(false)
        }
        // The current item changes before showMedia, so the list, cover and controls show the new
        // one, idle until the display reports play.
        currentMediaInfo = mediaInfo
        showMedia()
        presenter.requestMediaShow(mediaInfo)
        // The item and list are saved in GlobalCastMediaInfo, which exitMediaShow, onExitByServer,
        // onMediaFail and onMediaPlayOutOfRange reset.
        GlobalCastMediaInfo.saveCastingMediaInfo(mediaInfo, selectMediaInfos)
    }

    // Used both for a new cast and a resumed one: selection, buttons, idle controls, cover and
    // preview item all follow currentMediaInfo.
    private fun showMedia() {
        showListState()
        onMediaStatusChange(MediaStatus.IDLE)
        strategy.loadThumbnail(this, currentMediaInfo, ivMediaCover)
        fastForwardView?.mediaInfo = currentMediaInfo
    }

    private fun showListState() {
        adapter.setSelectPage(currentMediaInfo)
        adapter.notifyDataSetChanged()
        // Previous and next are enabled by the item's place in the list, not by the play mode.
        mediaPlayerView.initPreAndNextState(currentMediaInfo.hasPre(selectMediaInfos), currentMediaInfo.hasNext(selectMediaInfos))
    }

    // Left title button: it clears the saved cast and tells the display to leave the show, unlike
    // the back key, which keeps the cast running.
    private fun exitMediaShow() {
        GlobalCastMediaInfo.reset()
        presenter.exitMediaShow()
        finish()
    }

    // An empty result keeps the list as it is. Otherwise the list is replaced, and the current
    // item is put first if the new list lacks it.
    override fun onLoadMediaResult(mediaInfos: List<MediaInfo>) {
        if (mediaInfos.isEmpty()) {
            return
        }
        // The adapter shows this same list.
        selectMediaInfos.clear()
        selectMediaInfos.addAll(mediaInfos)
        if (!selectMediaInfos.contains(currentMediaInfo)) {
            selectMediaInfos.add(0, currentMediaInfo)
        }
        showListState()
    }

    // The display ended the show itself, so nothing is sent back; only the saved cast is cleared.
    override fun onExitByServer() {
        GlobalCastMediaInfo.reset()
        finish()
    }

    // The activity stays open with idle controls, so another item can be started from here.
    override fun onMediaFail() {
        Toast.makeText(this, strategy.getShareFailedMsg(), Toast.LENGTH_SHORT).show()
        GlobalCastMediaInfo.reset()
        onMediaStatusChange(MediaStatus.IDLE)
    }

    override fun onMediaPlayOutOfRange() {
        RLog.d(TAG, "onMediaPlayOutOfRange")
        GlobalCastMediaInfo.reset()
        onMediaStatusChange(MediaStatus.IDLE)
    }

    override fun onMediaPlayTimeUpdate(time: Int) {
        // Outside a seek, seekProgress is -1. During a seek the reported time would pull the bar
        // away from the user's finger.
        if (seekProgress < 0) {
            mediaPlayerView.setPlayingTime(time.toLong())
        }
        // A play time may be the first sign that the display plays or pauses.
        val status = presenter.getMediaStatus()
        // IDLE is left out here, so only a new play or pause status reaches the controls.
        if (status != shownStatus && !status.isIdle()) {
            onMediaStatusChange(status)
        }
    }

    // Called by the presenter and also locally with an expected status, so the controls change
    // before the display confirms.
    override fun onMediaStatusChange(mediaStatus: MediaStatus) {
        shownStatus = mediaStatus
        when {
            mediaStatus.isPlaying() -> mediaPlayerView.setPlayingState(currentMediaInfo)
            mediaStatus.isPause() -> mediaPlayerView.setPauseState(currentMediaInfo)
            // The display ended this item: go on as the play mode says.
            mediaStatus == MediaStatus.END -> {
                // A finishing activity must not start another cast.
                if (isFinishing) {
                    return
                }
                val next = mediaPlayerView.getPlayMode().getPlayModeMediaInfo(selectMediaInfos, currentMediaInfo)
                // If the play mode returns the current item, no new show request is sent. The
                // controls go idle and the presenter shows the same item again.
                if (next == currentMediaInfo) {
                    mediaPlayerView.setIdleState(currentMediaInfo)
                    presenter.showCurrentMediaAgain()
                } else {
                    playMedia(next)
                }
            }
            else -> mediaPlayerView.setIdleState(currentMediaInfo)
        }
    }

    // The new status is shown at once; a later report from the display may change it. Any other
    // status casts the current item anew.
    override fun onPlayOrPause() {
        val status = presenter.getMediaStatus()
        when {
            status.isPlaying() -> {
                presenter.pauseMediaShow()
                onMediaStatusChange(MediaStatus.PAUSE)
            }
            status.isPause() -> {
                presenter.resumeMediaShow()
                onMediaStatusChange(MediaStatus.PLAYING)
            }
            else -> playMedia(currentMediaInfo)
        }
    }

    override fun onPrePlay() {
        // A null result means there is no previous item, and the tap does nothing.
        mediaPlayerView.getPlayMode().getPreMedia(selectMediaInfos, currentMediaInfo)?.let { playMedia(it) }
    }

    override fun onNextPlay() {
        mediaPlayerView.getPlayMode().getNextMedia(selectMediaInfos, currentMediaInfo)?.let { playMedia(it) }
    }

    // The view keeps the mode; it is read when the display ends an item.
    override fun onPlayModeChange(playMode: PlayMode) {
        RLog.d(TAG, "onPlayModeChange $playMode")
    }

    // The list button and the tap that hides the list exist only in landscape.
    override fun onShowMediaList(show: Boolean) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rvMediaList.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    // Only the orientation is requested; the layout switches in applyOrientation once the
    // configuration changes.
    override fun onOpenOrCloseFullScreen(isFullScreen: Boolean) {
        requestedOrientation = if (isFullScreen) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    // Landscape hides the title and list, paints the list black and goes full screen. Portrait
    // shows both, makes the list transparent and leaves full screen.
    private fun applyOrientation(isLandScape: Boolean) {
        mediaPlayerView.initScreenOrientationView(isLandScape)
        adapter.setIsLandScape(isLandScape)
        adapter.notifyDataSetChanged()
        pageTitleView.visibility = if (isLandScape) View.GONE else View.VISIBLE
        rvMediaList.visibility = if (isLandScape) View.GONE else View.VISIBLE
        rvMediaList.setBackgroundColor(if (isLandScape) Color.BLACK else Color.TRANSPARENT)
        if (isLandScape) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    // Each touch starts with no pending seek; only slides after it set one.
    override fun onTouchDown() {
        seekProgress = -1
    }

    // The seek is sent once, on release, and only while the display is not idle. The preview hides
    // either way.
    override fun onTouchUp() {
        fastForwardView?.setVisible(false)
        if (seekProgress >= 0 && !presenter.getMediaStatus().isIdle()) {
            presenter.changeProgress(seekProgress)
        }
        seekProgress = -1
    }

    override fun onSlideLeft() {
        if (!presenter.getMediaStatus().isIdle()) {
            seekTo(mediaPlayerView.onSlideLeft())
        }
    }

    override fun onSlideRight() {
        if (!presenter.getMediaStatus().isIdle()) {
            seekTo(mediaPlayerView.onSlideRight())
        }
    }

    private fun seekTo(progress: Int) {
        // Clamped to the item's length: with sbDuration 120000, a slide to 130000 gives 120000 and
        // one to -500 gives 0.
        seekProgress = progress.coerceIn(0, currentMediaInfo.sbDuration.toInt())
        fastForwardView?.apply {
            setVisible(true)
            startSeekTo(seekProgress)
        }
    }

    // Vertical slides step the display's volume up or down and leave seekProgress alone.
    override fun onSlideUp() {
        presenter.changeSound(true)
    }

    override fun onSlideDown() {
        presenter.changeSound(false)
    }

    // Only user drags change the pending seek; progress set by time reports is ignored.
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            seekProgress = progress
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Starting from the bar's current value means a tap with no drag still seeks to where the
        // bar is.
        seekProgress = seekBar?.progress ?: -1
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Shares onTouchUp, so a seek bar seek is sent the same way as a gesture seek.
        onTouchUp()
    }

    // Full screen is left first; the back key otherwise leaves the cast running, as the home
    // screen resumes it.
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }
        super.onBackPressed()
    }

    companion object {
        private const val TAG = "MediaPlayerActivity"
    }
}
