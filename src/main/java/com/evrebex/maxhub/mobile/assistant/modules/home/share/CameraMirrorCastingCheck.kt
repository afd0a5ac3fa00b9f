/*
 * Casting check for camera mirroring, asking ScreenShareSDKManager whether it is active. The
 * dialog's confirm button stops the camera mirror and closes.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import android.view.View
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager

class CameraMirrorCastingCheck(
    context: Context,
    requestCastType: Int
) : AbsCastingCheck(context, requestCastType) {

    init {
        // Type 2 is compared with the requested type, so requesting camera mirror during camera
        // mirroring shows no dialog.
        castingType = castingTypeCameraMirror
    }

    override fun createUsingDialog(): FunctionUsingDialog {
        return FunctionUsingDialog(context).apply {
            setPositiveClickListener(View.OnClickListener {
                ScreenShareSDKManager.stopCameraMirror()
                dismiss()
            })
        }
    }

    override fun isCasting(): Boolean {
        return ScreenShareSDKManager.isCameraMirroring()
    }

    companion object {
        var castingTypeCameraMirror = 2
    }
}
