/*
 * Presenter contract for an IBaseView that adds onstart and onstop hooks to IPresenter.
 */
package com.evrebex.maxhub.mobile.assistant.base

import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface AbsPresenter<T : IBaseView> : IPresenter<T>{
    /**
     * 开始
     */
    fun onstart()

    /**
     * 暂停
     */
    fun onstop()
}
