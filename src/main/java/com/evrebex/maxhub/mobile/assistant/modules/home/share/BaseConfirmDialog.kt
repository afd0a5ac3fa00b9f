/*
 * Confirm/cancel dialog base where cancel just dismisses; subclasses replace the empty message and
 * attach their own confirm action.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import android.view.View
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonDialog

open class  BaseConfirmDialog(context: Context) : CommonDialog(context) {

    init {
        setPositiveText(context.getString(R.string.common_confirm))
        setNegativeText(context.getString(R.string.common_cancel))
        setNegativeClickListener(View.OnClickListener { dismiss() })
        setMessage("")
    }
}
