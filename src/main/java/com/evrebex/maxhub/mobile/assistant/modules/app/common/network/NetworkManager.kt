/*
 * Registers and unregisters a ConnectivityManager.NetworkCallback through the application context.
 * Each call looks up ConnectivityManager again, and `!!` throws if the service is unavailable.
 * Pass the same callback instance to both methods. If the callback is not registered,
 * unregistering throws IllegalArgumentException, which is logged and swallowed.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.common.utils.RLog

/**
 * 网络变化监听
 * */
object NetworkManager {


    /** 注册网络变化监听 */
    fun registerNetworkChange(
        callback: ConnectivityManager.NetworkCallback,
    ) {

        // A builder with nothing added gives a request with the default capabilities, and
        // requestNetwork asks the system to satisfy it instead of only observing.
        val networkRequest =
            NetworkRequest.Builder()
                .build()


        val connectivityManager =
            App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        connectivityManager!!.requestNetwork(
            networkRequest,
            callback
        )

    }


    /** 取消注册网络变化监听 */
    fun unRegisterNetworkChange(callback: ConnectivityManager.NetworkCallback) {
        val connectivityManager =
            App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        try {
            connectivityManager!!.unregisterNetworkCallback(
                callback
            )
        } catch (e: IllegalArgumentException) {
            RLog.e(e)
        }
    }

}
