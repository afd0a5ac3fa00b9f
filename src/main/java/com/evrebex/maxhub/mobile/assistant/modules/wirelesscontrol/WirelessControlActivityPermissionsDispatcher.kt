/*
 * Runs checkRecordAudio only once RECORD_AUDIO is granted, otherwise requests it under code 4. The
 * activity must pass its permission result here, which either runs checkRecordAudio or reports a
 * denial.
 */
@file:JvmName("WirelessControlActivityPermissionsDispatcher")

package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_CHECKRECORDAUDIO = 4

private val PERMISSION_CHECKRECORDAUDIO = arrayOf("android.permission.RECORD_AUDIO")

fun WirelessControlActivity.checkRecordAudioWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKRECORDAUDIO)) {
        checkRecordAudio()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CHECKRECORDAUDIO, REQUEST_CHECKRECORDAUDIO)
    }
}

fun WirelessControlActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Results for any other request code are ignored.
    if (requestCode == REQUEST_CHECKRECORDAUDIO) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            checkRecordAudio()
        } else {
            // No rationale after a denial means the user chose not to be asked again.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKRECORDAUDIO)) {
                onAudioRecordNeverAskAgain()
            } else {
                onAudioRecordDenied()
            }
        }
    }
}
