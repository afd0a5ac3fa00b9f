/*
 * Dagger module that binds ScreenSharePresenter to ScreenShareConstract.Presenter; Dagger builds
 * the concrete presenter and keeps one instance per ActivityScope component.
 */
package com.evrebex.maxhub.launcher551.di.module

import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.ScreenShareConstract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare.ScreenSharePresenter

import dagger.Module
import dagger.Provides

@Module
class ScreenShareModule {
    @ActivityScope
    @Provides
    fun providePresenter(presenter: ScreenSharePresenter): ScreenShareConstract.Presenter {
        return presenter
    }
}
