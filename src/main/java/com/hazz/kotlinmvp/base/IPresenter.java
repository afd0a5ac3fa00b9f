package com.hazz.kotlinmvp.base;

/**
 * A presenter bound to one view at a time.
 */
public interface IPresenter<V extends IBaseView> {

    void attachView(V rootView);

    void detachView();
}
