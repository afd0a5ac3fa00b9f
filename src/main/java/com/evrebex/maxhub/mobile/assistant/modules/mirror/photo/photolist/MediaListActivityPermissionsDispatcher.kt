/*
 * Gates photo loading behind storage read and write permissions. The check helper either loads at
 * once or asks the system. The activity must forward the system's permission result to
 * onRequestPermissionsResult, which then loads, reports a plain denial, or reports that the user
 * chose not to be asked again.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * Ties the request to the matching result branch; any other request code falls into the empty else
 * and is ignored.
 */
private const val REQUEST_CHECKFORLOADPHOTOS = 3

private val PERMISSION_CHECKFORLOADPHOTOS = arrayOf(
    "android.permission.READ_EXTERNAL_STORAGE",
    "android.permission.WRITE_EXTERNAL_STORAGE"
)


fun MediaListActivity.checkForLoadPhotosWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKFORLOADPHOTOS)) {
        checkForLoadPhotos()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CHECKFORLOADPHOTOS, REQUEST_CHECKFORLOADPHOTOS)
    }
}


fun MediaListActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKFORLOADPHOTOS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                checkForLoadPhotos()
            } else {
                // After a denial, the system offers no rationale when the user has chosen not to
                // be asked again, so that case goes to onNeverAsk.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKFORLOADPHOTOS)) {
                    onNeverAsk()
                } else {
                    getReadWriteStorageDenied()
                }
            }
        }
        else -> {
        }
    }
}
