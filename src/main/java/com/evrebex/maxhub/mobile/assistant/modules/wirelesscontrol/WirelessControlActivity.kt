/*
 * Drives a remote-control screen: a menu panel hosts either a key-mode view or a touch pad, and
 * each press, pad touch or drag is handed to the presenter as an Android key code or a raw
 * MotionEvent. Holding the audio item records a voice clip; touch events post codes to a
 * main-looper Handler, which schedules the start, the countdown and the finish and swaps the image
 * and text of one shared popup. The presenter is attached in onCreate, entered in onStart and
 * exited in onStop, so every mode switch and key send happens while it is attached. The
 * RECORD_AUDIO permission is requested through PermissionsDispatcher-generated helpers.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol

import android.Manifest
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.di.ControlModule
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.di.DaggerControlComponent
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.PadView
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.TouchScaleView
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.WirelessControlMenuPanel
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.CustomPopWindow
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.common.utils.ViewUtil
import com.evrebex.maxhub.mobile.common.utils.WindowUtils

import kotlinx.android.synthetic.main.wirelesscontrol_activity.*

import org.jetbrains.anko.startActivity

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class WirelessControlActivity : BaseDaggerActivity<WirelessControlContract.View, WirelessControlContract.Presenter>()
        , WirelessControlContract.View, WirelessControlMenuPanel.OnControlSwitchListener,
        WirelessControlMenuPanel.OnMenuPaneItemClickListener, View.OnTouchListener, PadView.OnPadTouchListener {

    /**
     * Codes 1 to 7 are Handler message identifiers that handleMessage switches on; the last two
     * values set the recording time limit and the countdown start.
     */
    companion object {
        const val recordStart = 1
        const val recordTooShort = 2
        const val recordCountDown = 3
        const val popShowSendSuc = 4
        const val popShowSendFail = 5
        const val recordFinish = 6
        const val popDismiss = 7
        /**
         * With 20 here, recordStart sets countdownInitTime to 10, so the countdown popup appears
         * 10 s into recording and counts down 10 to 1.
         */
        const val maxAudioRecordTimeSeconds = 20
        /**
         * A mutable value held in the companion, so it is shared by every instance; recordStart
         * resets it before each recording, and recordCountDown decrements it once per tick.
         */
        var countdownInitTime = 10
    }

    /**
     * gestureDetector用来检测点击和双击事件
     */
    private var gestureDetector: GestureDetector? = null
    /**
     * 按键模式的View
     */
    private var keyModeView: View? = null
    /**
     * 触摸板模式View
     */
    private var touchPadView: PadView? = null
    /**
     * 录音的popWindow
     */
    private var audioPopWindow: CustomPopWindow? = null
    /**
     * Image and text inside the audio popup; initAudioPop assigns them, and every show method
     * changes them on the one shared window.
     */
    private var ivAudioPop: ImageView? = null
    private var tvAudioPop: TextView? = null
    /**
     * 录音键按下的时间戳
     */
    private var audioRecordDownTime = 0L


    /**
     * Builds the Dagger component with a new ControlModule and injects this activity's
     * dependencies.
     */
    override fun initInjector() {
        DaggerControlComponent.builder().controlModule(ControlModule()).build().inject(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because menuPanelLayout is looked up from it
        // through the synthetic view import.
        setContentView(R.layout.wirelesscontrol_activity)
        presenter.attachView(this)
        initView()
        // The generated helper runs checkRecordAudio only if RECORD_AUDIO is already granted;
        // otherwise it asks, and the outcome arrives in onRequestPermissionsResult.
        checkRecordAudioWithPermissionCheck()
    }

    override fun onResume() {
        super.onResume()
        // The navigation bar is hidden again on every resume, because returning from another
        // screen can bring it back.
        WindowUtils.setNavigationVisible(window, false)
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    fun checkRecordAudio() {

    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    fun onAudioRecordDenied() {
        Toast.makeText(App.instance, getString(R.string.wireless_control_audio_permission_rejected), Toast.LENGTH_SHORT).show()
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    fun onAudioRecordNeverAskAgain() {
        Toast.makeText(App.instance, getString(R.string.wireless_control_audio_permission_never_asked), Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This call goes to the PermissionsDispatcher-generated extension, which sends the grant
        // result to the @NeedsPermission, @OnPermissionDenied or @OnNeverAskAgain method.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onStart() {
        super.onStart()
        FridayAnalyzeProxy.onEvent("OPEN_REMOTECONTROL")
        // Paired with exitControl in onStop, so control is entered only while the screen is
        // visible.
        presenter.enterControl()
    }

    override fun onRestart() {
        super.onRestart()
        // After onStop has exited control, the current mode's switch handler is run again so the
        // presenter is told the mode once more; the mode checks inside those handlers keep the
        // views from being added twice.
        if (menuPanelLayout.isKeyMode) {
            onSwitchToKeyMode()
        } else if (menuPanelLayout.isMouseMode) {
            onSwitchToMouseMode()
        } else if (menuPanelLayout.isTouchMode) {
            onSwitchToTouchMode()
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.exitControl()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(recordStart)
        handler.removeMessages(recordCountDown)
    }


    /**
     * onDoubleTap and onDoubleTapEvent return true, so GestureDetector.onTouchEvent reports a
     * double tap's events as consumed, and onPadTouch then keeps them from touchBoardTouched.
     */
    private val doubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            // A confirmed single tap becomes a click only in mouse mode; in touch mode it is
            // ignored here.
            if (menuPanelLayout.isMouseMode) {
                presenter.touchPanelSingleClick()
                return true
            }
            return false
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
            return true
        }
    }

    override fun onScaleTouchEvent(padView: View, oritation: TouchScaleView.Orientation, event: MotionEvent) {
        presenter.dragTouchBoard(padView, oritation, event)
    }

    override fun onPadTouch(v: View, event: MotionEvent) {
        // Each pad event goes through the gesture detector first; only events it does not consume
        // reach the presenter as raw touches.
        if (!gestureDetector!!.onTouchEvent(event)) {
            presenter.touchBoardTouched(v, event)
        }
    }

    override fun onPowerLongClick() {
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_TURN_OFF")
        presenter.powerLongClick(KeyEvent.KEYCODE_POWER)
    }

    override fun onKeyboardClick() {
        // Text input is done in a separate screen.
        startActivity<WirelessControlTextEditActivity>()
        overridePendingTransition(R.anim.wireless_control_activity_close_exit, 0)
    }

    override fun onAudioClick() {
        //动作事件在onTouch里面
        RLog.d("onAudioClick  ")
        FridayAnalyzeProxy.onEvent("REMOTECONTROL_VOICE_CONTROL")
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

    override fun onBackControlClick() {
        finish()
    }

    /**
     * 切换到按键模式
     */
    override fun onSwitchToKeyMode() {
        RLog.d("onSwitchToKeyMode")
        // The key view is added only when the panel is not already in key mode, so repeated calls
        // such as the one from onRestart do not insert it again.
        if (!menuPanelLayout.isKeyMode) {
            menuPanelLayout.addCenterView(keyModeView)
        }
        FridayAnalyzeProxy.onEvent("OPEN_BUTTON_MODE")
        presenter.switchToKeyMode()
    }

    override fun onSwitchToTouchMode() {
        RLog.d("onSwitchToTouchMode")
        addTouchModeView()
        // Touch mode shows the touch path and hides the scale control; mouse mode shows both.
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

    private fun addTouchModeView() {
        // The pad replaces the center view only when coming from key mode; switching between touch
        // and mouse mode keeps the same pad and only changes its flags. It is sized 315 × 300 dp.
        if (menuPanelLayout.isKeyMode) {
            menuPanelLayout.addCenterView(touchPadView, ViewUtil.dpTopx(this, 315f).toInt(), ViewUtil.dpTopx(this, 300f).toInt())
        }
    }

    /**
     * The five center-menu buttons map to DPAD center, left, up, right and down key codes.
     */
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

    private fun initView() {
        // Both center views are inflated once and reused on every mode switch; the screen starts
        // in key mode.
        keyModeView = View.inflate(this@WirelessControlActivity, R.layout.wirelesscontrol_key_mode_layout, null)
        touchPadView = View.inflate(this@WirelessControlActivity, R.layout.wirelesscontrol_pad_view, null) as PadView
        touchPadView?.setOnPadTouchListener(this)
        menuPanelLayout.setOnControlSwitchListener(this)
        menuPanelLayout.setOnMenuPaneItemClickListener(this)
        menuPanelLayout.setKeyMode()
        menuPanelLayout.addCenterView(keyModeView)
        menuPanelLayout.setOnAudioItemOnTouchListener(this)
        // The detector needs a double-tap listener for onSingleTapConfirmed to be called.
        gestureDetector = GestureDetector(GestureDetector.SimpleOnGestureListener())
        gestureDetector!!.setOnDoubleTapListener(doubleTapListener)
        initAudioPop()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Every event is consumed; returning true on ACTION_DOWN is what keeps the later UP and
        // CANCEL events coming to this listener.
        return handleAudioViewTouchEvent(event)
    }

    /**
     * 处理录音的触摸事件
     */
    private fun handleAudioViewTouchEvent(event: MotionEvent?): Boolean {
        // Runs on every touch event, so a missing permission is requested again each time the
        // audio item is touched.
        checkRecordAudioWithPermissionCheck()
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                audioRecordDownTime = System.currentTimeMillis()
                // Recording starts only if the press lasts 500 ms; before that, the delayed
                // recordStart can still be removed.
                handler.sendEmptyMessageDelayed(recordStart, 500)
            }
            MotionEvent.ACTION_UP -> {
                //这里做是不是快速点击的判断，很简单，看一下按下和搞起的时间戳差距
                if (System.currentTimeMillis() - audioRecordDownTime < 500) {
                    // A press under 500 ms counts as a tap. recordStart is still pending then, so
                    // it is cancelled before any recording begins.
                    handler.sendEmptyMessage(recordTooShort)
                    return true
                }
                audioRecordDownTime = System.currentTimeMillis()
                RLog.d("ACTION_UP ")
                // For a long press, UP ends the recording through recordFinish, which stops the
                // countdown and tells the presenter.
                handler.sendEmptyMessage(recordFinish)
            }
            MotionEvent.ACTION_CANCEL -> {
                RLog.d("ACTION_CANCEL ")
                // A cancelled gesture drops any pending start or countdown and discards the
                // recording.
                handler.removeMessages(recordStart)
                handler.removeMessages(recordCountDown)
                dismissAudioPop()
                presenter.cancelAudioRecord()
            }

        }
        return true
    }

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, so every
     * popup change and presenter call in handleMessage runs on the main looper.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                recordStart -> {
                    countdownInitTime = maxAudioRecordTimeSeconds/2
                    showAudioRecordPop()
                    // Trace: the first tick comes (20 − 10) × 1000 = 10,000 ms after recording
                    // starts.
                    sendEmptyMessageDelayed(recordCountDown, (maxAudioRecordTimeSeconds - countdownInitTime) * 1000L)
                    presenter.startAudioRecord()
                }
                recordTooShort -> {
                    showAudioRecordShortPop()
                    removeMessages(recordStart)
                    removeMessages(recordCountDown)
                    presenter.cancelAudioRecord()
                }
                recordCountDown -> {
                    // Shows the value before it is decremented: ticks show 10, 9, … 1, one per
                    // second. After showing 1 the counter reaches 0 and recordFinish is queued,
                    // which removes the tick just scheduled, so recording ends about 19 s after it
                    // starts.
                    showAudioCountdownPop(countdownInitTime--)
                    sendEmptyMessageDelayed(recordCountDown, 1000)
                    if (countdownInitTime == 0) {
                        sendEmptyMessage(recordFinish)
                    }
                }
                popShowSendFail -> {
                    // On a send failure the popup is only dismissed and pending recording messages
                    // are cleared; the popDismiss queued a second later closes whatever is showing
                    // then.
                    dismissAudioPop()
                    removeMessages(recordStart)
                    removeMessages(recordCountDown)
                    sendEmptyMessageDelayed(popDismiss, 1000)
                }

                popShowSendSuc -> {
                    // The success popup stays up for one second and is then closed by popDismiss.
                    showSendAudioSucPop()
                    sendEmptyMessageDelayed(popDismiss, 1000)
                }
                recordFinish -> {
                    dismissAudioPop()
                    presenter.audioRecordFinish()
                    removeMessages(recordCountDown)
                }
                popDismiss -> {
                    dismissAudioPop()
                }
            }
        }
    }

    override fun onPcmVolumeLevel(size: Double) {

    }

    /**
     * Results are posted to the handler instead of updating views here, so the popup changes run
     * on the main looper whichever thread delivers the result.
     */
    override fun onSendAudioResult(ret: Boolean) {
        if (ret) {
            handler.sendEmptyMessage(popShowSendSuc)
        } else {
            RLog.e("send audio fail")
            handler.sendEmptyMessage(popShowSendFail)
        }
    }

    /**
     * 从上往下是popWindow显示通知的逻辑
     */
    private fun showAudioRecordShortPop() {
        // Reuses the shared popup with the attention image; unlike the other states, it closes
        // itself after one second.
        audioPopWindow!!.showAtLocation(menuPanelLayout, Gravity.CENTER, 0, 0)
        ivAudioPop!!.setImageResource(R.mipmap.control_audio_attention)
        tvAudioPop!!.text = getString(R.string.wireless_control_audio_record_short_tip)
        //延迟1s
        handler.postDelayed({ audioPopWindow!!.dissmiss() }, 1000)
    }

    /**
     * 初始化要显示的Pop
     */
    private fun initAudioPop() {
        val audioPopView: View = View.inflate(this, R.layout.wirelesscontrol_audio_pop, null)
        ivAudioPop = audioPopView.findViewById(R.id.ivPop)
        tvAudioPop = audioPopView.findViewById(R.id.tvPop)
        // A single non-focusable, outside-touchable 180 × 156 dp window serves every audio state;
        // each show method swaps only its image and text.
        audioPopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(audioPopView)
                .size(ViewUtil.dpTopx(this, 180f).toInt(), ViewUtil.dpTopx(this, 156f).toInt())
                .setFocusable(false)
                .setOutsideTouchable(true)
                .create()
    }

    /**
     * 显示录音的Pop
     */
    private fun showAudioRecordPop() {
        audioPopWindow!!.showAtLocation(menuPanelLayout, Gravity.CENTER, 0, 0)
        ivAudioPop!!.setImageResource(R.drawable.wireless_control_anim_audio_playing)
        tvAudioPop!!.text = getString(R.string.wireless_control_audio_record_tip)
        // The animation is started right after the drawable is set, which
        // startAudioRecordAnimation relies on for its hard cast.
        startAudioRecordAnimation()

    }

    /**
     * 在声音互动中显示剩余时间
     */
    private fun showAudioCountdownPop(leftTime: Int) {
        // Only the text changes, so the recording animation keeps playing while the seconds left
        // are shown.
        audioPopWindow!!.showAtLocation(menuPanelLayout, Gravity.CENTER, 0, 0)
        tvAudioPop!!.text = getString(R.string.wireless_control_audio_record_left_tip, leftTime)
    }

    /**
     * 显示消息发送成功的Pop
     */
    private fun showSendAudioSucPop() {
        audioPopWindow!!.showAtLocation(menuPanelLayout, Gravity.CENTER, 0, 0)
        ivAudioPop!!.setImageResource(R.mipmap.control_audio_send_done)
        tvAudioPop!!.text = getString(R.string.wireless_control_audio_record_send_suc)
    }

    private fun dismissAudioPop() {
        // The cast with as? lets this also work when the image is a still mipmap set by the
        // short-press or success popup; only an animation is stopped.
        audioPopWindow!!.dissmiss()
        (ivAudioPop!!.drawable as? AnimationDrawable)?.stop()
    }

    private fun startAudioRecordAnimation() {
        (ivAudioPop!!.drawable as AnimationDrawable).start()
    }
}
