/*
 * Extension functions on any receiver that query network availability through NetworkUtil with the
 * App instance; the checking variant also tells the user with a toast.
 */
package com.evrebex.maxhub.mobile.assistant.utils

import android.widget.Toast
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App

/**
 * 检测网络状态
 * true: 可用
 */
fun Any.checkNetworkAvailable(): Boolean {
    val isNetworkAvailable = NetworkUtil.isNetworkAvailable(App.instance)
    // The toast is shown only when the network is unavailable; the result is returned either way.
    if (!isNetworkAvailable) {
        Toast.makeText(App.instance, R.string.common_permission_network_unavailable, Toast.LENGTH_SHORT)
            .show()
    }
    return isNetworkAvailable
}

fun Any.isNetworkAvailable(): Boolean {
    return NetworkUtil.isNetworkAvailable(App.instance)
}
