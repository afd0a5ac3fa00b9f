/*
 * Dagger module that binds the contract's Presenter interface to WirelessControlPresenter, so the
 * activity can ask for the interface alone.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.di

import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlContract
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlPresenter
import dagger.Module
import dagger.Provides

@Module
class ControlModule {

    /**
     * ActivityScope keeps one presenter per component instance.
     */
    @ActivityScope
    @Provides
    fun providePresenter(presenter: WirelessControlPresenter): WirelessControlContract.Presenter {
        return presenter
    }
}
