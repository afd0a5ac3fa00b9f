/*
 * Fetches the app list from the connected device over Retrofit at that device's IP, running the
 * request on a new thread and handling the reply on the Android main thread, where its data is
 * cast to AppDes and logged. It can also end the screen-share connection.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceMessager
import com.evrebex.maxhub.mobile.common.net.RetrofitManager
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.ScreenShare
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class HomeAppInteractor @Inject constructor() {
    val TAG: String = HomeAppInteractor.javaClass.simpleName
    /**
     * Read once at construction, so a device must already be connected; the !! throws otherwise.
     */
    val remoteIp = DeviceMessager.connectedDevice!!.ip
    val port = 7433

    fun getAppList(type: Int): Disposable {
        return RetrofitManager.getService(remoteIp, port)
                .getAppInfoList(type)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ret ->
                    val appDes = ret.data as AppDes
                    RLog.d("getAppList $appDes")
                }, {
                })
    }

    fun disconnectDevice() {
        ScreenShare.getInstance().disconnect()
    }

    companion object {
        const val port = 7434
    }
}
