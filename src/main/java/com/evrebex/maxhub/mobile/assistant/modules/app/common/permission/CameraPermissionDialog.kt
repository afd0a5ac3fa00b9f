/*
 * Permission dialog whose list holds just the camera item, with the base dialog's buttons.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.permission

import android.app.Activity

class CameraPermissionDialog(override var context: Activity) : BasePermissionDialog(context) {

    override fun addData() {
        addCameraItem();
    }
}
