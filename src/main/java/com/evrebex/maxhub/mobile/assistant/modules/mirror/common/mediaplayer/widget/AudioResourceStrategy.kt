/*
 * Resource strategy that always returns the default music mipmap as the player background image.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

import com.evrebex.maxhub.mobile.assistant.R

object AudioResourceStrategy : IResourceStrategy {

    override fun getPlayerImage(): Int  = R.mipmap.music_default_img
}
