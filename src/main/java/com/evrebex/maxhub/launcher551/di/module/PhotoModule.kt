/*
 * Dagger module that binds the photo list and photo browser presenters to their contract
 * interfaces. Each method takes the concrete presenter, which Dagger must be able to build itself,
 * and returns it unchanged. Because both are ActivityScope, each scoped component keeps one
 * instance of each presenter.
 */
package com.evrebex.maxhub.launcher551.di.module

import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserContract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserPresenter
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaContract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaPresenter

import dagger.Module
import dagger.Provides

@Module
class PhotoModule {
    @ActivityScope
    @Provides
    fun providePhotoPresenter(presenter: MediaPresenter): MediaContract.Presenter {
        return presenter
    }

    @ActivityScope
    @Provides
    fun providePhotoBrowserPresenter(presenter: PhotoBrowserPresenter): PhotoBrowserContract.Presenter {
        return presenter
    }
}
