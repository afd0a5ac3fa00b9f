/*
 * Holds a single description string, which must be set before it is read.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

class AppDes {
    lateinit var des:String
}
