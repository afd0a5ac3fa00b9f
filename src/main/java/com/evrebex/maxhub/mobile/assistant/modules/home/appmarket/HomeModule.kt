/*
 * Binds HomeAppPresenter as HomeAppContract.Presenter, one instance per ActivityScope component.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import dagger.Module
import dagger.Provides

@Module
class HomeModule {
    @ActivityScope
    @Provides
    fun providePresenter(presenter: HomeAppPresenter): HomeAppContract.Presenter {
        return presenter
    }
}
