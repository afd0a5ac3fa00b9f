/*
 * Describes an album as a BaseFileInfo whose file type is always 0, filled in through a fluent
 * builder that writes straight into a single instance.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.model

import android.net.Uri

import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo

class AlbumInfo : BaseFileInfo() {

    override fun getFileType(): Int = 0

    class Builder {
        /**
         * Created once per Builder, and every setter mutates this same object.
         */
        private val mAlbumInfo: AlbumInfo = AlbumInfo()

        // The album name
        fun setName(name: String): Builder {
            mAlbumInfo.mName = name
            return this
        }

        fun setUri(uri: Uri): Builder {
            mAlbumInfo.uri = uri
            return this
        }

        fun setSize(size: Long): Builder {
            mAlbumInfo.mSize = size
            return this
        }

        fun setDate(date: Long): Builder {
            mAlbumInfo.mDate = date
            return this
        }

        /**
         * Returns the builder's own instance rather than a copy, so later setter calls still
         * change an album that was already built.
         */
        fun build(): AlbumInfo {
            return mAlbumInfo
        }


    }
}
