/*
 * Drives the device-connection screen: it connects to a chosen device through a DeviceInteractor,
 * browses the local network over DNS-SD for nearby devices, turns Wi-Fi on and reports the current
 * Wi-Fi name. Results reach the view only through the DevicesContract.View callbacks, each guarded
 * with rootView?, so nothing is delivered while no view is attached. Both connection state and
 * search results arrive asynchronously, and each subscription is registered through
 * addSubscription.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.utils.ResourceUtils
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil
import com.github.druk.rx2dnssd.Rx2DnssdBindable
import com.hazz.kotlinmvp.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.Inet4Address
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * 功能描述：设备连接
 */
class DevicePresenter : BasePresenter<DevicesContract.View>, DevicesContract.Presenter {


    companion object {
        private const val TAG = "DevicePresenter"
    }

    @Inject
    lateinit var deviceInteractor: DeviceInteractor

    @Inject
    constructor() : super()

    private var rxdnssd = Rx2DnssdBindable(App.instance)

    override fun connectDevice(deviceRecord: DeviceConnectRecord) {
        // A fresh interactor replaces the injected one on every call, so disconnectDevice later
        // acts on whichever instance the last connect created.
        deviceInteractor = DeviceInteractor()
        RLog.d("deviceInteractor: ${deviceInteractor}")
        // The view sees CONNECTING at once; the callback below later moves the same record to
        // ERROR or SUCCESS.
        rootView?.onConnectStateChange(ConnectStatus.CONNECTING, deviceRecord)
        val subscription = deviceInteractor.connectDevice(deviceRecord.deviceRecord,object :ServerConnectCallback{
            override fun onSyncWifi(wifi: String?) {
                RLog.d("onSyncWifi ${wifi}")
            }

            override fun onError(message: String?, code: Int) {
                RLog.e("onError ${message}  --  ${code}")
                rootView?.onConnectStateChange(ConnectStatus.ERROR, deviceRecord)
            }

            override fun onSuccess(result: String?) {
                RLog.d("onSuccess ${result}")
                // The device is stored as connected before the view is told, so code reacting to
                // SUCCESS can already read it from DeviceMessager.
                DeviceMessager.connectedDevice = deviceRecord.deviceRecord
                rootView?.onConnectStateChange(ConnectStatus.SUCCESS, deviceRecord)
            }
        })
        addSubscription(subscription)
    }

    override fun disconnectDevice() {
        deviceInteractor.disconnectDevice()
    }

    override fun searchNearbyDevice() {
        //开启ServiceBrowsing操作
        //结合Flowable和RxJava实现对持续的操作进行监听返回操作,
        val timerDispose = Observable.timer(30, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { rootView?.onSearchNearByTimeOut() }
        // The 30-second timer only tells the view that the search timed out; it does not stop the
        // browse chain below, which keeps reporting until its subscription is disposed.
        addSubscription(timerDispose)
        // Each service found by browse is resolved to a host and port, then its address records
        // are queried, before it reaches the subscriber on the main thread.
        val flowable = rxdnssd.browse(Constants.BONJOUR_REGTYPE, Constants.BONJOUR_DOMAIN)
        addSubscription(flowable
                .compose(rxdnssd.resolve())
                .compose(rxdnssd.queryRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bonjourService ->
                    RLog.d(TAG, "${bonjourService}")
                    if (bonjourService.isLost) {
                        RLog.i(TAG, "Lost $bonjourService")
                        RLog.d(TAG, "inetAddresses:${bonjourService.inetAddresses}")
                        // A lost service is reported with an empty ip plus its port and name, with
                        // false marking the removal.
                        rootView?.onSearchNearbyDeviceResult(DeviceRecord("",bonjourService.port,bonjourService.serviceName),false)
                    } else {
                        RLog.i(TAG, "Add $bonjourService")
                        // The first address is used only for the log line; the records sent to the
                        // view come from the loop below.
                        val inetAddress=bonjourService.inetAddresses.firstOrNull()
                        RLog.d(TAG, "inetAddresses: ${inetAddress?.hostAddress}")

                        bonjourService.inetAddresses.forEach {
                            // Only IPv4 addresses produce a record, one per address: a service
                            // with two IPv4 addresses yields two true results, while one with only
                            // IPv6 addresses yields none.
                            if(it is Inet4Address){
                                rootView?.onSearchNearbyDeviceResult(DeviceRecord(it.hostAddress,bonjourService.port,bonjourService.serviceName),true)
                            }

                        }
                    }
                }, { e -> RLog.e(TAG, "error$e") }))
    }

    override fun openNetwork() {
        // Acts only when Wi-Fi is off, enabling it and requesting a scan; when Wi-Fi is already on
        // nothing happens.
        if (!NetworkUtil.isWifiEnabled(App.instance)) {
            val wm = App.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            wm.isWifiEnabled = true
            wm.startScan()
        }
    }


    /**
     * Returns the not-connected label when there is no available active network, and the SSID when
     * Wi-Fi is connected or connecting. Otherwise it returns an empty string: with only mobile
     * data active and Wi-Fi disconnected, the checks fall through and "" comes back.
     */
    override fun getCurrentShowName(): String {
        var wifiName = ""
        var cm: ConnectivityManager? = null
        var ni: NetworkInfo? = null
        cm = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        ni = if (cm != null) cm.getActiveNetworkInfo() else null
        //判断是否开启
        if (cm == null || ni == null || !ni.isAvailable()) {
            return App.instance.getString(R.string.device_wifi_un_connect)
        }
        val networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfo != null) {
            val state = networkInfo.state
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    wifiName = NetworkUtil.getWifiName(App.instance)
                    RLog.d("wifiName: $wifiName")
                    // The literal "unknown ssid" is swapped for the not-connected label, so it is
                    // never shown as a network name.
                    if ("unknown ssid" == wifiName) {
                        wifiName = ResourceUtils.getString(R.string.device_wifi_un_connect).toString()
                    }
                }
            }
        }
        RLog.d(TAG,"wifiName: $wifiName")
        return wifiName
    }
}
