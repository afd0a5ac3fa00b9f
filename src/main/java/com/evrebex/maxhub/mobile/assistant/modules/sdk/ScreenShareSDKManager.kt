/*
 * Wraps the ScreenShare SDK singleton so the app can start it, connect to a large screen by
 * pairing code, query or stop mirroring and casting, and tear down the sharing UI.
 * connectByAirCode registers a listener that sends both SDK errors and disconnects to
 * onMirrorIntercept. That method resets GlobalCastMediaInfo and then, on App.handler, shows a
 * toast and runs onExitScreenShare, which finishes the active activity and broadcasts an exit
 * action. Every stop method sends the same broadcast after telling the SDK to stop. Camera and
 * remote-control checks parse a JSON config from the current CrcpManager session on every call.
 * The only state this object holds itself is the disconnect dialog reference.
 */
package com.evrebex.maxhub.mobile.assistant.modules.sdk

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.app.AppManager
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesActivity
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonAlertDialog
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.GlobalCastMediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.ScreenShareActivity
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager
import com.evrebex.maxhub.screensharesdk.ConnectListener
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo
import com.evrebex.maxhub.screensharesdk.media.MediaStatus
import com.google.gson.Gson

/**
 * 屏幕共享SDK管理器
 */
object ScreenShareSDKManager {
    /**
     * Log tag taken from the runtime class name, so it follows the object's class name.
     */
    val TAG = javaClass.simpleName
    //设备连接断开提示框
    private var deviceDisconnectDialog: CommonAlertDialog? = null

    /**
     * 投屏SDK初始化,同时设置触发镜像应用点击通知事件后,回调到的界面
     *
     * @param context:Context
     */
    fun init(context: Context) {
        // The SDK must be initialised before any other method here calls into
        // ScreenShare.getInstance().
        ScreenShare.getInstance().init(context)
        // Passes the activity class the SDK's notification should lead to when tapped.
        ScreenShare.getInstance().setShowNotification(true, ScreenShareActivity::class.java)
    }

    /**
     * 获取连接设备的名称
     *
     * @return String
     */
    fun getConnectDeviceName(): String? {
        return ScreenShare.getInstance().connectManager.deviceName
    }

