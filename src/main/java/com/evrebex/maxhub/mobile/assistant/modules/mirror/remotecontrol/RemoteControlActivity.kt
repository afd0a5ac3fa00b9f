/*
 * Shows a remote device's screen on a TextureView and forwards touches and control-bar presses to
 * the presenter, which reports results back through the RemoteControlContract.View callbacks.
 * onCreate attaches the presenter and then initView wires the surface and buttons, asks for the
 * supported features and starts in the closed state; onResume/onPause start and stop control.
 * Presenter callbacks may arrive off the main thread, so UI changes are posted with runOnUiThread.
 * isRemoteControlOpen decides which buttons are enabled and what the switch does. Collapsing and
 * unfolding the bar run two chained slide animations, with every button click disabled until the
 * second one ends.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol

import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.annotation.RequiresApi

import com.evrebex.maxhub.launcher551.di.module.RemoteControlModule
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonDialog
import com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.RemoteControlContract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.di.DaggerRemoteControlComponent
import com.evrebex.maxhub.mobile.assistant.utils.ClickFilter
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.DeviceNotchUtils
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.common.utils.WindowUtils
import com.evrebex.maxhub.screensharesdk.common.utils.ScreenUtil
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper
import com.evrebex.maxhub.screensharesdk.remotecontrol.bean.RemoteControlFeature

import kotlinx.android.synthetic.main.remote_control_activity.*

import me.codeboy.android.aligntextview.AlignTextView.Align

/**
 * The activity is its own view contract, TextureView surface listener and click listener for every
 * control-bar button, so all routing goes through the overrides below.
 */
