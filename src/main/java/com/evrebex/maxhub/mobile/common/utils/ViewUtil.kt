/*
 * Converts dp to pixels with the context's display density; for example, 10 dp at density 2.0
 * gives 20 px.
 */
package com.evrebex.maxhub.mobile.common.utils

import android.content.Context
import android.util.TypedValue

object ViewUtil {

    /**
     * dp转px
     */
    @JvmStatic
    fun dpTopx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }
}
