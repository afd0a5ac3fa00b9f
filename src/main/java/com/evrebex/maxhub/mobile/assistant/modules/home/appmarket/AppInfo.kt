/*
 * Describes one app by icon, system flag, package name, size text and title, and is Parcelable so
 * it can travel in Bundles and Intents.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppInfo(
        var icon:String,
        var isSystem:Boolean,
        var packName:String,
        var size:String,
        var title:String
) : Parcelable
