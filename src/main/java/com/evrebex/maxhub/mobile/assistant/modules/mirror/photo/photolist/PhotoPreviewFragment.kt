/*
 * Shows one photo as a ZoomImageView that Glide loads from the MediaInfo uri. The uri is read from
 * the fragment's arguments, so a recreated fragment shows the same photo.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.views.ZoomImageView

/**
 * Keeps its MediaInfo in its arguments, from which a fragment the framework recreates reads it again.
 */
class PhotoPreviewFragment() : Fragment() {

    constructor(mediaInfo: MediaInfo) : this() {
        arguments = Bundle().apply { putSerializable("mediaInfo", mediaInfo) }
    }

    /**
     * Read on each access; requireArguments throws if the fragment was created without arguments.
     */
    private val mediaInfo get() = requireArguments().getSerializable("mediaInfo") as MediaInfo

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val imageView = ZoomImageView(App.instance)
        imageView.setZoomImageViewListener(null)
        // Glide is bound to the application context rather than to this fragment, so the load is
        // not tied to the fragment's lifecycle.
        Glide.with(App.instance).load(mediaInfo.uri).into(imageView)
        return imageView
    }

}
