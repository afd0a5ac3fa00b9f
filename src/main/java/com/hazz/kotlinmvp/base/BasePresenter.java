package com.hazz.kotlinmvp.base;

import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the attached view and the subscriptions made for it; detachView drops the view and
 * disposes them.
 */
public class BasePresenter<T extends IBaseView> implements IPresenter<T> {

    @Nullable
    private T rootView;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BasePresenter() {
    }

    @Override
    public void attachView(T rootView) {
        this.rootView = rootView;
    }

    @Override
    public void detachView() {
        rootView = null;
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    @Nullable
    public T getRootView() {
        return rootView;
    }

    public boolean isViewAttached() {
        return rootView != null;
    }

    public void checkViewAttached() {
        if (!isViewAttached()) {
            throw new MvpViewNotAttachedException();
        }
    }

    protected void addSubscription(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    private static class MvpViewNotAttachedException extends RuntimeException {
        MvpViewNotAttachedException() {
            super("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter");
        }
    }
}
