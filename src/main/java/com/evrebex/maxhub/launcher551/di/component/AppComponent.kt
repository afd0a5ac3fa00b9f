/*
 * Dagger component in singleton scope, built from AppModule; it hands out the app Context and
 * injects fields into App.
 */
package com.evrebex.maxhub.launcher551.di.component

import android.content.Context

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.mobile.assistant.modules.app.App

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [(AppModule::class)])
interface AppComponent {
    val context: Context
    fun inject(application: App)
}
