package com.evrebex.maxhub.mobile.assistant.modules.connect

/**
 * 设备详细信息数据类
 *
 * @param deviceList 设备列表
 * @param deviceCount 设备数量
 */
data class ScreenReceiverData(
    val apEnabled: Boolean,
    val apIp: String,
    val bssid: String,
    val connectCode: String,
    val deviceCount: Int,
    val deviceList: String,
    val needInfo: Boolean,
    val netIp: String,
    val netStatus: Int,
    val openSourceUrl: String,
    val password: String,
    val qrcodeUrl: String,
    val safeModeEnabled: Boolean,
    val ssid: String,
    val ssidHide: Boolean,
    val version: String,
    val wifiName: String,
) {
}
