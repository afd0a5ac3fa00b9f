/*
 * Base for the permission dialogs: cancel only dismisses, and confirm opens the app's permission
 * settings page and then dismisses. Subclasses choose their list through addData and may replace
 * the confirm listener in their own init.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.permission

import android.app.Activity
import android.view.View
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.utils.PermissionPageUtils
import com.evrebex.maxhub.mobile.assistant.utils.ResourceUtils

abstract class BasePermissionDialog(open var context: Activity) : PermissionDialog(context) {

    init {
        //取消
        setNegativeText(ResourceUtils.getString(R.string.common_cancel))
        setNegativeClickListener(View.OnClickListener { dismiss() })

        //确定
        setPositiveText(ResourceUtils.getString(R.string.common_confirm))
        setPositiveClickListener(View.OnClickListener {
            // This context is read when the button is clicked, after construction, so a subclass's
            // overriding property is already set by then.
            PermissionPageUtils.jumpPermissionPage(this.context)
            dismiss()
        })

    }

}