class RemoteControlActivity : BaseDaggerActivity<RemoteControlContract.View,
        RemoteControlContract.Presenter>(),
        RemoteControlContract.View,
        TextureView.SurfaceTextureListener,
        OnClickListener{

    companion object {
        private const val TAG = "RemoteControlActivity"

        /**
         * Duration in milliseconds of each slide; a collapse or unfold runs two slides back to
         * back, so about 500 ms pass before buttons become clickable again.
         */
        const val time_animation = 250L
    }

    //region View
    private var translateBottom : Float = 0f

    /**
     * Written only inside the runOnUiThread blocks of openRemoteControl and closeRemoteControl;
     * read by openAllButtonClick and pressControlSwitchButton.
     */
    private var isRemoteControlOpen = false

    /**
     * One dialog instance shared by the exit, replaced and occupied tips; each of them overwrites
     * the texts and listeners it sets before calling show.
     */
    private lateinit var tipDialog :    CommonDialog
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.remote_control_activity)

        WindowUtils.setFullScreen(window)

        // Must come before initView, which calls the presenter for features and routes touches to
        // it.
        presenter.attachView(this)

        // Hides the navigation bar a second time 500 ms after creation, on top of the calls in
        // onResume, onWindowFocusChanged and the result callbacks.
        Handler().postDelayed({
            WindowUtils.setNavigationVisible(window, false)
        }, 500)
        // initView ends with closeRemoteControl, so the screen always opens with the control
        // buttons disabled.
        initView()

    }

    /**
     * layoutInDisplayCutoutMode and its NEVER constant arrived in API 28, which this annotation
     * declares.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only on notched screens is the window kept out of the cutout area; other devices keep
        // the default mode.
        if (window != null && DeviceNotchUtils.hasNotchInScreen(this)) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            window.attributes = lp
        }
    }

    override fun onResume() {
        super.onResume()

        WindowUtils.setNavigationVisible(window, false)

        // Posts a notification tied to this activity class whenever it comes to the foreground.
        NotificationHelper.getInstance().showNormalNotification(RemoteControlActivity::class.java)

        // Paired with stopControl in onPause, so control runs only while the activity is in the
        // foreground.
        presenter.startControl()
    }

    override fun onPause() {
        super.onPause()
        presenter.stopControl()
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back from the stopped state resets the switch to closed and disables the control
        // buttons, so control must be requested again.
        closeRemoteControl()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        WindowUtils.setNavigationVisible(window, false)
    }

    override fun initInjector() {
        DaggerRemoteControlComponent
                .builder()
                .remoteControlModule(RemoteControlModule())
                .build()
                .inject(this)
    }

    override fun onClick(v: View?) {
        // Presses that ClickFilter does not report as free are dropped.
        if(!ClickFilter.getInstance().isFree()) {
            return
        }

        // Matches the clicked view against the layout views by equality; cbVolume has no click
        // listener, so it never reaches here.
        when(v) {
            cbUnfold
                ->  {
                    hideUnfoldButtonAnimation()
                }

            cbCollapse
                ->  {
                    hideControlBarAnimation()
                }

            // Exit does not finish directly; it goes through the confirmation dialog.
            cbExit
                ->  {
                    FridayAnalyzeProxy.onEvent("APP_CONTROLLER_CLOSE")
                    FridayAnalyzeProxy.onEvent("TV_SCREENL_CLOSE")
                    pressExitButton()
                }

            cbSwitch
                ->  {
                    pressControlSwitchButton()
                }

            cbBack
                ->  {
                    FridayAnalyzeProxy.onEvent("APP_CONTROLLER_BACK")
                    FridayAnalyzeProxy.onEvent("TV_SCREENL_BACK")
                    presenter.requestRemoteDoBack()
                }

            cbHome
                ->  {
                    FridayAnalyzeProxy.onEvent("APP_CONTROLLER_HOME")
                    FridayAnalyzeProxy.onEvent("TV_SCREENL_HOME")
                    presenter.requestRemoteDoHome()
                }

            cbProcess
                ->  {
                    FridayAnalyzeProxy.onEvent("APP_CONTROLLER_PROGRESS")
                    presenter.requestRemoteDoProgress()
                }

            cbMark
                ->  {
                    FridayAnalyzeProxy.onEvent("APP_CONTROLLER_MARK")
                    FridayAnalyzeProxy.onEvent("TV_SCREENL_HOME")
                    presenter.requestRemoteDoMark()
                }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Wraps the texture in a Surface that the presenter uses to show the remote screen.
        presenter.initSurface(Surface(surface))
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false means the SurfaceTexture is not released by the TextureView and must be
        // released by whoever holds it.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onBackPressed() {
        // super is not called, so Back never finishes the activity itself; it opens the exit
        // confirmation instead.
        pressExitButton()
    }

    /**
     * Shows who took over and resets the bar to the closed state, on the main thread.
     */
    override fun onRemoteControlReplace(deviceName: String?) {
        runOnUiThread {
            showControlReplacedTipDialog(deviceName)
            closeRemoteControl()
        }
    }

    override fun onRemoteControlResult(result: Int) {
        runOnUiThread {
            // Codes 1, -1 and any other value are only logged, and 0 does nothing; in every case
            // the progress bar is hidden and the navigation bar hidden again.
            when(result) {
                0
                ->  {
                }

                1
                ->  {
                    RLog.d("onRemoteControlResult REMOTE_CONTROL_RESULT_STOP $result")
                }

                -1
                ->  {
                    RLog.d("onRemoteControlResult $result")
                }

                else
                ->  {
                    RLog.d("onRemoteControlResult else $result")
                }
            }

            setProgressVisibility(View.GONE)
            WindowUtils.setNavigationVisible(window, false)
        }
    }

    /**
     * true opens control and false closes it, hiding progress either way; each of the called
     * helpers posts its own UI work to the main thread.
     */
    override fun onRemoteControlReturn(ret: Boolean) {
        if(ret) {
            openRemoteControl()
            setProgressVisibility(View.GONE)
        }

        else {
            closeRemoteControl()
            setProgressVisibility(View.GONE)
        }
    }

    /**
     * Control is held elsewhere: stop the spinner, ask whether to take it over, and keep the bar
     * closed meanwhile.
     */
    override fun onRemoteControlOccupied(name: String) {
        runOnUiThread {
            setProgressVisibility(View.GONE)
            showControlOccupiedTipDialog(name)
            closeRemoteControl()

            WindowUtils.setNavigationVisible(window, false)
        }
    }

    override fun onRemoteControlFeatures(remoteControlFeature: RemoteControlFeature?) {
        // With no feature data the buttons keep the visibility the layout gives them.
        if (remoteControlFeature == null) {
            RLog.e("remoteControlFeature == null")
            return
        }

        runOnUiThread {
            // Unsupported features are hidden (GONE), not just disabled, so the bar shrinks to the
            // supported buttons.
            cbHome.visibility = if (remoteControlFeature.isSupportFeatureHome) View.VISIBLE else View.GONE
            cbMark.visibility = if (remoteControlFeature.isSupportFeatureMark) View.VISIBLE else View.GONE
            cbBack.visibility = if (remoteControlFeature.isSupportFeatureBack) View.VISIBLE else View.GONE
            cbProcess.visibility = if (remoteControlFeature.isSupportFeatureProcess) View.VISIBLE else View.GONE

            cbVolume.visibility = if (remoteControlFeature.isSupportFeatureVolume) View.VISIBLE else View.GONE
        }

        WindowUtils.setFullScreen(window)
    }

    /**
     * Sets the switch label to its close text, enables the four control buttons with their normal
     * icons, and marks control as open.
     */
    private fun openRemoteControl() {
        runOnUiThread {
            cbSwitch.setIconImage(R.mipmap.control_handle_icon_normal)
            cbSwitch.setContentText(getString(R.string.remote__text_control_switch_close))

            cbBack.setClickable(true, R.mipmap.control_back_icon_normal)
            cbHome.setClickable(true, R.mipmap.control_home_icon_normal)
            cbProcess.setClickable(true, R.mipmap.control_process_icon_normal)
            cbMark.setClickable(true, R.mipmap.control_notation_icon_normal)

            isRemoteControlOpen = true
        }
    }

    private fun initView() {
        surfaceContentView.surfaceTextureListener = this
        // Every touch on the surface is passed to the presenter and consumed.
        surfaceContentView.setOnTouchListener { v, event ->
            presenter.onTouchEvent(v, event)

            //The touch is always consumed here
            true
        }

        // Screen height in pixels is the off-screen target: with a 2340 px screen and a view at y
        // 2100, the slide covers 240 px, ending at the bottom edge.
        translateBottom = ScreenUtil.getScreenHeight(this).toFloat()

        tipDialog = CommonDialog(this)

        initControlBar()

        // Features come back through onRemoteControlFeatures, which shows or hides the buttons.
        presenter.requestRemoteControlFeatures()

        closeRemoteControl()
    }

    /**
     * Disables clicks on all control bar buttons.
     */
    private fun closeAllButtonClick() {
        // Called at the start of both hide animations so nothing can be pressed mid-slide;
        // restored by openAllButtonClick when the show slide ends.
        runOnUiThread {
            cbUnfold.isClickable = false
            cbCollapse.isClickable = false
            cbExit.isClickable = false
            cbSwitch.isClickable = false

            cbBack.isClickable = false
            cbHome.isClickable = false
            cbProcess.isClickable = false
            cbMark.isClickable = false
        }
    }

    /**
     * Enables clicks on the control bar buttons; the control buttons only while remote control is open.
     */
    fun openAllButtonClick() {
        // The four control buttons are enabled only while control is open; when it is closed they
        // keep the disabled state set by closeRemoteControl.
        runOnUiThread {
            cbUnfold.isClickable = true
            cbCollapse.isClickable = true
            cbExit.isClickable = true
            cbSwitch.isClickable = true

            if (isRemoteControlOpen) {
                cbBack.isClickable = true
                cbHome.isClickable = true
                cbProcess.isClickable = true
                cbMark.isClickable = true
            }
        }
    }

    private fun hideControlBarAnimation() {
        closeAllButtonClick()

        val y = cbUnfold.y

        // TranslateAnimation moves only the drawing, not the layout; the end listener sets the bar
        // to GONE so it truly leaves the screen.
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, (translateBottom - y))
        translateAnimation.duration = time_animation
        translateAnimation.setAnimationListener(hideControlBarAnimationListener)
        rlControlBar.startAnimation(translateAnimation)
    }

    fun showControlBarAnimation() {
        val y = rlControlBar.y

        // Starts drawn off-screen by translateBottom minus the layout y and slides up to its real
        // position; the end listener re-enables clicks.
        val translateAnimation = TranslateAnimation(0f, 0f, translateBottom - y, 0f)
        translateAnimation.duration = time_animation
        translateAnimation.setAnimationListener(showUnfoldButtonAnimationListener)
        rlControlBar.startAnimation(translateAnimation)
    }

    private fun hideUnfoldButtonAnimation() {
        closeAllButtonClick()

        val y = cbUnfold.y

        // Same slide-out as for the bar, applied to the unfold button alone.
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, translateBottom - y)
        translateAnimation.duration = time_animation
        translateAnimation.setAnimationListener(hideUnfoldButtonAnimationListener)
        cbUnfold.startAnimation(translateAnimation)
    }

    private fun showUnfoldButtonAnimation() {
        val y = rlControlBar.y

        // Slides the unfold button back up from below the screen, using the bar's y for the
        // distance.
        val translateAnimation = TranslateAnimation(0f, 0f, translateBottom - y, 0f)
        translateAnimation.duration = time_animation
        translateAnimation.setAnimationListener(showUnfoldButtonAnimationListener)
        cbUnfold.startAnimation(translateAnimation)
    }

    /**
     * cbVolume gets no listener here, so it is only shown or hidden by the feature check.
     */
    private fun initControlBar() {
        cbUnfold.setOnClickListener(this)
        cbCollapse.setOnClickListener(this)
        cbExit.setOnClickListener(this)
        cbSwitch.setOnClickListener(this)
        cbBack.setOnClickListener(this)
        cbProcess.setOnClickListener(this)
        cbMark.setOnClickListener(this)
        cbHome.setOnClickListener(this)
    }

    /**
     * Collapse chain: the bar slides out, becomes GONE, the unfold button is shown and slides in,
     * and clicks come back at the end.
     */
    private val hideControlBarAnimationListener = object: DefaultAnimationListener() {
        override fun onAnimationEnd(animation: Animation?) {
            rlControlBar.visibility = View.GONE
            cbUnfold.visibility = View.VISIBLE
            showUnfoldButtonAnimation()
        }
    }

    /**
     * Unfold chain: the button slides out, becomes GONE, and the bar is shown and slides in.
     */
    private val hideUnfoldButtonAnimationListener = object: DefaultAnimationListener() {
        override fun onAnimationEnd(animation: Animation?) {
            rlControlBar.visibility = View.VISIBLE
            cbUnfold.visibility = View.GONE
            showControlBarAnimation() // by the way , open all button click
        }
    }

    private val showUnfoldButtonAnimationListener = object: DefaultAnimationListener() {
        override fun onAnimationEnd(animation: Animation?) {
            openAllButtonClick()
        }
    }

    /**
     * Confirming sends the exit request, dismisses the dialog and finishes the activity;
     * cancelling only dismisses.
     */
    private fun showExitControlTipDialog() {
        tipDialog.message = getString(R.string.remote_control_tip_close_controler)
        tipDialog.positiveText = getString(R.string.remote_control_tip_close)
        tipDialog.negativeText = getString(R.string.common_cancel)
        tipDialog.setPositiveClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                presenter.requestExitRemoteControl()

                tipDialog.dismiss()
                finish()
            }
        })

        tipDialog.setNegativeClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                tipDialog.dismiss()
            }
        })

        tipDialog.setTextAlign(Align.ALIGN_LEFT)
        tipDialog.show()
    }

    private fun showControlReplacedTipDialog(deviceName: String?) {
        // The device name is inserted into the string resource; with String.format a null name
        // appears as the text "null".
        tipDialog.message = String.format(getString(R.string.control_replaced), deviceName)
        tipDialog.positiveText = getString(R.string.user_kown_tips)
        tipDialog.negativeText = ""
        tipDialog.setPositiveClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                tipDialog.dismiss()
            }
        })

        tipDialog.setTextAlign(Align.ALIGN_LEFT)
        tipDialog.show()
    }

    private fun showControlOccupiedTipDialog(name: String) {
        // setTitle sets the activity's title, not the dialog's.
        setTitle(getString(R.string.remote_control_tip_request_control))

        tipDialog.message = getString(R.string.remote_control_tip_replace_control) + "\n" + getString(R.string.remote_control_tip_replace_control_sub)
        tipDialog.positiveText = getString(R.string.remote_control_tip_yes)
        tipDialog.negativeText = getString(R.string.remote_control_tip_no)
        tipDialog.setPositiveClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Asks the presenter to take control away from the current holder; the outcome
                // arrives later through the callbacks.
                presenter.requestForceRemoteControl()

                tipDialog.dismiss()
            }
        })

        tipDialog.setNegativeClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                tipDialog.dismiss()
            }
        })

        tipDialog.setTextAlign(Align.ALIGN_CENTER)
        // Replaces the message set above with the holder's name followed by the same two lines.
        tipDialog.message = name + (getString(R.string.remote_control_tip_replace_control) + "\n" + getString(R.string.remote_control_tip_replace_control_sub))
        tipDialog.show()
    }

    private fun pressControlSwitchButton() {
        // The spinner stays up while opening, until onRemoteControlReturn, onRemoteControlResult
        // or onRemoteControlOccupied hides it; when closing it is hidden again right away.
        setProgressVisibility(View.VISIBLE)

        if (isRemoteControlOpen) {
            FridayAnalyzeProxy.onEvent("APP_CONTROLLER_CLOSE")
            FridayAnalyzeProxy.onEvent("TV_SCREEN_UNCONTROL")

            // The exit request is sent and the UI switches to closed at once, without waiting for
            // a reply.
            presenter.requestExitRemoteControl()

            closeRemoteControl()

            setProgressVisibility(View.GONE)
        }

        else {
            FridayAnalyzeProxy.onEvent("APP_CONTROLLER_OPEN")
            FridayAnalyzeProxy.onEvent("TV_SCREEN_CONTROL")

            presenter.requestRemoteControl()
        }
    }

    /**
     * Mirror of openRemoteControl: the switch shows its open text, and the four control buttons
     * get disabled icons and stop taking clicks.
     */
    private fun closeRemoteControl() {
        runOnUiThread {
            cbSwitch.setIconImage(R.mipmap.control_handle_icon_normal)
            cbSwitch.setContentText(getString(R.string.remote_text_control_switch_open))

            cbBack.setClickable(false, R.mipmap.control_back_icon_disabled)
            cbHome.setClickable(false, R.mipmap.control_home_icon_disabled)
            cbProcess.setClickable(false, R.mipmap.control_process_icon_disabled)
            cbMark.setClickable(false, R.mipmap.control_notation_icon_disabled)

            isRemoteControlOpen = false
        }
    }

    private fun pressExitButton() {
        showExitControlTipDialog()
    }

    private fun setProgressVisibility(visibility: Int) {
        // Posted to the main thread so it can be called from presenter callbacks on any thread.
        runOnUiThread { pbProcess.visibility = visibility }
    }
}
