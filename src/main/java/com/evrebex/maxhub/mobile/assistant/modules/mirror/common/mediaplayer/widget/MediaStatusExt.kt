package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

import com.evrebex.maxhub.screensharesdk.media.MediaStatus

/**
 * MediaStatus是否是停止状态
 */

fun MediaStatus.isIdle() = (this == MediaStatus.END || this == MediaStatus.IDLE)

/**
 * MediaStatus是否是播放状态
 */

fun MediaStatus.isPlaying() = (this == MediaStatus.PLAYING)

/**
 * MediaStatus是否是暂停状态
 */

fun MediaStatus.isPause() = (this == MediaStatus.PAUSE)
