/*
 * Pairs a device with an integer status taken from the companion constants; Serializable, so it
 * can be put into a Bundle.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import java.io.Serializable

data class DeviceConnectRecord(var status: Int, var deviceRecord: DeviceRecord) : Serializable {
    companion object {
        const val idle = 0
        const val connecting = 1
        const val connected = 2
        const val connectFail = 3
        const val searchTimeout = 4
    }
}
