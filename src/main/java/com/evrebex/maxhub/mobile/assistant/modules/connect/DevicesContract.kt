/*
 * Declares the calls between the device-connection view and its presenter. The presenter connects,
 * disconnects, searches, opens Wi-Fi and names the network, while the view receives connection
 * states and search results.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface DevicesContract{


    interface View :IBaseView{

        /**
         * 配对response
         */
        fun  onConnectStateChange(connectStatus: ConnectStatus,deviceRecord:DeviceConnectRecord)

        fun onSearchNearByTimeOut()
        /**
         * 搜索附近设备
         */
        fun onSearchNearbyDeviceResult(deviceRecord: DeviceRecord,isAddOrLost:Boolean)

        fun onNetworkOpen()
    }


    interface Presenter:IPresenter<View>{
        /**
         * 配对连接请求
         */
        fun connectDevice(deviceRecord: DeviceConnectRecord)

        fun disconnectDevice()

        /**
         * 扫描附近设备
         */
        fun searchNearbyDevice()

        fun openNetwork()

        fun getCurrentShowName(): String

    }

}
