/*
 * Checks for video casting, in the same way as the screen-mirror check, and the init block sets
 * the casting type to the companion value 4. isCasting reads the shared GlobalCastMediaInfo state
 * rather than the SDK. The dialog's positive button stops the media cast in ScreenShareSDKManager,
 * resets GlobalCastMediaInfo and then dismisses the dialog.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.GlobalCastMediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager

/**
 * @description: 视频镜像状态检测
 */
class VideoCastingCheck(context: Context, requestCastType: Int) :
    AbsCastingCheck(context, requestCastType) {
    companion object {
        var castingTypeVideoCasting: Int = 4
    }

    init {
        castingType = castingTypeVideoCasting
    }


    override fun createUsingDialog(): FunctionUsingDialog {
        val videoCastingDialog = FunctionUsingDialog(context)
        videoCastingDialog.setPositiveClickListener {
            ScreenShareSDKManager.stopMediaCast()
            GlobalCastMediaInfo.reset()
            videoCastingDialog.dismiss()
        }
        return videoCastingDialog
    }

    override fun isCasting(): Boolean {
        return GlobalCastMediaInfo.isVideoCasting()
    }
}
