/*
 * Debounces taps by using a view's clickable flag as a 500 ms lock: the first call locks the view
 * and returns false, and later calls return true until a main-thread timer unlocks it.
 */
package com.evrebex.maxhub.mobile.common.utils

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

object FastClickHandler {

    @JvmStatic
    fun shouldIntercepted(view: View): Boolean {
        // A view that is already locked, or made unclickable elsewhere, is always reported as
        // intercepted.
        if (!view.isClickable) {
            return true
        }

        view.isClickable = false

        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    @Throws(Exception::class)
                    override fun accept(tick: Long) {
                        view.isClickable = true
                    }
                })

        return false
    }
}
