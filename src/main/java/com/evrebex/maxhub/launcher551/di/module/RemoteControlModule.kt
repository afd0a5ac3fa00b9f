/*
 * Dagger module that binds RemoteControlPresenter to RemoteControlContract.Presenter; Dagger
 * builds the concrete presenter and keeps one instance per ActivityScope component.
 */
package com.evrebex.maxhub.launcher551.di.module

import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.RemoteControlContract
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlPresenter

import dagger.Module
import dagger.Provides

@Module
class RemoteControlModule {
    @ActivityScope
    @Provides
    fun providePresenter(presenter: RemoteControlPresenter): RemoteControlContract.Presenter {
        return presenter
    }
}
