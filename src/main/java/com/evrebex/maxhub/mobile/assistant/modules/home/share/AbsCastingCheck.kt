/*
 * Base for the casting checks: each subclass sets castingType and answers isCasting.
 * showDialogWhenCasting shows the subclass's stop dialog and returns true only when that cast is
 * active and differs from the requested type.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.content.Context

abstract class AbsCastingCheck(
    var context: Context,
    var requestCastType: Int
) : ICastingCheck {
    protected var castingType: Int = -1
    protected var checkDialog: FunctionUsingDialog? = null

    fun showDialogWhenCasting(): Boolean {
        if (isCasting() && castingType != requestCastType) {
            checkDialog = createUsingDialog()
            checkDialog!!.show()
            return true
        }
        return false
    }

    abstract fun createUsingDialog(): FunctionUsingDialog

}
