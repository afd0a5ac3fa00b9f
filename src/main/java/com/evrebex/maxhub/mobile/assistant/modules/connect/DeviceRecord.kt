/*
 * Serializable address, port and name of one discovered device.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import java.io.Serializable

data class DeviceRecord(var ip:String,var port:Int,val name:String):Serializable
