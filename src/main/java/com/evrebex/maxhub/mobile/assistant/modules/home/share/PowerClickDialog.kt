/*
 * Confirm/cancel dialog asking to confirm shutdown; the caller supplies the confirm action.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context
import com.evrebex.maxhub.mobile.assistant.R

class PowerClickDialog(context: Context) : BaseConfirmDialog(context) {

    init {
        setMessage(context.getString(R.string.shutdown_confirm_tips))
    }
}
