/*
 * Holds the current device process-wide in a companion object; remoteIp and baseUrl are derived
 * from it, null while none is set.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

class DeviceMessager {
    companion object {
        var connectedDevice: DeviceRecord? = null
        get() {
            return field
        }

        val remoteIp: String?
            get() {
                return connectedDevice?.ip
            }

        val baseUrl: String?
            get() {
                return connectedDevice?.let { "http://${it.ip}:7433/" }
            }
    }
}
