/*
 * Shows a camera preview that is mirrored through the shared screen-share manager, and ties camera
 * and mirror to the activity lifecycle. onCreate registers this activity as a listener and binds
 * the camera to the layout's texture view. Each onResume opens the camera and starts mirroring,
 * and each onPause closes the camera and stops mirroring, so both run only between those two
 * calls. Callbacks that end the session call finish(), which then runs the onPause teardown.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.camera

import android.os.Bundle
import android.widget.ImageView
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseActivity
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.common.utils.WindowUtils
import com.evrebex.maxhub.screensharesdk.CameraMirrorManager
import com.evrebex.maxhub.screensharesdk.MirrorManager
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper

class CameraMirrorActivity : BaseActivity(), MirrorManager.Listener {
    companion object {
        private const val TAG = "CameraMirrorActivity"
    }

    /**
     * Shared instance taken from ScreenShare in onCreate; as lateinit, it must not be touched
     * before onCreate assigns it.
     */
    private lateinit var cameraMirrorManager: CameraMirrorManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_mirror_activity_layout)
        cameraMirrorManager = ScreenShare.getInstance().cameraMirrorManager
        // Removed again in onDestroy, so the shared manager stops calling back into a destroyed
        // activity.
        cameraMirrorManager.addListener(this)
        cameraMirrorManager.initCamera(this, findViewById(R.id.textureviewCamera))
        initListener()
        NotificationHelper.getInstance().dismissNotification()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivCameraMirrorClose).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivCameraMirrorSwitch).setOnClickListener { cameraMirrorManager.switchCamera() }
    }

    override fun onResume() {
        super.onResume()

        WindowUtils.setNavigationVisible(window, false)

        // The camera opens before mirroring starts; onPause releases the camera and stops the
        // mirror when the activity leaves the foreground.
        cameraMirrorManager.openCamera()
        cameraMirrorManager.startCameraMirror()
    }

    override fun onPause() {
        super.onPause()

        cameraMirrorManager.closeCamera()
        cameraMirrorManager.stopMirror()
    }


    override fun onDestroy() {
        super.onDestroy()
        cameraMirrorManager.removeListener(this)
    }

    override fun onSessionAuditError() {
        RLog.i(TAG, "onSessionAuditError not yet implemented")
    }

    override fun onRequestDenied() {
        RLog.i(TAG, "onRequestDenied not yet implemented")
    }

    override fun onSuccess() {
        RLog.d("onSuccess")
    }

    override fun onOutOfRange() {
        RLog.d("onOutOfRange")
        // finish() leads to onPause, which closes the camera and stops the mirror.
        finish()
    }

    override fun onMirrorExitByServer() {
        RLog.d("onMirrorExitByServer")
        finish()
    }

    override fun onError() {
        RLog.d("onError")
        finish()
    }

    override fun onNotifyTcpInfo(signal: Int) {
        RLog.d("onNotifyTcpInfo $signal")
    }

    override fun onExit() {
        RLog.d("onExit")
        finish()
    }


}
