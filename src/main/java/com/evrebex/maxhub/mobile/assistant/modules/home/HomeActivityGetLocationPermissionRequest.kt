/*
 * Wraps a HomeActivity so that a location-permission rationale prompt can later either repeat the
 * system request or report denial. It keeps the activity only through a weak reference.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class HomeActivityGetLocationPermissionRequest(target: HomeActivity) : PermissionRequest {
    private val weakTarget: WeakReference<HomeActivity> = WeakReference(target)

    override fun proceed() {
        // If the activity has already been collected, proceed and cancel both return without doing
        // anything.
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.getLocationDenied()
    }

}
