/*
 * Reports whether screen mirroring is running and builds the dialog shown while it is. The init
 * block sets the casting type to the companion value 1. isCasting asks ScreenShareSDKManager
 * directly, and the dialog's positive button stops mirroring through the same manager before
 * closing the dialog.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager

/**
 * desc   : 检测是否正在推送屏幕
 */
class ScreenMirrorCastingCheck(context: Context, requestCastType: Int) :
    AbsCastingCheck(context, requestCastType) {

    companion object {
        var castingTypeScreenMirror: Int = 1
    }

    init {
        castingType = castingTypeScreenMirror
    }

    override fun createUsingDialog(): FunctionUsingDialog {
        val screenMirrorUsingDialog = FunctionUsingDialog(context)
        screenMirrorUsingDialog.setPositiveClickListener {
            ScreenShareSDKManager.stopScreenMirror()
            screenMirrorUsingDialog.dismiss()
        }
        return screenMirrorUsingDialog
    }

    override fun isCasting(): Boolean {
        return ScreenShareSDKManager.isScreenMirroring()
    }
}
