/*
 * Plays one media item in a video player page. The MediaInfo is kept in the fragment's arguments.
 * onActivityCreated builds the player from it once the view exists, onPause pauses that player and
 * onDestroyView releases it. The player is never held in a field: each step looks it up again by
 * id in the inflated layout, so every one of them needs the view to still exist. A listener added
 * to the player also releases it when the play state matches the value it checks.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.MediaControlView
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.player.VideoView

/**
 * Receives its MediaInfo through the constructor and keeps it in its arguments, from which a
 * fragment the framework recreates reads it again.
 */
class MediaPreviewFragment() : Fragment() {

    constructor(mediaInfo: MediaInfo) : this() {
        arguments = Bundle().apply { putSerializable("mediaInfo", mediaInfo) }
    }

    /**
     * Read anew on each access rather than cached, so a recreated fragment gets it back from its
     * restored arguments. requireArguments throws if the fragment was made through the empty
     * constructor.
     */
    private val mediaInfo get() = requireArguments().getSerializable("mediaInfo") as MediaInfo

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(App.instance, R.layout.media_video_view, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Called after onCreateView has returned, so requireView inside initPlayerView can find
        // the player.
        initPlayerView(mediaInfo)
    }

    override fun onResume() {
        super.onResume()
        RLog.d("onResume $mediaInfo")
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever this fragment is paused, for instance when the activity goes to
        // the background.
        requireView().findViewById<VideoView>(R.id.videoView)?.pause()
        RLog.d("onPause $mediaInfo")
    }

    override fun onStop() {
        super.onStop()
        RLog.d("onStop $mediaInfo")
    }

    override fun onDestroyView() {
        // The view is gone by onDestroy, so the player is released with it here.
        requireView().findViewById<VideoView>(R.id.videoView)?.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        RLog.d("onDestroy $mediaInfo")
    }

    private fun initPlayerView(mediaInfo: MediaInfo) {
        val videoView = requireView().findViewById<VideoView>(R.id.videoView)
        val standardVideoController = StandardVideoController(App.instance)
        val controlView = MediaControlView(App.instance)
        // The control view is filled from the MediaInfo before it is added to the standard
        // controller, and the controller is then set on the player before the URL is given.
        controlView.initMediaView(mediaInfo)
        standardVideoController.addControlComponent(controlView)
        videoView!!.setVideoController(standardVideoController)
        videoView.setUrl(mediaInfo.uri.toString())
        videoView.addOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playState: Int) {
                // 5：播放完成
                if (playState == 5) {
                    requireView().findViewById<VideoView>(R.id.videoView).release()
                    RLog.d("onPlayStateChanged $playState")
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {
                RLog.d("onPlayerStateChanged $playerState")
            }

        })
    }
}
