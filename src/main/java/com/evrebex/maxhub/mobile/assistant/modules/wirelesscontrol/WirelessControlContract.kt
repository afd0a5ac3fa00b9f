package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol

import android.view.MotionEvent
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.TouchScaleView
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

/**
 * Pairs the wireless-control screen with its presenter. The View shows audio feedback, and the
 * Presenter turns touch, key, text and voice input into commands.
 */
interface WirelessControlContract {

    /**
     * The presenter calls these. onPcmVolumeLevel carries the level as a Double, and
     * onSendAudioResult reports whether the recorded audio was sent.
     */
    interface View : IBaseView {

        /**
         * Received pcm volume level
         * @param volumeLevel , the volume level
         */
        fun onPcmVolumeLevel(volumeLevel: Double)

        /**
         * Receive audio record send result
         * @param success , Audio send result
         */
        fun onSendAudioResult(success: Boolean)
    }

    /**
     * startAudioRecord begins a recording that ends in either audioRecordFinish to send it or
     * cancelAudioRecord to drop it. enterControl and exitControl bracket the control page.
     * dragTouchBoard accepts null for every argument.
     */
    interface Presenter : IPresenter<View> {

        /**
         * send character command
         *
         */
        fun sendTextCommand(text: String)

        /**
         * send touch command
         *
         */
        fun dragTouchBoard(button: android.view.View?, orientation: TouchScaleView.Orientation?, event: MotionEvent?)

        /**
         * touch panel on single click
         *
         */
        fun touchPanelSingleClick()

        /**
         * switch to mouse mode
         *
         */
        fun switchToMouseMode()

        /**
         * switch to key mode
         *
         */
        fun switchToKeyMode()

        /**
         * start record audio and send pcm
         *
         */
        fun startAudioRecord()

        /**
         * finish record audio and send pcm
         *
         */
        fun audioRecordFinish()

        /**
         * cancel record audio to send
         *
         */
        fun cancelAudioRecord()

        /**
         * long click on power key
         */
        fun powerLongClick(keyCode: Int)

        /**
         * send value of panelItem which user clicked on screen control panel
         * @param keyCode , the keyCode send to screen
         */
        fun sendPanelItemClickEvent(keyCode: Int)

        /**
         * touch board on touched
         * send command which kinds of action touched board.
         */
        fun touchBoardTouched(v: android.view.View, event: MotionEvent)

        /**
         * 进入控制页面
         */
        fun enterControl()

        /**
         * 退出控制页面
         */
        fun exitControl()

        /**
         * 切换到触摸模式
         */
        fun switchToTouchMode()
    }

}
