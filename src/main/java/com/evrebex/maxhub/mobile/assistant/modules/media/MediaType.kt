/*
 * Media categories with integer codes 1 to 4. The Int overload of valueOf maps a code back to its
 * constant and throws RuntimeException for any other code, such as 5.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media

enum class MediaType(val value: Int) {
    VIDEO(0x1), AUDIO(0x2), PHOTO(0x3), FILE(0x4);

    companion object {

        var keyMediaType: String = "keyMediaType"

        fun isVideo(value: Int): Boolean {
            return VIDEO.value == value
        }

        fun valueOf(value: Int): MediaType {
            return when (value) {
                0x1 -> VIDEO
                0x2 -> AUDIO
                0x3 -> PHOTO
                0x4 -> FILE
                else -> {
                    throw RuntimeException("no exsists media value")
                }
            }
        }
    }
}
