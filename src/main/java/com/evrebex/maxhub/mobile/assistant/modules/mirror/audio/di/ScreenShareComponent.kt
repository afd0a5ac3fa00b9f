/*
 * Declares a Dagger component in ActivityScope, built from AppModule and ScreenShareModule, that
 * injects dependencies into ScreenShareActivity.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.di

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.launcher551.di.module.ScreenShareModule
import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.ScreenShareActivity

import dagger.Component

@ActivityScope
@Component(modules = [
    AppModule::class,
    ScreenShareModule::class
])
interface ScreenShareComponent {
    /**
     * Must run before the activity uses any of its injected fields.
     */
    fun inject(context: ScreenShareActivity)
}
