/*
 * Supplies the default placeholder image resource for video items through IResourceStrategy.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

import com.evrebex.maxhub.mobile.assistant.R

object VideoResourceStrategy : IResourceStrategy {
    override fun getPlayerImage(): Int
        = R.mipmap.video_default_img

}
