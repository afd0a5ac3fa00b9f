/*
 * A ScrollView that forwards each scroll position change to one optional listener, passing itself
 * along with the new and old offsets.
 */
package com.evrebex.maxhub.mobile.ui.menu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MenuScrollView extends ScrollView {

    /**
     * Holds only one listener: setting a new one replaces the old, and setting null turns
     * forwarding off.
     */
    private OnScollChangedListener mOnScollChangedListener;


    public MenuScrollView(Context context) {
        super(context);
    }

    public MenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScollChangedListener(OnScollChangedListener listener) {
        this.mOnScollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base ScrollView handling runs first, so the listener is called only after ScrollView
        // has processed the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScollChangedListener != null)
            mOnScollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public interface OnScollChangedListener {
        void onScrollChanged(MenuScrollView scrollView, int x, int y, int oldx,
                int oldy);
    }
}
