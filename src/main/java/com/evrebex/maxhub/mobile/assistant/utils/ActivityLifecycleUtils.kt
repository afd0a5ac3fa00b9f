/*
 * Turns the Application's per-activity lifecycle callbacks into app-level background and
 * foreground events for one listener. A pause posts a delayed runnable on the handler, and a
 * resume within that delay cancels it. Only a pause with no following resume reports
 * enterBackground, while every resume reports enterForeground. Create and destroy are passed
 * straight through.
 */
package com.evrebex.maxhub.mobile.assistant.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler

class ActivityLifecycleUtils(handler: Handler) {

    var backgroundActivity: Activity? = null
    var onActivityLifecycleListener: OnActivityLifecycleListener? = null
    var handler: Handler? = handler

    // The callbacks post to the handler passed to the constructor, not to the mutable property
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            backgroundActivity = activity
            // Example: pausing A and resuming B 300 ms later cancels the report; staying paused
            // for 1500 ms fires enterBackground with A.
            handler.postDelayed(backGroundRunable, 1500)
        }

        override fun onActivityResumed(activity: Activity) {
            handler.removeCallbacks(backGroundRunable)
            processForeground(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            onActivityLifecycleListener?.onActivityDestroyed(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            onActivityLifecycleListener?.onActivityCreated(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }
    }

    /**
     * In the pause path backgroundActivity is set just before this is posted, so the non-null
     * assertion holds when it runs from there.
     */
    var backGroundRunable: Runnable = object : Runnable {
        override fun run() {
            if (onActivityLifecycleListener != null) {
                onActivityLifecycleListener!!.enterBackground(backgroundActivity!!)
            }
        }
    }

    /**
     * Stores the listener before registering, so the first callback already has a target.
     */
    fun registerActivityLifecycleCallbacks(application: Application, listener: OnActivityLifecycleListener) {
        onActivityLifecycleListener = listener
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Detaches the callbacks only; the listener stays set, and a runnable already posted can still
     * fire.
     */
    fun unregisterActivityLifecycleCallbacks(application: Application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun processForeground(activity: Activity) {
        onActivityLifecycleListener?.enterForeground(activity)
    }

    interface OnActivityLifecycleListener {

        /**
         * activity进入后台
         */
        fun enterBackground(backGroundActivity: Activity)

        /**
         * activity进入前台
         */
        fun enterForeground(activity: Activity)

        /**
         * ActivityCreated
         */
        fun onActivityCreated(activity: Activity?)

        /**
         * ActivityDestroyed
         */
        fun onActivityDestroyed(activity: Activity?)
    }
}
