/*
 * Base for activities whose presenter Dagger injects. Subclasses set up their Dagger component in
 * initInjector, which onCreate calls after the BaseActivity setup.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.os.Bundle

import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonAlertDialog
import com.evrebex.maxhub.mobile.assistant.utils.checkNetworkAvailable
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

import javax.inject.Inject

/**
 * 需要使用Dagger2活动的基类
 */
abstract class BaseDaggerActivity<V : IBaseView, T : IPresenter<V>> : BaseActivity() {

    private var networkUnavailableDialog: CommonAlertDialog? = null

    /**
     * lateinit: it is set only when initInjector injects this activity, and onDestroy reads it, so
     * a subclass that skips injection fails when the activity is destroyed.
     */
    @Inject
    lateinit var presenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 如果网络不可用,提示要求用户检查网络
        if (!checkNetworkAvailable()) {
            showNetworkUnavailableDialog() // 显示对话框
        }
        initInjector()

    }

    /**
     * 初始化Dagger组件
     */
    abstract fun initInjector()


    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

}
