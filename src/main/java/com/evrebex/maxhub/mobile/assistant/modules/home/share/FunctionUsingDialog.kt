/*
 * Dialog whose message joins the two intercept-mirroring strings with a comma; casting checks
 * attach the action that stops their cast.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import com.evrebex.maxhub.mobile.assistant.R

class FunctionUsingDialog(context: Context) : BaseConfirmDialog(context) {

    init {
        setMessage(context.getString(R.string.device_tip_intercept_mirroring) +
                ","+context.getString(R.string.device_msg_intercept_mirroring))
    }
}
