/*
 * Casting check for photos, reading the photo state from GlobalCastMediaInfo. Its confirm button
 * stops the photo cast first, then clears the shared media info, then closes.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import android.view.View
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.GlobalCastMediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager

class PhotoCastingCheck(
    context: Context,
    requestCastType: Int
) : AbsCastingCheck(context, requestCastType) {
    init {
        // Type 3 is compared with the requested type, so a photo request during photo casting
        // shows no dialog.
        castingType = castingTypePhotoMirror
    }

    override fun createUsingDialog(): FunctionUsingDialog {
        return FunctionUsingDialog(context).apply {
            setPositiveClickListener(View.OnClickListener {
                ScreenShareSDKManager.stopPhotoCast()
                GlobalCastMediaInfo.reset()
                dismiss()
            })
        }
    }

    override fun isCasting(): Boolean {
        return GlobalCastMediaInfo.isPhotoCasting()
    }

    companion object {
        var castingTypePhotoMirror = 3
    }
}
