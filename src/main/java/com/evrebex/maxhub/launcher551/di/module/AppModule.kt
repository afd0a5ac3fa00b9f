package com.evrebex.maxhub.launcher551.di.module

import android.content.Context

import com.evrebex.maxhub.mobile.assistant.modules.app.App

import dagger.Module
import dagger.Provides

/**
 * Application-wide bindings. Unscoped, so the activity-scoped components that list it can reach
 * it.
 */
@Module
class AppModule(private val application: App) {
    @Provides
    fun provideContext(): Context {
        return application
    }
}
