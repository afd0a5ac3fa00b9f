/*
 * Holds shared constants: numeric media type codes that match MediaInfo's file types, three string
 * keys named for media type, position and data, and a progress value.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common

class MediaContent {
    companion object {
        const val PHOTO         = 3
        const val VIDEO         = 1
        const val AUDIO         = 2

        const val keyMediaType  = "mediaType"
        const val keyMediaPosition  = "mediaPosition"
        const val keyMediaData  = "mediaData"

        val RATIO_CHANGE_PROGRESS = 50
    }
}
