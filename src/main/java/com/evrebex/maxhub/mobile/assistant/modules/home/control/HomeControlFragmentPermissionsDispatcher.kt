/*
 * Runs the fragment's checkRecordAudio only once RECORD_AUDIO is granted. The check calls it right
 * away or asks the system for the permission. The fragment must forward its permission callback
 * here: a grant runs checkRecordAudio, and a denial goes to onAudioRecordNeverAskAgain or
 * onAudioRecordDenied.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.control

import permissions.dispatcher.PermissionUtils

/**
 * Request code matched in onRequestPermissionsResult; a different code reaching the handler is
 * ignored.
 */
private const val REQUEST_CHECKRECORDAUDIO: Int = 1

fun HomeControlFragment.checkRecordAudioWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this.requireActivity(), *PERMISSION_CHECKRECORDAUDIO)) {
        checkRecordAudio()
    } else {
        requestPermissions(PERMISSION_CHECKRECORDAUDIO, REQUEST_CHECKRECORDAUDIO)
    }
}

private val PERMISSION_CHECKRECORDAUDIO = arrayOf("android.permission.RECORD_AUDIO")


fun HomeControlFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKRECORDAUDIO -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                checkRecordAudio()
            } else {
                // After a denial, no rationale to show means the user chose not to be asked again,
                // so the permanent-denial callback runs instead of the plain one.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        this,
                        *PERMISSION_CHECKRECORDAUDIO
                    )
                ) {
                    onAudioRecordNeverAskAgain()
                } else {
                    onAudioRecordDenied()
                }
            }
        }
    }
}
