/*
 * Forwards button presses, touch-pad gestures and press-and-hold voice recordings from a
 * remote-control screen to WirelessControlPresenter. onActivityCreated builds the presenter and
 * views, and asks for RECORD_AUDIO through PermissionsDispatcher. onResume and onPause pair
 * enterControl with exitControl. The menu panel's key, touch or mouse mode decides which center
 * view is shown and how pad touches are read. Voice recording is a small state machine: touches on
 * the audio item post the companion's message codes to a Handler, and the presenter reports the
 * send result back through onSendAudioResult.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.control

import android.Manifest
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.app.common.permission.AudioPermissionDialog
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.share.PowerClickDialog
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlActivity
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlContract
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlPresenter
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlTextEditActivity
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.HomeControlMenuPanel
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.PadView
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.TouchScaleView
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.CustomPopWindow
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.common.utils.ViewUtil

import kotlinx.android.synthetic.main.home_wirelesscontrol_fragment.view.*

import org.jetbrains.anko.startActivity

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class HomeControlFragment : Fragment(), WirelessControlContract.View, HomeControlMenuPanel.OnControlSwitchListener, HomeControlMenuPanel.OnMenuPaneItemClickListener, View.OnTouchListener, PadView.OnPadTouchListener {

    /**
     * popShowSendSuc and popShowSendFail are posted from onSendAudioResult. The other codes are
     * posted by the audio item's touch handling or by the handler itself.
     */
    companion object {
        const val recordStart = 1
        const val recordTooShort = 2
        const val recordCountDown = 3
        const val popShowSendSuc = 4
        const val popShowSendFail = 5
        const val recordFinish = 6
        const val popDismiss = 7
        const val maxAudioRecordTimeSeconds = 20
        /**
         * Seconds left to show in the countdown. As a companion var it is shared by every instance
         * of this fragment, and each recordStart resets it to 20 / 2 = 10.
         */
        var countdownInitTime = maxAudioRecordTimeSeconds / 2
    }

    private lateinit var presenter: WirelessControlPresenter
    private var keyModeView: View? = null
    private var touchPadView: PadView? = null
    /**
     * Time of the last ACTION_DOWN on the audio item. ACTION_UP compares against it to tell a tap
     * under 500 ms from a real recording.
     */
    private var audioRecordDownTime: Long = 0
    private var permissionDialog: AudioPermissionDialog? = null
    private var powerClickDialog: PowerClickDialog? = null

    private var ivAudioPop: ImageView? = null
    private var tvAudioPop: TextView? = null
    private var audioPopWindow: CustomPopWindow? = null

    private var gestureDetector: GestureDetector? = null

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Every recording step goes through its messages so that delays and removeMessages
     * can start, cut or cancel them.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                recordStart -> {
                    //开始录音
                    countdownInitTime = maxAudioRecordTimeSeconds / 2
                    showAudioRecordPop()
                    // Worked: countdownInitTime is 10 here, so the first countdown tick comes (20
                    // - 10) * 1000 = 10000 ms after recording starts.
                    sendEmptyMessageDelayed(recordCountDown, (maxAudioRecordTimeSeconds - countdownInitTime) * 1000L)
                    presenter.startAudioRecord()
                }
                recordCountDown -> {
                    //录音开始或倒计时
                    showAudioCountdownPop(countdownInitTime--)
                    sendEmptyMessageDelayed(recordCountDown, 1000)
                    if (countdownInitTime == 0) {
                        // The next tick was already queued on the line above; recordFinish removes
                        // it, which ends the countdown.
                        sendEmptyMessage(recordFinish)
                    }
                }
                recordTooShort -> {
                    //录音过短
                    showAudioRecordShortPop()
                    // A release under 500 ms comes before the 500 ms recordStart delay, so
                    // removing it here means recording never starts.
                    removeMessages(recordStart)
                    // Also drops any queued countdown and tells the presenter to discard whatever
                    // it holds.
                    removeMessages(recordCountDown)
                    presenter.cancelAudioRecord()
                }
                recordFinish -> {
                    //录音完成
                    dismissAudioPop()
                    // The pop closes first, then the presenter takes the clip. Its outcome comes
                    // back through onSendAudioResult as popShowSendSuc or popShowSendFail.
                    presenter.audioRecordFinish()
                    removeMessages(recordCountDown)
                }
                popShowSendSuc -> {
                    //发送成功提示
                    showSendAudioSucPop()
                    // The success pop stays up for 1 s before popDismiss closes it.
                    sendEmptyMessageDelayed(popDismiss, 1000)
                }
                popShowSendFail -> {
                    //发送失败提示
                    dismissAudioPop()
                    // The failure path shows no message of its own. It closes the pop, drops
                    // pending start and countdown steps, and still queues a popDismiss 1 s later.
                    removeMessages(recordStart)
                    removeMessages(recordCountDown)
                    sendEmptyMessageDelayed(popDismiss, 1000)
                }
                popDismiss -> {
                    //隐藏popwindow
                    dismissAudioPop()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("HomeControlFragment", "onCreateView")
        return inflater.inflate(R.layout.home_wirelesscontrol_fragment, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter must exist before initView and onResume run, because both call into it.
        presenter = WirelessControlPresenter()
        presenter.attachView(this)
        initView()
        // checkRecordAudioWithPermissionCheck comes from PermissionsDispatcher for
        // @RuntimePermissions classes. It asks for RECORD_AUDIO if needed and runs
        // checkRecordAudio once the permission is granted.
        this.checkRecordAudioWithPermissionCheck()
    }

    /**
     * Reached once the permission is granted. The body is empty, so the request itself is the only
     * effect.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    fun checkRecordAudio() {

    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    fun onAudioRecordNeverAskAgain() {
        // The dialog is created on the first never-ask-again result and reused after that.
        if (permissionDialog == null) {
            permissionDialog = AudioPermissionDialog(activity!!)
        }
        permissionDialog?.show()
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    fun onAudioRecordDenied() {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument overload from PermissionsDispatcher routes the result to the annotated
        // methods above. Without it, the never-ask-again dialog would not appear after a request.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Runs before resetControlMode so that, when remote control is unusable, the panel is
        // already forced into key mode before the mode is reapplied.
        resetTouchBoard()
        FridayAnalyzeProxy.onEvent("OPEN_REMOTECONTROL")
        // Paired with exitControl in onPause.
        presenter.enterControl()
        resetControlMode()
    }

    private fun resetTouchBoard() {
        var isRemoteControlUsable = ScreenShareSDKManager.isRemoteControlUsable()
        // The panel switches to key mode first, and only then is the touch board marked usable or
        // not.
        if (!isRemoteControlUsable) {
            view!!.menuPanelLayout.switchKeyMode()
        }
        view!!.menuPanelLayout.setTouchBordUsable(isRemoteControlUsable)
    }

    override fun onPause() {
        super.onPause()
        presenter.exitControl()
    }

    private fun resetControlMode() {
        // Re-runs the switch handler for the panel's current mode. This makes the presenter's mode
        // and the pad's path and scale flags match the panel after every resume.
        RLog.d("resetControlMode ${view!!.menuPanelLayout.getMode()}")
        if (!view!!.menuPanelLayout.isKeyMode()) {
            if (view!!.menuPanelLayout.isMouseMode()) {
                onSwitchToMouseMode()
            } else if (view!!.menuPanelLayout.isTouchMode()) {
                onSwitchToTouchMode()
            }
        } else {
            onSwitchToKeyMode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a queued recording start and any countdown ticks, so nothing begins or counts down
        // after destroy.
        handler.removeMessages(recordStart)
        handler.removeMessages(recordCountDown)
    }

    override fun onScaleTouchEvent(padView: View, oritation: TouchScaleView.Orientation, event: MotionEvent) {
        presenter.dragTouchBoard(padView, oritation, event)
    }

    private val doubleTapListener = object : GestureDetector.OnDoubleTapListener {
        // Returning true from the double-tap callbacks makes GestureDetector.onTouchEvent report
        // the second touch of a double tap as handled, so onPadTouch keeps those events from the
        // presenter.
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            // This fires only after the double-tap timeout. Only mouse mode turns it into a click,
            // and the tap's raw events have already reached touchBoardTouched.
            if (view!!.menuPanelLayout.isMouseMode()) {
                presenter.touchPanelSingleClick()
                return true
            }
            return false
        }


        override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
            return true
        }
    }

    override fun onPadTouch(v: View, event: MotionEvent) {
        // SimpleOnGestureListener returns false from its own callbacks, so every pad event except
        // a double tap's second touch reaches touchBoardTouched. gestureDetector is set in
        // initView, which must run before any pad touch.
        if (!gestureDetector!!.onTouchEvent(event)) {
            presenter.touchBoardTouched(v, event)
        }
    }

    /**
     * 长按
     */
    override fun onPowerLongClick() {
    }

    /**
     * 短按
     */
    override fun onPowerClick() {
        // The dialog and its positive listener are built once. A short press only opens the
        // confirmation, and KEYCODE_POWER is sent only when its positive button is pressed.
        if (powerClickDialog == null) {
            powerClickDialog = PowerClickDialog(activity!!)
            powerClickDialog?.setPositiveClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    FridayAnalyzeProxy.onEvent("REMOTECONTROL_TURN_OFF")
                    powerClickDialog?.dismiss()
                    presenter.powerLongClick(KeyEvent.KEYCODE_POWER)
                }

            })
        }
        powerClickDialog?.show()
    }

    override fun onKeyboardClick() {
        // The transition uses the close-exit animation as its enter animation, with no exit
        // animation.
        activity?.startActivity<WirelessControlTextEditActivity>()
        activity?.overridePendingTransition(R.anim.wireless_control_activity_close_exit, 0)
    }

    override fun onAudioClick() {
        RLog.d("onAudioClick  ")
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_VOICE_CONTROL")
    }

    override fun onBackControlClick() {
    }

    override fun onBackClick() {
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_BACK")
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_BACK)
    }

    override fun onHomeClick() {
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_HOME")
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_HOME)
    }

    override fun onMenuClick() {
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_MENU")
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_MENU)
    }

    override fun onVoiceAddClick() {
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_VOLUME_UP")
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_VOLUME_UP)
    }

    override fun onVoiceReduceClick() {
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_VOLUME_DOWN")
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_VOLUME_DOWN)
    }

    override fun onPcmVolumeLevel(db: Double) {

    }

    override fun onSwitchToKeyMode() {
        RLog.d("onSwitchToKeyMode")
        if (!view!!.menuPanelLayout.isKeyMode()) {
            view!!.menuPanelLayout.addCenterView(keyModeView)
        }

        FridayAnalyzeProxy.onEvent("OPEN_BUTTON_MODE")
        presenter.switchToKeyMode()
    }

    override fun onSwitchToTouchMode() {
        RLog.d("onSwitchToTouchMode")
        addTouchModeView()
        touchPadView?.setShowTouchPath(true)
        touchPadView?.setShowTouchScale(false)
        FridayAnalyzeProxy.onEvent("OPEN_TOUCH_MODE")
        presenter.switchToTouchMode()
    }

    override fun onSwitchToMouseMode() {
        RLog.d("onSwitchToMouseMode")
        addTouchModeView()
        touchPadView?.setShowTouchScale(true)
        touchPadView?.setShowTouchPath(true)
        FridayAnalyzeProxy.onEvent("OPEN_MOUSE_MODE")
        presenter.switchToMouseMode()
    }

    override fun onCenterMenuOkClick() {
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    override fun onCenterMenuLeftClick() {
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_DPAD_LEFT)
    }

    override fun onCenterMenuTopClick() {
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_DPAD_UP)
    }

    override fun onCenterMenuRightClick() {
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_DPAD_RIGHT)
    }

    override fun onCenterMenuBottomClick() {
        presenter.sendPanelItemClickEvent(KeyEvent.KEYCODE_DPAD_DOWN)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Every touch on the audio item ends here, because initView registers this fragment
        // through setOnAudioItemOnTouchListener.
        return handleAudioViewTouchEvent(event)
    }

    override fun onSendAudioResult(ret: Boolean) {
        if (ret) {
            // The result is posted to the handler rather than handled directly, so pop changes
            // stay in order with the pending recording messages.
            handler.sendEmptyMessage(popShowSendSuc)
        } else {
            RLog.e("send audio fail")
            handler.sendEmptyMessage(popShowSendFail)
        }
    }

    override fun onRemoteControlClick() {
        if (!ScreenShareSDKManager.isRemoteControlUsable()) {
            RLog.d("RemoteControl can not Usable")
            Toast.makeText(App.instance, getString(R.string.tv_not_support_tips), Toast.LENGTH_SHORT).show()
            return
        }
        // The cast requires the host activity to be HomeActivity. The launch stops whenever
        // checkMirroring(-1) returns true.
        if ((activity as HomeActivity).checkMirroring(-1)) return
        startActivity(Intent(activity, RemoteControlActivity::class.java))
    }

    override fun onTouchUnUsable() {
        RLog.d("onTouchUnUsable can not Usable")
        Toast.makeText(App.instance, getString(R.string.tv_not_support_tips), Toast.LENGTH_SHORT).show()
    }

    private fun handleAudioViewTouchEvent(event: MotionEvent?): Boolean {
        // The RECORD_AUDIO check runs on every event the audio item gets, not only on the press.
        this.checkRecordAudioWithPermissionCheck()
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                audioRecordDownTime = System.currentTimeMillis()
                // Recording is not started on the press. It is queued 500 ms ahead so that a quick
                // release can still cancel it through recordTooShort.
                handler.sendEmptyMessageDelayed(recordStart, 500)
            }
            MotionEvent.ACTION_UP -> {
                // Releases within 500 ms of the press, before recording starts, count as too short
                // and cancel it; later releases finish it.
                if (System.currentTimeMillis() - audioRecordDownTime < 500) {
                    //取消
                    handler.sendEmptyMessage(recordTooShort)
                    return true
                }
                audioRecordDownTime = System.currentTimeMillis()
                RLog.d("ACTION_UP ")
                // Worked: press at 0 ms, recording starts at 500 ms, release at 3000 ms;
                // recordFinish then ends a clip of about 2.5 s.
                handler.sendEmptyMessage(recordFinish)
            }
            MotionEvent.ACTION_CANCEL -> {
                //取消
                RLog.d("ACTION_CANCEL ")
                // A cancel drops the queued start and countdown, closes the pop and discards the
                // recording, with no too-short message.
                handler.removeMessages(recordStart)
                handler.removeMessages(recordCountDown)
                dismissAudioPop()
                presenter.cancelAudioRecord()
            }
        }
        // Returning true for every action keeps the audio item receiving the rest of the gesture
        // after ACTION_DOWN.
        return true
    }

    private fun showAudioRecordShortPop() {
        // The pop is centered on menuPanelLayout. It closes itself through a Runnable posted 1 s
        // later, separate from the popDismiss message.
        audioPopWindow!!.showAtLocation(view!!.menuPanelLayout, Gravity.CENTER, 0, 0)
        ivAudioPop!!.setImageResource(R.mipmap.control_audio_attention)
        tvAudioPop!!.text = getString(R.string.wireless_control_audio_record_short_tip)
        //1s之后隐藏
        handler.postDelayed(object : Runnable {
            override fun run() {
                audioPopWindow!!.dissmiss()
            }
        }, 1000)
    }

    private fun showAudioRecordPop() {
        audioPopWindow!!.showAtLocation(view!!.menuPanelLayout, Gravity.CENTER, 0, 0)
        ivAudioPop!!.setImageResource(R.drawable.wireless_control_anim_audio_playing)
        tvAudioPop!!.text = getString(R.string.wireless_control_audio_record_tip)
        // The animation starts only after the animated drawable is set, because
        // startAudioRecordAnimation casts the current image to AnimationDrawable.
        startAudioRecordAnimation()
    }

    private fun showAudioCountdownPop(leftTime: Int) {
        audioPopWindow!!.showAtLocation(view!!.menuPanelLayout, Gravity.CENTER, 0, 0)
        // Only the text changes; the image and animation from showAudioRecordPop stay. With no
        // activity attached, activity?. leaves the text null.
        tvAudioPop!!.text = activity?.getString(R.string.wireless_control_audio_record_left_tip, leftTime)
    }

    private fun showSendAudioSucPop() {
        audioPopWindow!!.showAtLocation(view!!.menuPanelLayout, Gravity.CENTER, 0, 0)
        ivAudioPop!!.setImageResource(R.mipmap.control_audio_send_done)
        tvAudioPop!!.text = getString(R.string.wireless_control_audio_record_send_suc)
    }

    private fun initView() {
        // Both center views are inflated once with the application context and swapped into the
        // panel on mode changes. Key mode is shown first.
        keyModeView = View.inflate(App.instance, R.layout.wirelesscontrol_key_mode_layout, null)
        touchPadView = View.inflate(App.instance, R.layout.wirelesscontrol_pad_view, null) as PadView
        touchPadView?.setOnPadTouchListener(this)
        view!!.menuPanelLayout.setOnControlSwitchListener(this)
        view!!.menuPanelLayout.setOnMenuPaneItemClickListener(this)
        view!!.menuPanelLayout.setKeyMode()
        view!!.menuPanelLayout.addCenterView(keyModeView)
        view!!.menuPanelLayout.setOnAudioItemOnTouchListener(this)
        // The detector only tracks taps; its double-tap listener decides which pad events are kept
        // from the presenter.
        gestureDetector = GestureDetector(GestureDetector.SimpleOnGestureListener())
        gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
        initAudioPop()
    }

    private fun addTouchModeView() {
        if (view!!.menuPanelLayout.isKeyMode()) {
            // The pad is sized from the px_630 and px_546 dimens. getDimension returns pixels as a
            // float, which toInt truncates.
            view!!.menuPanelLayout.addCenterView(touchPadView, App.instance.resources.getDimension(R.dimen.px_630).toInt(), App.instance.resources.getDimension(R.dimen.px_546).toInt())
        }
    }

    private fun initAudioPop() {
        val view = View.inflate(App.instance, R.layout.wirelesscontrol_audio_pop, null)
        ivAudioPop = view.findViewById(R.id.ivPop)
        tvAudioPop = view.findViewById(R.id.tvPop)
        // The pop is 180 x 156 dp converted to pixels. It is not focusable and allows touches
        // outside it.
        audioPopWindow = CustomPopWindow.PopupWindowBuilder(activity)
                .setView(view)
                .size(ViewUtil.dpTopx(App.instance, 180f).toInt(), ViewUtil.dpTopx(App.instance, 156f).toInt())
                .setFocusable(false)
                .setOutsideTouchable(true)
                .create()
    }

    private fun dismissAudioPop() {
        // The safe cast below stops the animation only when the current image is an
        // AnimationDrawable, because the short and success pops set other images.
        audioPopWindow!!.dissmiss()
        (ivAudioPop!!.drawable as? AnimationDrawable)?.stop()
    }

    /**
     * The cast is unchecked, so this must only be called right after showAudioRecordPop has set
     * the animated drawable.
     */
    private fun startAudioRecordAnimation() {
        (ivAudioPop!!.drawable as AnimationDrawable).start()
    }
}
