/*
 * Screen that starts and stops mirroring this phone's screen. A single button reads the SDK's
 * mirroring flag: when mirroring, it stops; when not, it asks the system for screen-capture
 * permission, and onActivityResult passes the granted result to ScreenMirrorManager. The UI never
 * keeps its own state. setStatus draws whatever ScreenShare reports, and it is called on resume,
 * after the permission result and from each MirrorManager.Listener callback. The listener is added
 * in initView and removed in onDestroy, and whenever the screen resumes without a connected
 * session the user is sent to DevicesActivity.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseActivity
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesActivity
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.assistant.modules.wiget.PageTitleView
import com.evrebex.maxhub.mobile.assistant.modules.wiget.onclick
import com.evrebex.maxhub.mobile.assistant.utils.ClickFilter
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.MirrorManager
import com.evrebex.maxhub.screensharesdk.ScreenMirrorManager
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus
import com.evrebex.maxhub.screensharesdk.connection.SessionManager
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService
import kotlinx.android.synthetic.main.screenshare_activity.*
import org.jetbrains.anko.startActivity

class ScreenShareActivity : BaseActivity(), ScreenShareConstract.View, MirrorManager.Listener {
    /**
     * applyProjectionPermission launches with this request code and onActivityResult filters on
     * it, so the two must stay equal.
     */
    private val SCREEN_PROJECTION_REQUEST_CODE = 1
    /**
     * Assigned first thing in initView, before the click listener, addListener or performClick can
     * read it; any earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var mirrorManager: ScreenMirrorManager
    /**
     * Set only when permission is requested; onActivityResult treats a null value as a failed
     * request.
     */
    private var mediaProjectionManager: MediaProjectionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screenshare_activity)
        initView()
    }

    private fun initView() {
        mirrorManager = ScreenShare.getInstance().screenMirrorManager
        findViewById<PageTitleView>(R.id.pageTitleView).setleftVisible(View.GONE)
        pageTitleView.onclick(this)
        // The branch is chosen by the SDK's mirroring flag, not by the button's selected state.
        // When ClickFilter reports it is not free, the tap is dropped with no event or status
        // change.
        btnStartShare.setOnClickListener {
            if (!ClickFilter.getInstance().isFree()) return@setOnClickListener
            if (ScreenShare.getInstance().screenMirrorManager.isScreenMirroring) {
                FridayAnalyzeProxy.onEvent("APP_MIRROR_STOP")
                mirrorManager.stopMirror()
                RLog.d("结束屏幕镜像")
            } else {
                FridayAnalyzeProxy.onEvent("MIRRORING")
                FridayAnalyzeProxy.onEvent("APP_MIRROR_START")
                applyProjectionPermission()
                // The request state is shown while the permission dialog is up; onActivityResult
                // or a listener callback later replaces it with the real SDK status.
                setStatus(ScreenShareStatus.PREPARE_MIRROR)
            }
        }
        mirrorManager.addListener(this)
        // 如果没有镜像中, 自动执行开启镜像的流程
        if (!ScreenShareSDKManager.isScreenMirroring()) {
            // performClick runs the same listener as a tap, so opening this screen while idle
            // immediately launches the capture-permission dialog.
            btnStartShare.performClick()
        }
    }

    private fun applyProjectionPermission() {
        mediaProjectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(mediaProjectionManager!!.createScreenCaptureIntent(), SCREEN_PROJECTION_REQUEST_CODE)
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the views from the SDK each time the screen returns to the foreground,
        // including after the permission dialog closes.
        setStatus(ScreenShare.getInstance().status)
        if (!SessionManager.getInstance().isConnected) {
            // This activity is not finished, so it stays below DevicesActivity in the back stack.
            startActivity<DevicesActivity>()
        }
    }

    /**
     * Views are updated inside a runnable posted to App.handler, so listener callbacks and UI code
     * all redraw the same way. Statuses with no branch leave the views unchanged. The IDLE default
     * applies only when no argument is given, and every call here passes one.
     */
    private fun setStatus(status: ScreenShareStatus = ScreenShareStatus.IDLE) {
        App.handler.post {
            when (status) {
                ScreenShareStatus.SCREEN_MIRRORING -> {
                    btnStartShare.setBackgroundResource(R.drawable.btn_share_stop_selector)
                    btnStartShare.isSelected = true
                    tvProcessDesc.text = getString(R.string.mirror_suc_tips)
                    btnStartShare.text = getString(R.string.common_stop_cast)
                    ivShareStatus.setBackgroundResource(R.mipmap.connect_mirror_success_img)
                    tvStatusDesc.setText(R.string.screenshare_tip_mirroring)
                }
                ScreenShareStatus.CONNECTED, ScreenShareStatus.IDLE, ScreenShareStatus.CONNECTING -> {
                    btnStartShare.isSelected = false
                    btnStartShare.setBackgroundResource(R.drawable.btn_share_start_selector)
                    btnStartShare.text = getString(R.string.common_start_cast)
                    tvProcessDesc.text = getString(R.string.common_start_cast)
                    ivShareStatus.setBackgroundResource(R.mipmap.connect_mirror_img)
                    tvStatusDesc.setText(R.string.screenshare_tip_start_mirror)
                }
                // Unlike the other two branches, this one does not change the button background,
                // so the previous selector stays.
                ScreenShareStatus.PREPARE_MIRROR -> {
                    btnStartShare.isSelected = false
                    tvProcessDesc.text = getString(R.string.screenshare_text_request_mirror)
                    btnStartShare.text = getString(R.string.screenshare_text_request_mirror)
                    ivShareStatus.setBackgroundResource(R.mipmap.connect_mirror_img)
                    tvStatusDesc.setText(R.string.screenshare_tip_mirroring)
                }
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        mirrorManager.removeListener(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        App.handler.removeCallbacks {  }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCREEN_PROJECTION_REQUEST_CODE) {
            // If the user declines (RESULT_CANCELED) or data is missing, a toast is shown and the
            // SDK status is redrawn, which replaces the PREPARE_MIRROR display.
            if (resultCode != Activity.RESULT_CANCELED && data != null && mediaProjectionManager != null) {
                mirrorManager.startScreenMirror(this, resultCode, data)
                RLog.d("开始屏幕镜像")
            } else {
                val toast = Toast.makeText(this, getString(R.string.screenshare_permission_not), Toast.LENGTH_SHORT)
                toast.show()
                setStatus(ScreenShare.getInstance().status)
            }
        }
    }

    override fun onNotifyTcpInfo(tcpInfo: Int) {}

    override fun onSessionAuditError() {
        RLog.i(TAG, "onSessionAuditError not yet implemented")
    }

    override fun onRequestDenied() {
        RLog.i(TAG, "onRequestDenied not yet implemented")
    }

    /**
     * These callbacks never infer a state from the event. Each one re-reads ScreenShare's status
     * and redraws it.
     */
    override fun onSuccess() {
        RLog.d(TAG, "onSuccess")
        setStatus(ScreenShare.getInstance().status)
    }

    override fun onOutOfRange() {
        RLog.d(TAG, "onOutOfRange")
        setStatus(ScreenShare.getInstance().status)
    }

    override fun onError() {
        RLog.d(TAG, "onError")
        setStatus(ScreenShare.getInstance().status)
    }

    override fun onExit() {
        RLog.d(TAG, "onExit")
        // Both exit paths also send the stop-mirror notification broadcast through MirrorService
        // before redrawing.
        MirrorService.sendStopMirrorNotificationBroadcast()
        setStatus(ScreenShare.getInstance().status)
    }

    override fun onMirrorExitByServer() {
        RLog.d(TAG, "onMirrorExitByServer")
        MirrorService.sendStopMirrorNotificationBroadcast()
        setStatus(ScreenShare.getInstance().status)
    }

    companion object {
        private const val TAG = "ScreenShareActivity"
    }
}
