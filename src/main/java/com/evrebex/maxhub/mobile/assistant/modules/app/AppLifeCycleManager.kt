/*
 * Turns Activity lifecycle callbacks into foreground and background events for registered
 * listeners. init must run first, because it stores the Application and registers one callbacks
 * object. destroy unregisters that object and clears the listeners, and it throws if init never
 * ran, because of the !! on application. Each pause schedules backGroundRunnable after 1500 ms,
 * and any resume cancels it. Listeners sit in a CopyOnWriteArrayList, so adding or removing one
 * during dispatch does not disturb the loop in progress.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.evrebex.maxhub.mobile.common.utils.RLog

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 监听 App 前后台切换
 */
object AppLifeCycleManager {

    private var application: Application? = null

    // 生命周期监听列表
    private var activityLifecycleListeners = CopyOnWriteArrayList<ActivityLifecycleListener>()



    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            RLog.i(App.TAG, activity.localClassName + " 退出后台")
            // 使用 handler 的延迟，1500ms 内如果回到前台，说明Activity为由跳转动作引起的 onPaused
            App.handler.postDelayed(backGroundRunnable, 1500L)
        }

        override fun onActivityResumed(activity: Activity) {
            RLog.i(App.TAG, activity.localClassName + " 进入前台")
            App.handler.removeCallbacks(backGroundRunnable)
            for (listener in activityLifecycleListeners) {
                listener.onEnterForeground(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            for (listener in activityLifecycleListeners) {
                listener.onActivityDestroyed(activity)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            for (listener in activityLifecycleListeners) {
                listener.onActivityCreated(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice receives every event twice.
     */
    fun registerLifycleListener(listener: ActivityLifecycleListener) {
        activityLifecycleListeners.add(listener)
    }

    /**
     * This is one shared instance, so removeCallbacks in onActivityResumed cancels every pending
     * post of it, including posts from several pauses.
     */
    var backGroundRunnable: Runnable = Runnable { for (listener in activityLifecycleListeners) listener.onEnterBackground() }

    fun destroy() {
        activityLifecycleListeners.clear()
        application!!.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun removeListener(listener: ActivityLifecycleListener) {
        activityLifecycleListeners.remove(listener)
    }

    fun init(app: Application) {
        application = app
        application!!.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    interface ActivityLifecycleListener {
        fun onEnterForeground(activity: Activity)

        fun onEnterBackground()
        fun onActivityCreated(activity: Activity?)
        fun onActivityDestroyed(activity: Activity?)


    }
}
