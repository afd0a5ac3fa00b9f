/*
 * Overlay permission dialog showing the float-window item.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.permission

import android.app.Activity
import android.view.View
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.AppFloatWindow

class FloatWindowPermissionDialog(override var context: Activity) : BasePermissionDialog(context) {

    init {
        // This init runs after the base init, so it replaces the base confirm action: confirm
        // sends the user to AppFloatWindow's overlay permission flow instead of the general
        // settings page.
        setPositiveClickListener(View.OnClickListener {
            AppFloatWindow.getInstance().gotoGetOverlayPermission(this.context)
            dismiss()
        })
    }

    override fun addData() {
        addFloatWindowItem();
    }
}
