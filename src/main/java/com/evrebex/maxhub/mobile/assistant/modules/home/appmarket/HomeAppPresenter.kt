/*
 * Asks the connected display to list, uninstall or open apps, using Retrofit at a fixed port, and
 * reports each outcome to the attached view through one onNotifyViewStatus(Any) callback. Each
 * call builds a service for the current address and runs the request on a new thread. Results are
 * delivered on the Android main thread. Outcomes are coded: a list of AppInfo for getAppList, 1
 * for a finished uninstall, 2 for a finished open, and -1 for any error.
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

/**
 * Resolves the device address on every call. When DeviceMessager.getRemoteIp() returns null, the
 * method sends nothing; getAppList then reports -1.
 */
class HomeAppPresenter @Inject constructor() : BasePresenter<HomeAppContract.View>(), HomeAppContract.Presenter {


    /**
     * Port shared by all three requests; only the address can change between calls.
     */
    val port = 7433

    override fun getAppList(type: Int) {
        DeviceMessager.remoteIp?.let {
            RetrofitManager.getService(it, port)
                .getAppInfoList(type)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResponseData<AppDes>> {
                    // The des field holds a JSON array as text, and Gson maps each element to an
                    // AppInfo. A des of two objects yields a two-item list, and "[]" yields an
                    // empty list rather than -1.
                    override fun accept(appDesResponseData: ResponseData<AppDes>) {

                        val appDes = appDesResponseData.data

                        val mGson = Gson()
                        val appInfoList = ArrayList<AppInfo>()

                        val parser = JsonParser()
                        val appInstallList = parser.parse(appDes.des)
                        // asJsonArray throws if des is not an array. RxJava 2 passes an exception
                        // thrown in this consumer on to the error consumer, so the view then gets
                        // -1.
                        for (appInstall in appInstallList.asJsonArray) {
                            val appInfo = mGson
                                .fromJson<AppInfo>(appInstall, AppInfo::class.java)
                            appInfoList.add(appInfo)
                        }

                        RLog.d("getAppList $appInfoList")
                        // rootView is read nullably, so when no view is attached this notifies
                        // nothing.
                        rootView?.onNotifyViewStatus(appInfoList)
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        RLog.e(throwable.localizedMessage)
                        rootView?.onNotifyViewStatus(-1)
                    }
                })
        } ?: rootView?.onNotifyViewStatus(-1) // no display: the view hears of it and its refresh ends

    }

    override fun unInstallApp(packName: String) {
        DeviceMessager.remoteIp?.let {
            RetrofitManager.getService(it, port)
                .uninstallApp(packName)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResponseData<AppDes>> {
                    // The response body is not inspected; any successful emission counts as
                    // uninstalled.
                    override fun accept(appDesResponseData: ResponseData<AppDes>) {
                        rootView?.onNotifyViewStatus(1)

                    }

                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        rootView?.onNotifyViewStatus(-1)
                    }
                })
        }
    }

    override fun openApp(packName: String) {
        DeviceMessager.remoteIp?.let {
            RetrofitManager.getService(it, port)
                .openApp(packName)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResponseData<AppDes>> {
                    override fun accept(appDesResponseData: ResponseData<AppDes>) {
                        rootView?.onNotifyViewStatus(2)

                    }

                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        rootView?.onNotifyViewStatus(-1)
                    }
                })
        }

    }
}
