/*
 * Implements every AnimationListener callback with an empty body, so open subclasses override only
 * the events they need.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol

import android.view.animation.Animation

open class DefaultAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
