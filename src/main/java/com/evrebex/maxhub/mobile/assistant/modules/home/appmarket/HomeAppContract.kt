/*
 * Pairs a view that receives status updates with a presenter that loads app lists by type and
 * opens or uninstalls apps by package name.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface HomeAppContract {
    interface View : IBaseView {
        fun onNotifyViewStatus(tag: Any)
    }

    interface Presenter : IPresenter<View> {
        fun getAppList(type:Int)
        fun openApp(packName:String)
        fun unInstallApp(packName:String)
    }
}
