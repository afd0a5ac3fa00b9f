/*
 * A process-wide debounce: isFree reports true only when more than 800 ms have passed since its
 * previous call.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

public class ClickFilter {
    private static final ClickFilter ourInstance = new ClickFilter();

    private long mLastClickTime = 0;
    private static final int FILTER_TIME_MS = 800;

    public static ClickFilter getInstance() {
        return ourInstance;
    }

    private ClickFilter() {
    }

    public boolean isFree() {
        boolean isFree = System.currentTimeMillis() - mLastClickTime > FILTER_TIME_MS;
        // The timestamp is reset on every call, including rejected ones. Calls at 0, 500 and 1200
        // ms therefore give true, false, false.
        mLastClickTime = System.currentTimeMillis();
        return isFree;
    }
}
