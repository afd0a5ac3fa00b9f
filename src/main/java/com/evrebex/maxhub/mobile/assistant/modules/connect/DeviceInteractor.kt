/*
 * Connects to a device in two steps. An HTTP request to the device's ip on a fixed port fetches
 * its share content, and that content's connect code is handed to the screen-share SDK through
 * connectByAirCode. The request runs on a new thread, and its result is handled on the main
 * thread.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.common.net.RetrofitManager
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class DeviceInteractor @Inject constructor() {
    val TAG: String = DeviceInteractor.javaClass.simpleName
    companion object {
        /**
         * Port of the share-content HTTP service; DeviceMessager.baseUrl uses a different port.
         */
        const val port: Int = 7434
    }

    /**
     * The returned Disposable lets the caller cancel the pending HTTP request. Any request error
     * reaches the same callback's onError with code -1.
     */
    fun connectDevice(deviceRecord: DeviceRecord, serviceCallback: ServerConnectCallback): Disposable {
        RLog.d(TAG, "Start to connect ${deviceRecord.name}")
        return RetrofitManager.getService(deviceRecord.ip, port).getShareContent()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    RLog.d(it.data.connectCode.toString())
                    ScreenShareSDKManager.connectByAirCode(it.data.connectCode, serviceCallback)
                }, { e: Throwable? ->
                    RLog.e(TAG, "error:$e" )
                    serviceCallback.onError(App.instance.getString(R.string.device_connect_error), -1)
                })
    }

    fun disconnectDevice() {
        // Disconnects through the SDK singleton; DeviceMessager.connectedDevice is left unchanged
        // here.
        ScreenShare.getInstance().disconnect()
    }
}
