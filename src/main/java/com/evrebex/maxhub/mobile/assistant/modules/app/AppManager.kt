/*
 * Keeps a stack of live activities, fed by AppLifeCycleManager once init has registered this
 * object as a listener. Created activities are pushed unless their simple class name is
 * whitelisted, and destroyed ones are removed. finishActiveActivity finishes every tracked
 * activity and empties the stack.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app

import android.app.Activity

import com.evrebex.maxhub.mobile.common.utils.RLog

import java.util.ArrayList
import java.util.Stack

object AppManager : AppLifeCycleManager.ActivityLifecycleListener {



    private val activeActivities: Stack<Activity> = Stack()
    private val whiteActivities: MutableList<String> = ArrayList()

    /**
     * 添加白名单页面，不加入到activeActivities中
     *
     * @param activityName
     */
    fun addWhiteActivity(activityName: String) {
        whiteActivities.add(activityName)
    }

    override fun onActivityCreated(activity: Activity?) {
        // The whitelist is matched on simpleName, so the package is ignored.
        if (activity != null && !whiteActivities.contains(activity.javaClass.simpleName)) {
            activeActivities.add(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity != null) {
            activeActivities.remove(activity)
        }
    }

    /**
     * 结束栈中的所有页面
     */
    fun finishActiveActivity() {
        val iterator: MutableListIterator<Activity> = activeActivities.listIterator()
        while (iterator.hasNext()) {
            val activity: Activity = iterator.next()
            activity.finish()
            RLog.d("finishActiveActivity ${activity.javaClass.simpleName}")
            // Removing through the iterator empties the stack during the loop without a
            // ConcurrentModificationException. When the activities are later destroyed, nothing is
            // left to remove.
            iterator.remove()
        }

    }

    /**
     * 获取栈顶的 Activity。
     */
    val topActivity: Activity?
        get() = if (activeActivities.isNotEmpty()) {
            // This is the most recently created tracked activity, which is not necessarily the one
            // currently resumed.
            activeActivities.peek()
        } else null

    fun init() {
        AppLifeCycleManager.registerLifycleListener(this)
    }

    override fun onEnterForeground(activity: Activity) {

    }

    override fun onEnterBackground() {
    }

}
