package com.evrebex.maxhub.screensharesdk.common.task;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A one-shot background task on RxJava: doInBackground runs on an io thread; onProgress,
 * onSuccess and onError run on the main thread. cancel() interrupts the work and calls
 * onCancelled at once, and no later result is delivered.
 *
 * @param <P> progress type
 * @param <R> result type, may be null
 */
public abstract class SimpleRxTask<P, R> {

    private volatile Disposable mDisposable;

    private volatile ObservableEmitter<Message> mEmitter;

    private volatile boolean mCancelled = false;

    private volatile boolean mRunning = false;

    protected abstract R doInBackground() throws Exception;

    protected void onSuccess(R result) {
    }

    protected void onError(Throwable e) {
    }

    protected void onProgress(P progress) {
    }

    protected void onCancelled() {
    }

    /**
     * Called from doInBackground; the value reaches onProgress on the main thread.
     */
    protected void publishProgress(P progress) {
        ObservableEmitter<Message> emitter = mEmitter;
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onNext(new Message(false, progress));
        }
    }

    public void start() {
        mCancelled = false;
        mRunning = true;
        mDisposable = Observable.create(new ObservableOnSubscribe<Message>() {
            @Override
            public void subscribe(ObservableEmitter<Message> emitter) {
                mEmitter = emitter;
                try {
                    R result = doInBackground();
                    emitter.onNext(new Message(true, result));
                    emitter.onComplete();
                } catch (Throwable e) {
                    // After cancel() nobody listens any more, so the error is dropped.
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Message>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void accept(Message message) {
                        if (message.mIsResult) {
                            mRunning = false;
                            onSuccess((R) message.mValue);
                        } else {
                            onProgress((P) message.mValue);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        mRunning = false;
                        onError(e);
                    }
                });
    }

    public void cancel() {
        mCancelled = true;
        mRunning = false;
        Disposable disposable = mDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        onCancelled();
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * RxJava carries no nulls, so progress and result travel wrapped.
     */
    private static class Message {
        private final boolean mIsResult;
        private final Object mValue;

        Message(boolean isResult, Object value) {
            mIsResult = isResult;
            mValue = value;
        }
    }
}
