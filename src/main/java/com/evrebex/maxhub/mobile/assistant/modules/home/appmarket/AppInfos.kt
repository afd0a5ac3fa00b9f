/*
 * Mutable app record whose fields start empty, with appSize at -1 until set.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

class AppInfos {
    var appIconPath:String = ""
    var pkn:String = ""
    var appName:String = ""
    var appDes:String = ""
    var appSize:Int = -1
}
