/*
 * Declares the Dagger component that, within the activity scope, combines AppModule and
 * DevicesModule to inject dependencies into DevicesActivity.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.di

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesActivity
import dagger.Component

@ActivityScope
@Component(modules = arrayOf(AppModule::class, DevicesModule::class))
interface DevicesComponent  {
    fun inject(context:DevicesActivity)
}
