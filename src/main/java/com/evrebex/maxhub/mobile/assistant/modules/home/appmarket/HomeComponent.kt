/*
 * Dagger component, scoped per activity, that injects HomeAppFragment from the AppModule and
 * HomeModule bindings.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.mobile.assistant.modules.app.ActivityScope
import dagger.Component

@ActivityScope
@Component(modules = [(AppModule::class), (HomeModule::class)])
interface HomeComponent {


    fun inject(context: HomeAppFragment)


}
