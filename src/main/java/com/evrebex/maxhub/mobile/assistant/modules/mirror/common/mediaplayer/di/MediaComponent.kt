/*
 * Dagger component with activity lifetime that builds its graph from AppModule and MediaModule and
 * injects a MediaPlayerActivity's fields.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.di

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPlayerActivity
import dagger.Component

/**
 * 生命周期是activity
 */
@ActivityScope
@Component(modules = [AppModule::class, MediaModule::class])
interface MediaComponent {
    /**
     * Must be called with the activity before its injected fields are read.
     */
    fun inject(context: MediaPlayerActivity)
}
