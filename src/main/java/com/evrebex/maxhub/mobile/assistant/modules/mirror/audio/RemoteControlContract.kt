/*
 * Declares the MVP contract for remote control: the presenter takes touch events, a Surface and
 * control requests, and reports the outcomes back through the View callbacks.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.audio

import android.view.MotionEvent
import android.view.Surface

import com.evrebex.maxhub.screensharesdk.remotecontrol.bean.RemoteControlFeature
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface RemoteControlContract {

    /**
     * These are the callbacks a presenter uses to report remote-control state; the feature set and
     * the replacing device name may arrive as null.
     */
    interface View: IBaseView {
        fun onRemoteControlOccupied(name: String)
        fun onRemoteControlFeatures(remoteControlFeature: RemoteControlFeature?)
        fun onRemoteControlResult(result: Int)
        fun onRemoteControlReturn(ret: Boolean)
        fun onRemoteControlReplace(deviceName: String?)
    }

    /**
     * Requests here take no arguments and return nothing, so their outcomes come back only through
     * View methods.
     */
    interface Presenter: IPresenter<View> {
        fun onTouchEvent(view: android.view.View, event: MotionEvent)
        fun initSurface(surface: Surface)
        fun requestRemoteControl()
        fun requestExitRemoteControl()
        fun requestForceRemoteControl()
        fun startControl()
        fun stopControl()
        fun requestRemoteControlFeatures()
        fun requestRemoteDoBack()
        fun requestRemoteDoHome()
        fun requestRemoteDoSidebar()
        fun requestRemoteDoMark()
        fun requestRemoteDoProgress()
    }
}
