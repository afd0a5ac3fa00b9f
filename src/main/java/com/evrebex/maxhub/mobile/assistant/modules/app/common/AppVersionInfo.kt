package com.evrebex.maxhub.mobile.assistant.modules.app.common

import java.io.Serializable

/** APP版本信息 */
data class AppVersionInfo(
    var versionName: String,
    var apkUrl: String,
    var fileSize: Long
) : Serializable
