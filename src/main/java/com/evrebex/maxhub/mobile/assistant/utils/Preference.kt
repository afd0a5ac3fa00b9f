/*
 * Acts as a Kotlin property delegate that reads and writes one value in an app-wide
 * SharedPreferences file, keyed by the name given when it is built. On a read, the type of the
 * default picks the typed getter. On a write, the runtime type of the new value picks the typed
 * putter. Only Boolean, Int, Long, Float and String are handled; any other type throws
 * IllegalArgumentException.
 */
package com.evrebex.maxhub.mobile.assistant.utils

import android.content.Context
import android.content.SharedPreferences
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 以SharedPreferences保存的属性：`var x by Preference("key", default)`
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "app_preference"

        /**
         * This is a getter, not a stored field, so each access fetches the file from App.instance
         * again; App.instance must already exist before the first read or write.
         */
        private val prefs: SharedPreferences
            get() = App.instance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST")
        return with(prefs) {
            // The branch uses the type of the default, not of what is stored, so a key saved
            // earlier with another type under the same name makes the typed getter throw
            // ClassCastException.
            when (default) {
                is Boolean -> getBoolean(name, default)
                is Int -> getInt(name, default)
                is Long -> getLong(name, default)
                is Float -> getFloat(name, default)
                is String -> getString(name, default)
                else -> throw IllegalArgumentException("This type can not be saved into Preferences")
            } as T
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            // A null value is not any of these types, so it falls to else and throws; a nullable
            // String property cannot be cleared through this setter.
            when (value) {
                is Boolean -> putBoolean(name, value)
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Float -> putFloat(name, value)
                is String -> putString(name, value)
                else -> throw IllegalArgumentException("This type can not be saved into Preferences")
            }.apply()
        }
    }
}
