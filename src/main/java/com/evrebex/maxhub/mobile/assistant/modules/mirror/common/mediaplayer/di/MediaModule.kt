/*
 * Binds the MediaContract.Presenter interface to the MediaPresenter implementation, one instance
 * per activity scope.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.di

import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaContract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPresenter
import dagger.Module
import dagger.Provides

@Module
class MediaModule {
    @ActivityScope
    @Provides
    fun providePresenter(presenter: MediaPresenter): MediaContract.Presenter {
        return presenter
    }
}
