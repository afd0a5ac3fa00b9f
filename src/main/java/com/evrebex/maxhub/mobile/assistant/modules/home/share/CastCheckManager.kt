/*
 * Runs five casting checks in fixed order: screen mirror, camera mirror, photo, video, audio. It
 * stops at the first one that shows its dialog, so at most one dialog appears per call. Every
 * check is built fresh with the same context and requested type. True means a conflicting cast was
 * found and a dialog is up; false means nothing else is casting.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import com.evrebex.maxhub.mobile.common.utils.RLog

class CastCheckManager(
    var context: Context,
    var requestCastType: Int
) {

    fun showDialogWhenCasting(): Boolean {
        ScreenMirrorCastingCheck(context, requestCastType).run {
            // Inside run this calls the check's own showDialogWhenCasting, not the manager's, so
            // there is no recursion; the return leaves the whole method.
            if (showDialogWhenCasting()) {
                RLog.d("ScreenMirrorCastingCheck hit")
                return true
            }
        }
        CameraMirrorCastingCheck(context, requestCastType).run {
            if (showDialogWhenCasting()) {
                RLog.d("CameraMirrorCastingCheck hit")
                return true
            }
        }
        PhotoCastingCheck(context, requestCastType).run {
            if (showDialogWhenCasting()) {
                RLog.d("PhotoCastingCheck hit")
                return true
            }
        }
        VideoCastingCheck(context, requestCastType).run {
            if (showDialogWhenCasting()) {
                RLog.d("videoCastingCheck hit")
                return true
            }
        }
        AudioCastingCheck(context, requestCastType).run {
            if (showDialogWhenCasting()) {
                RLog.d("AudioCastingCheck hit")
                return true
            }
        }
        return false
    }
}
