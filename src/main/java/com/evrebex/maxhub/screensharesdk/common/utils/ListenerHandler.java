package com.evrebex.maxhub.screensharesdk.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener list that may be changed from any thread, also while it is being walked.
 */
public class ListenerHandler<T> {

    private final List<T> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Null and listeners already added are ignored.
     */
    public void addListener(T listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(T listener) {
        mListeners.remove(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    /**
     * Returns a copy, so callbacks may add or remove listeners while the caller walks it.
     */
    public List<T> getListeners() {
        return new ArrayList<>(mListeners);
    }
}
