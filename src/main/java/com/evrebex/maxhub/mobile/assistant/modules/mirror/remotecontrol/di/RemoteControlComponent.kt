/*
 * Dagger component in the activity scope that builds its graph from AppModule and
 * RemoteControlModule and injects those dependencies into a RemoteControlActivity.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.di

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.launcher551.di.module.RemoteControlModule
import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlActivity

import dagger.Component

@ActivityScope
@Component(modules = [AppModule::class, RemoteControlModule::class])
interface RemoteControlComponent {

    fun inject(context: RemoteControlActivity)
}
