/*
 * Runs a remote-control session through the screen-share SDK's manager and reports outcomes to the
 * attached view. startControl registers the listener and starts the manager. The listener's
 * callbacks set mIsRemoteControlOpen, and that flag decides whether touch events are forwarded.
 * stopControl asks the remote side to exit, disables touch, then stops the manager. The request
 * methods pass straight through to the manager, some under different names. Touches reach the
 * manager only after a success callback has arrived.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol

import android.view.MotionEvent
import android.view.Surface
import android.view.View

import com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.RemoteControlContract
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.remotecontrol.OnRemoteControlListener
import com.evrebex.maxhub.screensharesdk.remotecontrol.RemoteControlManager
import com.evrebex.maxhub.screensharesdk.remotecontrol.bean.RemoteControlFeature
import com.hazz.kotlinmvp.base.BasePresenter

import javax.inject.Inject

class RemoteControlPresenter @Inject constructor() : BasePresenter<RemoteControlContract.View>(), RemoteControlContract.Presenter {

    /**
     * Fetched once from the ScreenShare singleton at construction, so every call below goes to
     * that same manager.
     */
    private val remoteControlManager: RemoteControlManager =
        ScreenShare.getInstance().getRemoteControlManager()

    /**
     * Only onRemoteControlSuccess sets this to true. Fail or replace sets it back to false, and
     * onTouchEvent drops input while it is false.
     */
    private var mIsRemoteControlOpen = false

    private var surface: Surface? = null

    /**
     * Each callback reaches the view through a safe call on rootView, so results that arrive while
     * no view is attached are dropped.
     */
    private val mOnRemoteControlListener = object : OnRemoteControlListener {
        override fun onRemoteControlResult(ret: Int) {
        }

        override fun onRemoteControlReplace(deviceName: String?) {
            // A replace notice ends local control, so touches stop being forwarded and the view
            // gets the reported device name.
            mIsRemoteControlOpen = false
            rootView?.onRemoteControlReplace(deviceName)
        }

        override fun onRemoteControlSuccess() {
            mIsRemoteControlOpen = true
            rootView?.onRemoteControlReturn(true)
        }

        // Unlike fail or replace, an occupied notice leaves the open flag unchanged and only
        // informs the view.
        override fun onRemoteControlOccupied(name: String) {
            rootView?.onRemoteControlOccupied(name)
        }

        override fun onRemoteControlFail() {
            mIsRemoteControlOpen = false
            rootView?.onRemoteControlReturn(false)
        }

        override fun onRemoteControlFeatures(remoteControlFeature: RemoteControlFeature?) {
            rootView?.onRemoteControlFeatures(remoteControlFeature)
        }

        override fun onVolumeResult(volume: Int) {

        }

        override fun onRemoteControlDisconnect() {
        }
    }

    /**
     * Registers the listener before start(), so it is already in place when the manager begins
     * reporting.
     */
    override fun startControl() {
        remoteControlManager.openTouch(true)
        remoteControlManager.setOnRemoteControlListener(mOnRemoteControlListener)
        remoteControlManager.start()
    }

    /**
     * Requests exit before disabling touch and stopping. The open flag is not reset here and
     * changes only through the callbacks.
     */
    override fun stopControl() {
        remoteControlManager.requestExitRemoteControl()
        remoteControlManager.openTouch(false)
        remoteControlManager.stop()
    }

    override fun onTouchEvent(view: View, event: MotionEvent) {
        // Touches that come before a success callback, or after a fail or replace, are discarded
        // instead of being sent.
        if (!mIsRemoteControlOpen) return
        remoteControlManager.onTouchEvent(view, event)
    }

    /**
     * Keeps its own reference to the surface and also hands it to the manager.
     */
    override fun initSurface(surface: Surface) {
        this.surface = surface
        remoteControlManager.initSurface(surface)
    }

    override fun requestRemoteControl() {
        remoteControlManager.requestRemoteControl()
    }

    override fun requestRemoteControlFeatures() {
    }

    override fun requestRemoteDoBack() {
        remoteControlManager.requestRemoteDoBack()
    }

    override fun requestRemoteDoHome() {
        remoteControlManager.requestRemoteDoHome()
    }

    /**
     * Progress maps to the manager's task request, and mark below maps to its annotation request.
     */
    override fun requestRemoteDoProgress() {
        remoteControlManager.requestRemoteDoTask()
    }

    override fun requestRemoteDoMark() {
        remoteControlManager.requestRemoteDoAnnotation()
    }

    override fun requestRemoteDoSidebar() {
        remoteControlManager.requestRemoteDoSidebar()
    }

    override fun requestExitRemoteControl() {
        remoteControlManager.requestExitRemoteControl()
    }

    override fun requestForceRemoteControl() {
        remoteControlManager.requestForceRemoteControl()
    }
}
