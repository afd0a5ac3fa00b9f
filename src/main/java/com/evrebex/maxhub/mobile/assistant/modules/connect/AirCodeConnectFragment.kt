/*
 * Lets the user type a six-digit air code, checks it as input changes, and connects the
 * screen-share SDK to the device it names. onGetPinCode sets the connect button's selected state,
 * which serves as its enabled flag: the click handler ignores taps while the button is unselected,
 * and clears the flag while a connection attempt runs. connectResult sets the flag again on the UI
 * thread once the SDK reports back. On success, the code is parsed into an ip and port and stored
 * in DeviceMessager.connectedDevice.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.evrebex.maxhub.aircode.AirCodeManager
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.VerificationCodeView
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback

import kotlinx.android.synthetic.main.activity_device_aircode_connect_layout.*

import org.jetbrains.anko.runOnUiThread

class AirCodeConnectFragment : Fragment(), VerificationCodeView.InputPinCodeListener {
    /**
     * Number of digits the pin view collects; onGetPinCode treats anything shorter as incomplete.
     */
    private val codeCount = 6
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(activity, R.layout.activity_device_aircode_connect_layout, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are wired here rather than in onCreateView, once the inflated layout is attached,
        // so the synthetic view properties resolve.
        initView()
    }

    private fun initView() {
        // Tapping the background dismisses the soft keyboard.
        llDeviceParent.setOnClickListener {
            hideKeyboard()
        }
        pinCodeView.setInputPinCodeListener(this)
        pinCodeView.setCodeCount(codeCount)
        btnConnectDevice.setOnClickListener {
            hideKeyboard()
            // Selected means the last input was a complete code that passed checkPin; otherwise
            // the tap does nothing.
            if (!btnConnectDevice.isSelected) {
                return@setOnClickListener
            }
            val pinCode = pinCodeView.pinCode
            RLog.d("pinCode:$pinCode")
            // Clearing the flag blocks repeated taps until connectResult sets it back.
            btnConnectDevice.isSelected = false
            pbDeviceProcess.visibility = View.VISIBLE
            // The pin is validated again here before connecting.
            if (AirCodeManager.checkPin(pinCode)) {
                    ScreenShareSDKManager.connectByAirCode(pinCode, object : ServerConnectCallback {
                override fun onSyncWifi(ssid: String?) {

                }
                override fun onError(error: String?, code: Int) {
                    // Failure only restores the button and shows a toast; no device record is
                    // stored.
                    connectResult(false)
                }
                override fun onSuccess(wifiName: String?) {
                    connectResult(true)
                    // The ip and port come from parsing the pin itself, while the name is read
                    // from the SDK's connect manager after connecting.
                    val codeInfo = AirCodeManager.parsePinCode(pinCode)
                    val deviceRecord = DeviceRecord(codeInfo.ip,codeInfo.port, ScreenShare.getInstance().connectManager.deviceName)
                    DeviceMessager.connectedDevice = deviceRecord
                }
            })
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from SDK callbacks. It re-enables the button and
     * hides the progress bar in both outcomes, and on success it closes the host activity.
     */
    fun connectResult(isConnect: Boolean) {
        App.instance.runOnUiThread {
            btnConnectDevice.isSelected = true
            pbDeviceProcess.visibility = View.GONE
            if (isConnect) {
                Toast.makeText(this, R.string.device_connect_success, Toast.LENGTH_SHORT).show()
                activity?.finish()
            } else {
                Toast.makeText(this, R.string.device_connect_fail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun hideKeyboard() {
        val imm = pinCodeView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard for the window the pin view belongs to.
        imm.hideSoftInputFromWindow(pinCodeView.windowToken, 0)
    }

    /**
     * Called by VerificationCodeView as the input changes. For example, "12345" is shorter than 6,
     * so it hides the error and leaves the button unselected. A six-character code that fails
     * checkPin shows the error tip, and a valid one enables the button.
     */
    override fun onGetPinCode(pinCode: String?) {
        if (pinCode == null) {
            return
        }
        if (pinCode.length < codeCount) {
            tvErrorTip.visibility = View.INVISIBLE
            btnConnectDevice.isSelected = false
            return
        }
        if (!AirCodeManager.checkPin(pinCode)) {
            tvErrorTip.visibility = View.VISIBLE
            btnConnectDevice.isSelected = false
            return
        }
        tvErrorTip.visibility = View.INVISIBLE
        btnConnectDevice.isSelected = true
        RLog.d("onGetPinCode:$pinCode")
    }
}
