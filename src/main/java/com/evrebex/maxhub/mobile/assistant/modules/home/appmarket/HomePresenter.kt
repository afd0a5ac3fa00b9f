/*
 * Sends the same list, uninstall and open requests to the connected display as HomeAppPresenter
 * and reports through the same status codes. Unlike it, this class fixes the target address once,
 * when the presenter is constructed. Requests run on a new thread, and results reach the view on
 * the Android main thread. Because the address is captured at construction, a later switch to
 * another device is only seen by a newly built instance.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

import com.evrebex.maxhub.mobile.assistant.base.ResponseData
import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceMessager
import com.evrebex.maxhub.mobile.common.net.RetrofitManager
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.hazz.kotlinmvp.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class HomePresenter @Inject constructor() : BasePresenter<HomeAppContract.View>(), HomeAppContract.Presenter {


    /**
     * Set only in init from the connected device, so every request targets the device that was
     * connected at construction.
     */
    val remoteIp: String


    val port = 7433

    /**
     * Construction fails with NullPointerException when no device is connected, so creating this
     * presenter, directly or through injection, needs a connection first.
     */
    init {
        val connectedDevice = DeviceMessager.connectedDevice
        if (connectedDevice == null){
            throw NullPointerException()
        }else{
            remoteIp = connectedDevice.ip
        }
    }

    override fun getAppList(type: Int) {
        RetrofitManager.getService(remoteIp, port)
            .getAppInfoList(type)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ResponseData<AppDes>> {
                // des is parsed as a JSON array whose elements Gson maps one by one to AppInfo. An
                // empty array gives an empty list. A parse failure thrown here is passed by RxJava
                // 2 to the error consumer, giving -1.
                override fun accept(appDesResponseData: ResponseData<AppDes>) {

                    val appDes = appDesResponseData.data

                    val mGson = Gson()
                    val appInfoList = ArrayList<AppInfo>()

                    val parser = JsonParser()
                    val appInstallList = parser.parse(appDes.des)
                    for (appInstall in appInstallList.asJsonArray) {
                        val appInfo = mGson
                            .fromJson<AppInfo>(appInstall, AppInfo::class.java)
                        appInfoList.add(appInfo)
                    }

                    RLog.d("getAppList $appInfoList")
                    rootView?.onNotifyViewStatus(appInfoList)
                }

            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    RLog.e(throwable.localizedMessage)
                    rootView?.onNotifyViewStatus(-1)
                }
            })
    }

    override fun unInstallApp(packName: String) {
        RetrofitManager.getService(remoteIp, port)
            .uninstallApp(packName)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ResponseData<AppDes>> {
                override fun accept(appDesResponseData: ResponseData<AppDes>) {
                    // Success is any emitted response; the body is ignored.
                    rootView?.onNotifyViewStatus(1)

                }

            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    rootView?.onNotifyViewStatus(-1)
                }
            })
    }

    override fun openApp(packName: String) {
        RetrofitManager.getService(remoteIp, port)
            .openApp(packName)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ResponseData<AppDes>> {
                override fun accept(appDesResponseData: ResponseData<AppDes>) {
                    // 2 tells the view that the open request returned.
                    rootView?.onNotifyViewStatus(2)

                }

            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    rootView?.onNotifyViewStatus(-1)
                }
            })

    }
}
