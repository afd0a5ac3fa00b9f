/*
 * Drives the home share screen: it shows the current Wi-Fi name and whether a TV is connected, and
 * opens screen mirroring, camera mirroring and photo, video or audio casting. Refreshes always go
 * through updateUi, which posts updateRunnable on the fragment's handler 200 ms later. The
 * runnable reads ScreenShareSDKManager and rewrites the connect button, the labels and the casting
 * indicator rows. Below Android Q, onResume tries to turn Wi-Fi on itself; from Q on, the connect
 * button shows a tip dialog instead. Camera mirroring goes through PermissionsDispatcher, so the
 * CAMERA result has to be forwarded from onRequestPermissionsResult.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.app.common.permission.CameraPermissionDialog
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesActivity
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonDialog
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.about.AboutActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.enterAudioCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.enterPhotoCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.enterVedioCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.setClickWithCheckConnect
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.GlobalCastMediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.AudioListActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.PhotoListActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.VideoListActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.ScreenShareActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.camera.CameraMirrorActivity
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil

import me.codeboy.android.aligntextview.AlignTextView

import org.jetbrains.anko.startActivity

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions //使6.0运行时权限请求有注解  PermissionsDispatcher
class HomeShareFragment : Fragment() {

    /**
     * Created on first use in showPermissionDialog and then reused, so repeated "never ask again"
     * results show the same dialog instead of stacking new ones.
     */
    private var permissionDialog: CameraPermissionDialog? = null

    /**
     * Taken from the application context when the fragment object is built, before it is attached,
     * so App.instance must already exist at that point.
     */
    internal var wifiManager = (App.instance.applicationContext.getSystemService(Context.WIFI_SERVICE)) as WifiManager

    /**
     * Message code that handleMessage treats as a refresh request.
     */
    private var refreshUi = 1

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, normally
     * the main thread. This handler carries the UI refresh and the delayed device-list start,
     * which onDestroy clears.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A refresh message does not redraw right away, because updateUi posts again, so the
            // views change about 200 ms after the message arrives.
            if (msg.what == refreshUi) {
                updateUi()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.share_fragment_layout, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView calls requireView, which works here because onCreateView has already returned
        // the inflated view.
        initView()
    }

    /**
     * Wi-Fi state is checked when this is called, not when the runnable runs, so nothing is posted
     * if Wi-Fi is already on. The job goes on App.handler rather than the fragment's handler, so
     * onDestroy does not cancel it.
     */
    internal fun openWifi(delayTime: Long) {
        if (!wifiManager.isWifiEnabled) {
            App.handler.postDelayed(object : Runnable {
                override fun run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showOpenWifiTipDialog(getHomeActivity())
                    } else {
                        // The setter calls WifiManager.setWifiEnabled(true), and Wi-Fi comes on
                        // asynchronously, which is why the connect button checks again later.
                        wifiManager.isWifiEnabled = true
                    }
                }
            }, delayTime)

        }
    }

    /**
     * Builds a one-message CommonDialog with left-aligned text; the positive click listener only
     * dismisses it.
     */
    private fun showOpenWifiTipDialog(activity: Context) {
        val dialog = CommonDialog(activity)
        val tipsStr = activity.getString(R.string.home_please_open_wifi)
        dialog.setMessage(tipsStr)
        val noCheckStr = activity.getString(R.string.user_kown_tips)
        dialog.setNegativeText(noCheckStr)
        dialog.setPositiveClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.setTextAlign(AlignTextView.Align.ALIGN_LEFT)
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Only below Q does each resume try to switch Wi-Fi on, after 1000 ms. From Q on, the tip
        // dialog is reached only through the connect button, so it does not pop up on every return
        // to this screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            openWifi(1000)
        }
        updateUi()
    }

    /**
     * Repeated calls are not merged: each one queues another run, and every run overwrites the
     * same views with the state at that moment.
     */
    fun updateUi() {
        handler.postDelayed(updateRunnable, 200)
    }

    @SuppressLint("SetTextI18n")
    private var updateRunnable: Runnable = object : Runnable {
        override fun run() {
            //获取内容有空指针
            if (view?.findViewById<TextView>(R.id.tvHomeCurrentWifi) == null) {
                // Runs queued before the view was created or after it was destroyed end here
                // instead of throwing in requireView.
                return
            }
            if (wifiManager.isWifiEnabled) {
                // The label is the prefix string, a space and the name from
                // NetworkUtil.getWifiName, or the "closed" string when Wi-Fi is off.
                requireView().findViewById<TextView>(R.id.tvHomeCurrentWifi).text = getString(R.string.home_connect_current_wifi) + " " + NetworkUtil.getWifiName(context)
            } else {
                requireView().findViewById<TextView>(R.id.tvHomeCurrentWifi).text = getString(R.string.home_connect_current_wifi) + " " + getString(R.string.home_share_wifi_closed)
            }
            // This one flag sets the button's text color, its selected state and its text, and
            // also the connected-device line.
            val connected = ScreenShareSDKManager.isConnected()
            Log.d("ScreenShareSDKManager ", "connected $connected")
            if (connected) {
                //已连接
                requireView().findViewById<Button>(R.id.btnHomeConnectTv).setTextColor(context!!.resources.getColor(R.color.text_ass_color))
                // The selected state lets the button's background selector show the connected
                // look.
                requireView().findViewById<Button>(R.id.btnHomeConnectTv).isSelected = true
                requireView().findViewById<Button>(R.id.btnHomeConnectTv).text = getString(R.string.home_connect_close_tips)
                requireView().findViewById<TextView>(R.id.tvConnectedDevice).text = getString(R.string.home_connected_tv) + ": " + ScreenShareSDKManager.getConnectDeviceName()
            } else {
                //未连接
                requireView().findViewById<Button>(R.id.btnHomeConnectTv).setTextColor(context!!.resources.getColor(R.color.normal_text_selected_color))
                requireView().findViewById<Button>(R.id.btnHomeConnectTv).isSelected = false
                requireView().findViewById<Button>(R.id.btnHomeConnectTv).text = getString(R.string.home_connect_tv)
                requireView().findViewById<TextView>(R.id.tvConnectedDevice).text = getString(R.string.home_connect_tv_tips)
            }
            // The casting indicators are updated in both branches, so they also clear after a
            // disconnect.
            updateCastStatus()
        }
    }

    /**
     * 更新投屏状态
     */
    private fun updateCastStatus() {
        // Each indicator row is checked on its own, so several rows can be visible at once if the
        // SDK reports more than one active mode.
        requireView().findViewById<View>(R.id.llHomeScreenMirroring).visibility = if (ScreenShareSDKManager.isScreenMirroring()) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.llHomeCameraMirroring).visibility = if (ScreenShareSDKManager.isCameraMirroring()) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.llHomePhotoing).visibility = if (ScreenShareSDKManager.isPhotoCasting()) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.llHomeVideoing).visibility = if (ScreenShareSDKManager.isVideoCasting()) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.llHomeAudioing).visibility = if (ScreenShareSDKManager.isAudioCasting()) View.VISIBLE else View.GONE
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.ivHomeVersionCheck).setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        // Tapping the Wi-Fi label opens the system Wi-Fi settings so the user can change networks.
        requireView().findViewById<TextView>(R.id.tvHomeCurrentWifi).setOnClickListener { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
        // The same button disconnects when connected and starts device search when not. After a
        // disconnect it asks for a refresh so that the button turns back at once.
        requireView().findViewById<Button>(R.id.btnHomeConnectTv).setOnClickListener {
            if (ScreenShareSDKManager.isConnected()) {
                ScreenShareSDKManager.disConnect()
                updateUi()
            } else {
                if (!wifiManager.isWifiEnabled) {
                    // Even with a delay of 0, openWifi only posts a job, so the check right below
                    // still sees Wi-Fi off on this click.
                    openWifi(0)
                }
                if (wifiManager.isWifiEnabled) {
                    startActivity(Intent(activity, DevicesActivity::class.java))
                } else {
                    // A single check after 2000 ms: if Wi-Fi is still off by then (below Q still
                    // starting, or from Q on not yet enabled by the user), nothing opens and the
                    // user has to tap again.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            if (wifiManager.isWifiEnabled) {
                                startActivity(Intent(activity, DevicesActivity::class.java))
                            }
                        }
                    }, 2000)
                }
            }
        }
        // Each of the five entry rows goes through setClickWithCheckConnect. Inside each listener,
        // HomeActivity.checkMirroring with that row's casting type returns true when the listener
        // must stop without opening anything.
        requireView().findViewById<RelativeLayout>(R.id.llHomeScreenMirror).setClickWithCheckConnect(activity!!, View.OnClickListener {
            if (getHomeActivity().checkMirroring(ScreenMirrorCastingCheck.castingTypeScreenMirror)) { //屏幕镜像已开启
                return@OnClickListener
            }
            startActivity(Intent(activity, ScreenShareActivity::class.java))
        })
        requireView().findViewById<RelativeLayout>(R.id.llHomeCameraMirror).setClickWithCheckConnect(activity!!, View.OnClickListener {
            // SDK camera support is checked before the mirroring check. The toast uses the
            // application context, so it does not depend on the fragment's activity.
            if (!ScreenShareSDKManager.isCameraUsable()) {
                RLog.d("Camera can not Usable")
                Toast.makeText(App.instance, getString(R.string.tv_not_support_tips), Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            if (getHomeActivity().checkMirroring(CameraMirrorCastingCheck.castingTypeCameraMirror)) { //摄像头镜像已开启
                return@OnClickListener
            }
            // Generated by PermissionsDispatcher, this calls enterCameraMirror directly if CAMERA
            // is already granted and otherwise requests it, continuing in
            // onRequestPermissionsResult.
            this.enterCameraMirrorWithPermissionCheck()
        })
        requireView().findViewById<LinearLayout>(R.id.llHomeVideo).setClickWithCheckConnect(activity!!, View.OnClickListener {
            if (getHomeActivity().checkMirroring(VideoCastingCheck.castingTypeVideoCasting)) { //视频投屏已开启
                return@OnClickListener
            }
            enterVideo()
        })
        requireView().findViewById<LinearLayout>(R.id.llHomeMusic).setClickWithCheckConnect(activity!!, View.OnClickListener {
            if (getHomeActivity().checkMirroring(AudioCastingCheck.castingTypeAudioCasting)) { //音频投屏已开启
                return@OnClickListener
            }
            enterAudio()
        })
        requireView().findViewById<LinearLayout>(R.id.llHomePicture).setClickWithCheckConnect(activity!!, View.OnClickListener {
            if (getHomeActivity().checkMirroring(PhotoCastingCheck.castingTypePhotoMirror)) { //图片投屏已开启
                return@OnClickListener
            }
            enterPhoto()
        })
    }

    /**
     * This requires the fragment to be attached to a HomeActivity; with any other host, or none,
     * the cast throws.
     */
    private fun getHomeActivity(): HomeActivity {
        return activity as HomeActivity
    }

    /**
     * 进入图片投屏
     */
    private fun enterPhoto() {
        // Resumes the running photo cast only when the SDK reports photo casting and both the
        // current item and the selection are stored. Otherwise it clears the stored media, logs
        // the click event and opens a fresh photo list whose media-type extra is PHOTO.
        // toMutableList hands the cast activity a new list.
        val mediaInfo = GlobalCastMediaInfo.getCastingMedia()
        val mediaInfos = GlobalCastMediaInfo.getSelectMediaInfo()?.toMutableList()
        if (ScreenShareSDKManager.isPhotoCasting() && mediaInfo != null && mediaInfos != null) {
            requireView().findViewById<LinearLayout>(R.id.llHomePicture).enterPhotoCastActivity(activity!!, mediaInfo, mediaInfos)
        } else {
            RLog.d("enterPhoto error data")
            GlobalCastMediaInfo.reset()
            FridayAnalyzeProxy.onEvent("CLICK_PICTRUE_SHARE")
            activity?.startActivity<PhotoListActivity>(MediaType.keyMediaType to MediaType.PHOTO.value)
        }
    }

    /**
     * 进入音频投屏
     */
    private fun enterAudio() {
        // Follows the same resume-or-start rule as enterPhoto, keyed on audio casting and the
        // audio list.
        val mediaInfo = GlobalCastMediaInfo.getCastingMedia()
        val mediaInfos = GlobalCastMediaInfo.getSelectMediaInfo()?.toMutableList()
        if (ScreenShareSDKManager.isAudioCasting() && mediaInfo != null && mediaInfos != null) {
            requireView().findViewById<LinearLayout>(R.id.llHomePicture).enterAudioCastActivity(activity!!, mediaInfo, mediaInfos)
        } else {
            RLog.d("enterAudio error data")
            GlobalCastMediaInfo.reset()
            FridayAnalyzeProxy.onEvent("CLICK_AUDIO_SHARE")
            activity?.startActivity<AudioListActivity>(MediaType.keyMediaType to MediaType.AUDIO.value)
        }
    }

    /**
     * 进入视频投屏
     */
    private fun enterVideo() {
        // Follows the same resume-or-start rule, keyed on video casting and opening the video
        // list.
        val mediaInfo = GlobalCastMediaInfo.getCastingMedia()
        val mediaInfos = GlobalCastMediaInfo.getSelectMediaInfo()?.toMutableList()
        if (ScreenShareSDKManager.isVideoCasting() && mediaInfo != null && mediaInfos != null) {
            requireView().findViewById<LinearLayout>(R.id.llHomePicture).enterVedioCastActivity(activity!!, mediaInfo, mediaInfos)
        } else {
            RLog.d("enterVideo error data")
            GlobalCastMediaInfo.reset()
            FridayAnalyzeProxy.onEvent("CLICK_VIDEO_SHARE")
            activity?.startActivity<VideoListActivity>(MediaType.keyMediaType to MediaType.VIDEO.value)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delayed device-list start of the connect button and pending refreshes end with it.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Kept non-private because the generated permission code calls it once CAMERA is granted.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public fun enterCameraMirror() {
        startActivity(Intent(activity, CameraMirrorActivity::class.java))
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the generated two-argument overload, which calls enterCameraMirror,
        // onNeverAsk or getCameraDenied depending on the grant result and the rationale state.
        this.onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * After "never ask again" the system no longer shows its own prompt, so this app dialog is the
     * only way the user learns why camera mirroring did not start.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onNeverAsk() {
        showPermissionDialog()
        RLog.i("onNeverAsk  ")
    }

    private fun showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = CameraPermissionDialog(activity!!)
        }
        permissionDialog!!.show()
    }


    /**
     * A plain denial does nothing, and the user stays on the home screen.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public fun getCameraDenied() {
    }

}
