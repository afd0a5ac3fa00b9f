/*
 * Runs the fragment's enterCameraMirror only once CAMERA is granted. Otherwise it asks the system
 * for the permission. The forwarded permission result enters on a grant, or routes a denial to
 * onNeverAsk or getCameraDenied.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import permissions.dispatcher.PermissionUtils

private const val REQUEST_ENTERCAMERAMIRROR: Int = 2

fun HomeShareFragment.enterCameraMirrorWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this.requireActivity(), *PERMISSION_ENTERCAMERAMIRROR)) {
        enterCameraMirror()
    } else {
        requestPermissions(PERMISSION_ENTERCAMERAMIRROR, REQUEST_ENTERCAMERAMIRROR)
    }
}

private val PERMISSION_ENTERCAMERAMIRROR = arrayOf( "android.permission.CAMERA")

fun HomeShareFragment.onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray
) {
    when (requestCode) {
        REQUEST_ENTERCAMERAMIRROR -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                enterCameraMirror()
            } else {
                // No rationale after a denial means the user chose not to be asked again, so
                // onNeverAsk runs instead of getCameraDenied.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ENTERCAMERAMIRROR)) {
                    onNeverAsk()
                } else {
                    getCameraDenied()
                }
            }
        }
    }
}
