/*
 * Looks up string and drawable resources through the App.instance context, so callers need no
 * Context.
 */
package com.evrebex.maxhub.mobile.assistant.utils

import android.graphics.drawable.Drawable

import com.evrebex.maxhub.mobile.assistant.modules.app.App

object ResourceUtils {

    fun getString(resId: Int): String? {
        return try {
            App.instance.getString(resId)
        } catch (e: Exception) {
            // Lookup failures are printed and returned as null, so callers must null-check.
            e.printStackTrace()
            null
        }
    }

    fun getDrawable(resId: Int): Drawable? {
        return try {
            App.instance.getDrawable(resId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
