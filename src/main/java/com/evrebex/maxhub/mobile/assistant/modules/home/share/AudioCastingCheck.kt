/*
 * Casting check for audio. It reads the audio state from GlobalCastMediaInfo. Its dialog's confirm
 * button clears the shared media info, stops the media cast and closes.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import android.view.View
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.GlobalCastMediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager

class AudioCastingCheck(
    context: Context,
    requestCastType: Int
) : AbsCastingCheck(context, requestCastType) {
    init {
        // Type 5 is compared with the requested type, so requesting audio while audio is casting
        // shows no dialog.
        castingType = castingTypeAudioCasting
    }

    override fun createUsingDialog(): FunctionUsingDialog {
        return FunctionUsingDialog(context).apply {
            setPositiveClickListener(View.OnClickListener {
                GlobalCastMediaInfo.reset()
                ScreenShareSDKManager.stopMediaCast()
                dismiss()
            })
        }
    }

    override fun isCasting(): Boolean {
        return GlobalCastMediaInfo.isAudioCasting()
    }

    companion object {
        /**
         * Mutable shared value read at construction; changing it affects only checks built
         * afterwards.
         */
        var castingTypeAudioCasting = 5
    }

}
