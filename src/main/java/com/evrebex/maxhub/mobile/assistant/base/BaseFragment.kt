/*
 * Base Fragment that creates its presenter and inflates getLayoutId each time the view is created,
 * then detaches the presenter from the view in onDestroy.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

abstract class BaseFragment<V : IBaseView, T : IPresenter<V>> : Fragment() {

    lateinit var presenter: T

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        presenter = createPresenter()
        return inflater.inflate(getLayoutId(), null)
    }

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): T

    /**
     * presenter is lateinit and set only in onCreateView, so this throws if the fragment is
     * destroyed before its view was ever created.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

}
