/*
 * Runs HomeActivity.getLocation only when both coarse and fine location permissions are held.
 * Otherwise it shows the activity's rationale or asks the system directly. The system's answer,
 * matched by REQUEST_GETLOCATION, is routed back to getLocation or getLocationDenied.
 */
@file:JvmName("HomeActivityPermissionsDispatcher")

package com.evrebex.maxhub.mobile.assistant.modules.home

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal val PERMISSION_GETLOCATION = arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")

internal const val REQUEST_GETLOCATION = 0

fun HomeActivity.getLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_GETLOCATION)) {
        getLocation()
    } else {
        // On the rationale path the activity gets a request object, and its prompt later calls
        // proceed or cancel on it instead of the system dialog opening here.
        val shouldShowRequestPermissionRationale = PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETLOCATION)
        if (shouldShowRequestPermissionRationale) {
            getLocationDeniedRationale(HomeActivityGetLocationPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_GETLOCATION, REQUEST_GETLOCATION)
        }
    }
}

fun HomeActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETLOCATION -> {
            // getLocation runs only when verifyPermissions accepts the whole grant array; any
            // other outcome goes to getLocationDenied.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getLocation()
            } else {
                getLocationDenied()
            }
        }
    }
}
