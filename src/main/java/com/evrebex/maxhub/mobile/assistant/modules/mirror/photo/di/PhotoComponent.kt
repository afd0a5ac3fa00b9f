package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.di

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.launcher551.di.module.PhotoModule
import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaListActivity

import dagger.Component

/**
 * A Dagger component that takes its bindings from AppModule and PhotoModule and injects them into
 * the photo browser and media list activities. Being ActivityScope, scoped bindings are shared
 * within one component instance.
 */
@Component(modules = [AppModule::class, PhotoModule::class])
@ActivityScope
interface PhotoComponent {
    fun inject(context: PhotoBrowserActivity)
    fun inject(context: MediaListActivity)
}
