/*
 * Caches PhotoHelper's photo list and returns either all of it or the items at given positions,
 * loading the cache first if it is still empty.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.photo

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

object PhotoManager {
    private const val TAG = "PhotoManager"

    private var mPhotoInfos : List<MediaInfo>? = null

    fun loadPhotoInfos(positions : IntArray): List<MediaInfo> {
        if (mPhotoInfos == null){
            loadPhotoInfos()
        }
        val photoInfos = ArrayList<MediaInfo>()
        if (mPhotoInfos != null){
            positions.forEach {
                // Positions keep their order and repeats, so [2, 0] gives the third photo and then
                // the first; a position out of range throws.
                photoInfos.add(mPhotoInfos?.get(it)?: throw NullPointerException())
            }
        }
        return photoInfos
    }

    fun loadPhotoInfos(): List<MediaInfo>? {
        mPhotoInfos = PhotoHelper.loadPhotoInfos()
        return mPhotoInfos
    }
}
