/*
 * Converts dp to pixels by screen density, rounding: at density 2.75, 10dp gives 27.5 + 0.5, so
 * 28px.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.content.Context;

public class ConvertUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