    /**
     * 获取共享配置信息
     *
     * @return Config?
     */
    private val shareConfigure: Config?
        private get() {
            return try {
                // Reads the "config" property for the current session id, so the result depends on
                // which session CrcpManager holds at the time of the call.
                val configJson = CrcpManager.getInstance().deviceInfoOffer.getProperty(CrcpManager.getInstance().sessionId, "config")
                Log.d("getShareConfigure", configJson.toString())
                Gson().fromJson(configJson, Config::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, such as malformed JSON or an exception from CrcpManager, makes the
                // config null, and callers treat null as "supported".
                null
            }
        }

    /**
     * 设备是否支持摄像头(本系统是否支持)
     *
     * @return Boolean
     */
    fun isCameraUsable(): Boolean {
        if (!isConnected()) {
            return false
        }
        // With no config, the camera counts as usable. For example, a connected device whose
        // config lookup throws returns true here.
        val config = shareConfigure ?: return true
        return config.camera
    }

    /**
     * 设备是否支持遥控(本系统是否支持)
     *
     * @return Boolean
     */
    fun isRemoteControlUsable(): Boolean {
        if (!isConnected()) {
            return false
        }
        // Same fallback as isCameraUsable: a missing config means remote control is allowed.
        val config: Config = shareConfigure ?: return true
        return config.remoteControl
    }

    /**
     * 是否正在屏幕镜像
     *
     * @return Boolean
     */
    fun isScreenMirroring(): Boolean
        = ScreenShare.getInstance().screenMirrorManager.isScreenMirroring

    /**
     * 是否正在摄像头镜像
     *
     * @return Boolean
     */
    fun isCameraMirroring(): Boolean
        = ScreenShare.getInstance().cameraMirrorManager.isCameraMirroring

    /**
     * 断开连接
     */
    fun disConnect() {
        ScreenShare.getInstance().disconnect()
    }

    /**
     * 当前是否连接设备
     *
     * @return Boolean
     */
    fun isConnected(): Boolean {
        // Any status other than IDLE or CONNECTING counts as connected, so states past the
        // handshake also return true.
        return ScreenShare.getInstance()
            .status != ScreenShareStatus.IDLE && ScreenShare.getInstance()
            .status != ScreenShareStatus.CONNECTING
    }

    /**
     * 根据配对码连接大屏
     *
     * @param pinCode
     * @param serverConnectCallback
     */
    fun connectByAirCode(pinCode: String, serverConnectCallback: ServerConnectCallback) {
        // The listener is set before the connection starts, so errors raised during pairing are
        // caught too. Each call replaces the previous listener.
        ScreenShare.getInstance().setConnectListener(object : ConnectListener {
            /**
             * 连接时出现错误的回调，可能导致不能继续进行屏幕镜像
             *
             * @param error 错误原因
             * @param code  错误错误码
             */
            override fun onError(error: String?, code: Int) {
                // Errors and disconnects share one path: both clear media state and leave the
                // sharing screens.
                RLog.d(TAG, "传屏连接断开,onError:$error")
                onMirrorIntercept()
            }

            /**
             * 连接断开的通知，此时已经停止镜像服务，可直接退至连接界面
             *
             * @param connectionInfo 连接的信息，以表明连接的设备
             */
            override fun onDisconnect(connectionInfo: ConnectionInfo?) {
                RLog.d(TAG, "传屏连接断开:onDisconnect $connectionInfo")
                onMirrorIntercept()
            }
        })
        // The callback passed in receives the result of the connection attempt itself, separately
        // from the listener above.
        ScreenShare.getInstance().connectByAirCode(pinCode, serverConnectCallback)
    }

    //连接被拦截,断开镜像
    fun onMirrorIntercept() {
        // Media info is reset at once on the calling thread, before the UI work that is posted
        // below.
        GlobalCastMediaInfo.reset()
        // The toast and the activity teardown are posted to App.handler instead of running on the
        // thread that called the listener.
        App.handler.post(Runnable {
            Toast.makeText(
                App.instance,
                R.string.device_connect_intercept,
                Toast.LENGTH_SHORT
            ).show()
            //退出共享界面,并回到设备连接界面
            onExitScreenShare()
        })
    }

    /**
     * 显示设备连接中断提示框
     *
     */
    private fun showMirrorDisconnectDialog() {
        //先性关闭已打开的Dialog
        if (deviceDisconnectDialog != null) {
            // Dismisses any earlier dialog so a second one is not stacked on top of it.
            if (deviceDisconnectDialog!!.isShowing) {
                deviceDisconnectDialog!!.dismiss()
            }
        }
        //本应用是否处于后台,如果是处于后台,就不进行任何处理,如果不处于后台就显示设备连接断开提示框
        if (!isForeground(App.instance)) {
            // In the background, nothing is shown and the dialog field keeps its old, already
            // dismissed instance.
            RLog.w("应用处于后台,不做界面提示处理")
            return
        }
        //获取应用程序最近正在启用的activity堆栈的顶部activity
        val activity: Activity? = AppManager.topActivity
        // With no top activity, no dialog is created and nothing happens.
        if (activity != null) {
            val dialog = CommonAlertDialog(activity)
            deviceDisconnectDialog = dialog
            // The dialog cannot be cancelled, so its button is the only way to dismiss it and run
            // onExitScreenShare.
            dialog.setCancelable(false)
            dialog.setIcon(R.mipmap.device_connect_error)
            val titleContent: String = App.instance.getString(R.string.device_disconnect_by_network)
            dialog.setTitle(titleContent)
            val positiveContent: String = App.instance.getString(R.string.common_confirm)
            dialog.setPositiveText(positiveContent)
            dialog.setPositiveClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog.dismiss()
                    //回到设备连接界面
                    onExitScreenShare()
                }
            })
            deviceDisconnectDialog = dialog
            dialog.show()
        }
    }

    /**
     * 进入配对界面
     *
     */
    private fun enterDeviceActivity() {
        val intent = Intent(App.instance, DevicesActivity::class.java)
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.instance.startActivity(intent)
    }

    //退出共享界面(包括且普通共享退出,和镜像退出)
    fun onExitScreenShare() { //退出共享界面
        // Finishes the active activity first, then broadcasts so that receivers can update
        // afterwards.
        AppManager.finishActiveActivity()
        //发送广播
        doExitNotify()
    }

    /**
     * 退出通知,发送广播
     *
     */
    private fun doExitNotify() {
        // Receivers listen for this literal action string, so it must match their intent filters.
        val intent = Intent("com.assistant.action.share.exit")
        App.instance.sendBroadcast(intent)
    }


    /**
     * 判断app是否在前台
     *
     * @param context
     * @return
     */
    fun isForeground(context: Context): Boolean {
        val am: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses: List<RunningAppProcessInfo> = am.runningAppProcesses
        // The first process that is foreground or visible decides the result: true only if its
        // name equals this package, false otherwise.
        for (appProcess in runningAppProcesses) {
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return appProcess.processName == context.getPackageName()
            }
        }
        // Reached when no listed process is foreground or visible.
        return false
    }

    //停止镜像
    fun stopScreenMirror() {
        // Stops the SDK mirror first, then notifies through the shared exit broadcast.
        ScreenShare.getInstance().screenMirrorManager.stopMirror()
        doExitNotify()
    }

    /**
     * Camera counterpart of stopScreenMirror: it sends the same exit broadcast.
     */
    fun stopCameraMirror() {
        ScreenShare.getInstance().cameraMirrorManager.stopMirror()
        doExitNotify()
    }

    //停止图片投影
    fun stopPhotoCast() {
        // Leaves photo browsing on the SDK and then sends the exit broadcast.
        ScreenShare.getInstance().photoCastManager.exitPhotoBrowse()
        doExitNotify()
    }
    /**
     * Leaves media playback on the SDK and then sends the exit broadcast.
     */
    fun stopMediaCast(){
        ScreenShare.getInstance().mediaCastManager.exitMediaShow()
        doExitNotify()
    }
    //是否正在图片投影
    fun isPhotoCasting(): Boolean
        = ScreenShare.getInstance().photoCastManager.mediaStatus === MediaStatus.PLAYING

    //是否正在播放音频投影
    fun isAudioCasting(): Boolean {
        // Audio and video state comes from GlobalCastMediaInfo, not from the SDK, and
        // onMirrorIntercept resets it.
        return GlobalCastMediaInfo.isAudioCasting()
    }

    //是否正在播放视频投影
    fun isVideoCasting(): Boolean {
        return GlobalCastMediaInfo.isVideoCasting()
    }

    //是否正在媒体播放投影
    fun isMediaCasting(): Boolean {
        // True only while the SDK reports PLAYING; other media statuses count as not casting.
        return ScreenShare.getInstance().mediaCastManager.mediaStatus === MediaStatus.PLAYING
    }
}
