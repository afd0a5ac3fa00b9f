/*
 * Turns the wireless-control screen's gestures, key presses, text and voice input into remote
 * commands. Touch gestures become coordinates given as fractions of the view's measured size.
 * These go out as pointer down, move and up through ScreenShare's remote control manager, while
 * mode switches and key codes go out as Events through sendControlCommand. Voice input appends PCM
 * frames from the shared AudioRecord singleton to a timestamped file under audioDir, and that file
 * is uploaded when recording stops unless the cancel flag was set first. touchBoardTouched saves
 * the lift position in lastTouchPoint, dragTouchBoard reads it to hold one axis, and currentMode
 * is resent after each drag ends.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol

import android.graphics.Point
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.net.RetrofitClient
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.TouchScaleView
import com.evrebex.maxhub.mobile.assistant.utils.AudioInitFailException
import com.evrebex.maxhub.mobile.assistant.utils.AudioRecord
import com.evrebex.maxhub.mobile.assistant.utils.FileUtils
import com.evrebex.maxhub.mobile.common.net.BaseResponse
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.Event
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.google.gson.Gson
import com.hazz.kotlinmvp.base.BasePresenter
import control.WirelessControlConstants
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import okhttp3.ResponseBody

class WirelessControlPresenter @Inject constructor()
    : BasePresenter<WirelessControlContract.View>(), WirelessControlContract.Presenter {
    /**
     * Last lift position in view pixels, written by touchBoardTouched on ACTION_UP and read by
     * dragTouchBoard to hold the axis the drag does not move; starts at (0, 0).
     */
    private var lastTouchPoint: Point = Point(0, 0)
    /**
     * Set on drag start so the first ACTION_MOVE sends a pointer down before any move; cleared
     * right after.
     */
    private var dragFlag: Boolean = false
    /**
     * Resent when a drag ends; only switchToTouchMode and switchToMouseMode change it.
     */
    private var currentMode: Int = WirelessControlConstants.commandModeMouse;
    override fun enterControl() {

    }

    override fun exitControl() {
        doExitControl()
    }

    /**
     * Needs audioDir to exist, which init ensures. The listener captures this call's file, so
     * onRecordStop closes the stream and uploads only that recording.
     */
    override fun startAudioRecord() {
        // Reset so a cancel from the previous recording does not block this one's upload.
        isCancelAudioRecord = false
        // The millisecond suffix gives each recording its own file.
        val file = File(audioDir + "/" + "audio_record." + System.currentTimeMillis())
        fileOutputStream = FileOutputStream(file, true)
        AudioRecord.getInstance().setAudioRecordListener(object : AudioRecord.OnRecordListener {
            override fun onRecordStart() {
                RLog.d("onRecordStart")
            }

            override fun onPcmData(buffer: ByteArray?, length: Int) {
                RLog.d("onPcmData")
                // Appends the first length bytes of each frame; relies on fileOutputStream having
                // been opened above.
                fileOutputStream!!.write(buffer, 0, length)
            }

            override fun onRecordStop() {
                fileOutputStream!!.close()
                // Zero length means no PCM arrived; a cancelled or empty file stays in audioDir
                // until the next presenter's init clears it.
                if (!isCancelAudioRecord && file.length() != 0L) {
                    RetrofitClient.upLoadFile(file, FileObserver())
                } else {
                    RLog.d("record audio fail ${file.length()}")
                }
            }
        })
        // An init failure is only logged, and the view is not told.
        try {
            // sample rate 16000, 20 ms per frame
            AudioRecord.getInstance().startAudioRecord(16000, 20)
        } catch (e: AudioInitFailException) {
            RLog.e("registerListener AudioRecord fail ")

        }
    }

    /**
     * Gson turns TextCommand into a JSON string, which RetrofitClient sends; the reply is only
     * logged.
     */
    override fun sendTextCommand(text: String) {
        val command = TextCommand(text)
        val result = Gson().toJson(command);
        RLog.d("sendTextCommand " + result)
        RetrofitClient.sendTextCommand(result, TextObserver())
    }

    /**
     * Only onNext acts, by logging the reply; subscription, errors and completion are ignored.
     */
    inner class TextObserver : Observer<ResponseBody> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: ResponseBody) {
            RLog.d("sendTextCommand result " + t)
        }

        override fun onError(e: Throwable) {

        }

        override fun onComplete() {

        }

    }

    /**
     * Opened by startAudioRecord and closed by that recording's onRecordStop.
     */
    var fileOutputStream: FileOutputStream? = null
    private var singleClickTime: Long = 0
    /**
     * Read in onRecordStop to decide on upload; only cancelAudioRecord sets it true.
     */
    var isCancelAudioRecord: Boolean = false

    /**
     * The flag is set before stopping so it is already true when onRecordStop checks it.
     */
    override fun cancelAudioRecord() {
        isCancelAudioRecord = true
        AudioRecord.getInstance().stopAudioRecord()
    }

    /**
     * Clearing the flag means this stop uploads the file if it holds any data.
     */
    override fun audioRecordFinish() {
        isCancelAudioRecord = false
        AudioRecord.getInstance().stopAudioRecord()

    }

    /**
     * A tap on the touch panel is sent as the ENTER key code.
     */
    override fun touchPanelSingleClick() {
        sendControlCommand(KeyEvent.KEYCODE_ENTER)
    }

    /**
     * For LEFT or RIGHT the x coordinate comes from lastTouchPoint and only y follows the finger;
     * for any other direction, null included, y is held and x follows. Example: view 1000x500,
     * lastTouchPoint (400, 100), direction UP, finger at (250, 300) gives 0.25, 0.2. Down sends
     * the drag command, the first move adds a pointer down, and up sends pointer up and then
     * restores currentMode. v and event must be non-null.
     */
    override fun dragTouchBoard(v: View?, direction: TouchScaleView.Orientation?, event: MotionEvent?) {
        var isHorizontal = (direction == TouchScaleView.Orientation.LEFT || direction == TouchScaleView.Orientation.RIGHT)
        var currentX = event!!.x
        var currentY = event.y
        if (isHorizontal) {
            currentX = lastTouchPoint.x.toFloat()
        } else {
            currentY = lastTouchPoint.y.toFloat()
        }

        var xScale = currentX / v!!.measuredWidth
        var yScale = currentY / v.measuredHeight
        var pointId = event.getPointerId(event.actionIndex)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                sendControlCommand(WirelessControlConstants.commandDragTouchPad)
                dragFlag = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragFlag) {
                    sendPointDown(xScale, yScale, pointId)
                    dragFlag = false
                }
                sendPointMove(xScale, yScale, pointId)

            }
            // Resending currentMode returns the remote side to the mouse or touch mode chosen
            // before the drag.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                sendPointUp(xScale, yScale, pointId)
                sendControlCommand(currentMode)
            }
        }
    }

    override fun powerLongClick(keyCode: Int) {
        sendControlCommand(keyCode)
    }

    /**
     * Example: view 800x400, finger at (400, 500) gives 0.5, 1.25. Move and up clamp each value to
     * at most 1, down sends it unclamped, and values below 0 pass through.
     */
    override fun touchBoardTouched(v: View, event: MotionEvent) {
        var xScale = event.x / v.measuredWidth
        var yScale = event.y / v.measuredHeight
        var maxScale = 1 //不允许超过边
        var pointId = event.getPointerId(event.actionIndex)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                singleClickTime = System.currentTimeMillis()
                sendPointDown(xScale, yScale, pointId)
            }
            MotionEvent.ACTION_MOVE -> {
                RLog.d(TAG, "dragTouchBoard savepoint " + xScale + "  " + yScale + " ")
                sendPointMove(Math.min(xScale, maxScale.toFloat()), Math.min(yScale, maxScale.toFloat()), pointId)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                // Stored in raw pixels, unclamped, for dragTouchBoard to reuse.
                lastTouchPoint.x = event.x.toInt()
                lastTouchPoint.y = event.y.toInt()
                var endXScale = Math.min(xScale, maxScale.toFloat())
                var endYScale = Math.min(yScale, maxScale.toFloat())
                RLog.d(TAG, "dragTouchBoard savepoint " + endXScale + "  " + endYScale + " ")
                sendPointUp(endXScale, endYScale, pointId)
            }
        }
    }

    /**
     * Each of these three forwards the fractional position and pointer id unchanged to
     * ScreenShare's remote control manager.
     */
    private fun sendPointDown(xScale: Float, yScale: Float, pointId: Int) {
        ScreenShare.getInstance().remoteControlManager.sendPointDown(xScale, yScale, pointId)
    }

    private fun sendPointMove(xScale: Float, yScale: Float, pointId: Int) {
        ScreenShare.getInstance().remoteControlManager.sendPointMove(xScale, yScale, pointId)
    }

    private fun sendPointUp(xScale: Float, yScale: Float, pointId: Int) {
        ScreenShare.getInstance().remoteControlManager.sendPointUp(xScale, yScale, pointId)
    }

    /**
     * Touch mode requests remote control, while mouse mode below requests exit. Both open touch,
     * record currentMode and announce it as an Event.
     */
    override fun switchToTouchMode() {
        ScreenShare.getInstance().getRemoteControlManager().requestRemoteControl()
        ScreenShare.getInstance().getRemoteControlManager().openTouch(true)
        currentMode = WirelessControlConstants.commandModeTouch
        sendControlCommand(WirelessControlConstants.commandModeTouch)
    }

    override fun switchToMouseMode() {
        ScreenShare.getInstance().getRemoteControlManager().requestExitRemoteControl()
        ScreenShare.getInstance().getRemoteControlManager().openTouch(true)
        currentMode = WirelessControlConstants.commandModeMouse
        sendControlCommand(WirelessControlConstants.commandModeMouse)
    }

    /**
     * Unlike the two modes above, this leaves currentMode unchanged and closes touch.
     */
    override fun switchToKeyMode() {
        doExitControl()
    }

    override fun sendPanelItemClickEvent(keyCode: Int) {
        sendControlCommand(keyCode)
    }

    private var calculateTime: Int = 0;
    private fun calculatePcm(buffer: ByteArray?, length: Int) {
        calculateTime++
        if (calculateTime / 20 > 0) {
            val bufferLenght = buffer!!.size
            var dbSum: Long = 0
            for (i in 0 until bufferLenght) {
                dbSum += ((buffer[i] * buffer[i]).toLong())
            }
            var dbValue = 10 * Math.log10(dbSum.toDouble() / length)
            rootView?.onPcmVolumeLevel(dbValue - 30);
            RLog.d(TAG, "分贝值" + dbValue)
            calculateTime = 0
        }
    }

    /**
     * Shared by exitControl and switchToKeyMode.
     */
    private fun doExitControl() {
        ScreenShare.getInstance().getRemoteControlManager().requestExitRemoteControl()
        ScreenShare.getInstance().getRemoteControlManager().openTouch(false)
    }

    /**
     * Reports success to the view only when the body parses as a BaseResponse with code 200. A
     * null parse or an exception is only logged, and the view gets no result.
     */
    inner class FileObserver : FileUploadObserver<ResponseBody>() {
        override fun onUploadFail(e: Throwable) {
            rootView?.onSendAudioResult(false)
            RLog.d("FileUploadObserver", "onUploadFail " + e)
        }

        override fun onUploadSuccess(t: ResponseBody) {
            try {
                val baseResponse = Gson().fromJson<BaseResponse<*>>(t.string(), BaseResponse::class.java)
                if (baseResponse != null) {
                    rootView?.onSendAudioResult(baseResponse.code == 200)
                    RLog.d("FileUploadObserver", "onUploadSuccess " + baseResponse)
                } else {
                    RLog.e("FileUploadObserver error ")
                }
            } catch (e: Exception) {
                RLog.e("FileUploadObserver error " + e)
            }

        }

    }

    /**
     * 发送控制命令
     */
    private fun sendControlCommand(code: Int) {
        // Only code varies between commands; the other Event arguments are fixed.
        val event = Event(0, 1000, code, "")
        RLog.d(TAG, "send command = " + code)
        EventManager.getInstance().sendEvent(event)
    }

    companion object {
        /**
         * Shared by all presenter instances.
         */
        val audioDir = App.instance.cacheDir.absolutePath + "tv_audio_record"
        private val TAG = "WirelessControlPresenter"
    }

    /**
     * Each new presenter deletes earlier recordings and recreates an empty directory.
     */
    init {
        FileUtils.deleteDir(File(audioDir))
        FileUtils.makeDir(audioDir)
    }
}
