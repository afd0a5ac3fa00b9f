/*
 * Contract for a preview view that holds a MediaInfo, can be shown or hidden, and accepts a
 * seek-to-progress request.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

interface IPreviewView {


    var mediaInfo: MediaInfo?


    fun setVisible(visible: Boolean)


    fun startSeekTo(progress: Int)


}
