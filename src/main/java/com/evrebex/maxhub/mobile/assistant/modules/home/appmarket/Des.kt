/*
 * Wraps a list of AppInfo entries under the single field des.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

data class Des(
        var des: List<AppInfo>
)
