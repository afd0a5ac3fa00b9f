/*
 * Dagger component for the wireless control screen that combines AppModule and ControlModule,
 * scopes them to one activity, and fills that activity's injected fields.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.di

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlActivity
import dagger.Component

@ActivityScope
@Component(modules = [AppModule::class, ControlModule::class])
interface ControlComponent {

    fun inject(context: WirelessControlActivity)
}
