/*
 * Dialog for permissions needed on first launch, filling its list through addAllData instead of a
 * single item.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.permission

import android.app.Activity

/** 首次启动APP需要的权限弹窗 */
class FirstInitPermissionDialog(override var context: Activity) : BasePermissionDialog(context) {

    override fun addData() {
        addAllData()
    }
}
