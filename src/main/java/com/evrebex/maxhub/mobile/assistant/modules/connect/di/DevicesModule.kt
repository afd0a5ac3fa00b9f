/*
 * Supplies the devices screen's dependencies, keeping one DeviceInteractor per activity scope and
 * exposing the injected DevicePresenter through the DevicesContract.Presenter interface.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.di

import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceInteractor
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicePresenter
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesContract
import dagger.Module
import dagger.Provides

@Module
class DevicesModule {

    @Provides
    @ActivityScope
    fun provideInteractor(): DeviceInteractor = DeviceInteractor()

    /**
     * The presenter is built by Dagger from its own injectable constructor; this method only binds
     * it to the contract interface.
     */
    @ActivityScope
    @Provides
    fun providePresenter(presenter: DevicePresenter): DevicesContract.Presenter = presenter
}
