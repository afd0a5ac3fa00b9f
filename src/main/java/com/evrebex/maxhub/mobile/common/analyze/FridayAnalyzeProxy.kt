/*
 * Writes each analytics event and its parameters to RLog, then passes them to FridayAnalyzeAgent
 * along with the application context that init stored.
 */
package com.evrebex.maxhub.mobile.common.analyze

import android.content.Context
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.seewo.fridayreport.FridayAnalyzeAgent

/**
 * 埋点统计的入口：事件交给统计SDK记录，并写入日志
 */
object FridayAnalyzeProxy {

    private const val TAG = "FridayAnalyzeProxy"

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Only the application context is kept, not the Activity or other context passed in; until
        // init runs, the agent receives a null context.
        this.context = context.applicationContext
    }

    @JvmStatic
    fun onEvent(event: String) {
        // Passes a fresh empty map, so the agent never gets null params from this overload.
        onEvent(event, mutableMapOf())
    }

    @JvmStatic
    fun onEvent(event: String, params: MutableMap<String, Any>) {
        RLog.d(TAG, "onEvent $event $params")
        FridayAnalyzeAgent.onEvent(context, event, params)
    }
}
