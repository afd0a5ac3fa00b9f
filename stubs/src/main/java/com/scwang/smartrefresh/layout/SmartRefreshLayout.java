// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves
// (the served 2.x kernel, io.github.scwang90:refresh-layout-kernel, is built on the old support
// library, not AndroidX). A plain pull-to-refresh layout on the Android framework: when its content
// cannot scroll further up, a downward drag moves content and header down; released past the header
// height it stays open, starts the header's animation and calls the refresh listener, and
// finishRefresh() closes it after the delay the header asks for.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Follows a downward pull in track(), shifts every child by the offset in moveTo(), and on release
 * either animates back to zero or holds the content at the header height while the listener
 * refreshes; setState() passes each change to the header. Unlike the library's layout, this class
 * supports only a pull-down header, with no footer, load-more or auto-refresh. It also reads none
 * of the library's XML attributes: the attribute set goes only to FrameLayout. So the drag rate
 * and maximum drag come from its constants, and the header height can be changed only through
 * setHeaderHeightPx.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final long ANIMATION_MS = 300;
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private final int touchSlop;
    private int headerHeight;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(100 * getResources().getDisplayMetrics().density);
    }

    /** Every layout attached after this call gets its header from {@code creator}. */
    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    public RefreshLayout setHeaderHeightPx(int heightPx) {
        headerHeight = heightPx;
        if (header != null) {
            header.getView().getLayoutParams().height = heightPx;
            header.getView().requestLayout();
            moveTo(offset);
        }
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Ends a running refresh: tells the header, then closes after the delay it returns. */
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            int delay = header != null ? header.onFinish(this, true) : 0;
            postDelayed(() -> animateTo(0, RefreshState.None), delay);
        }
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null && sHeaderCreator != null) {
            header = sHeaderCreator.createRefreshHeader(getContext(), this);
            addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
            header.onInitialized(() -> this, headerHeight, maxDrag());
            moveTo(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches no child took come here from their start; keep them to see a pull.
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && state == RefreshState.None;
    }

    /** Follows a pull; true while one is under way. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && state == RefreshState.None && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                    lastY = ev.getY();
                    setState(RefreshState.PullDownToRefresh);
                } else if (dragging) {
                    moveTo(Math.max(0, Math.min(maxDrag(), offset + (ev.getY() - lastY) * DRAG_RATE)));
                    lastY = ev.getY();
                    setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    if (header != null) {
                        header.onPulling(offset / headerHeight, (int) offset, headerHeight, maxDrag() - headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            animateTo(headerHeight, RefreshState.Refreshing);
            if (header != null) {
                header.onReleased(this, headerHeight, maxDrag());
                header.onStartAnimator(this, headerHeight, maxDrag() - headerHeight);
            }
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else {
            animateTo(0, RefreshState.None);
        }
    }

    private void animateTo(float target, RefreshState end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> {
            moveTo((float) a.getAnimatedValue());
            if (header != null && state != RefreshState.Refreshing) {
                header.onReleasing(offset / headerHeight, (int) offset, headerHeight, maxDrag() - headerHeight);
            }
            if (a.getAnimatedFraction() == 1f) {
                setState(end);
            }
        });
        animator.start();
    }

    /** The header slides down with the content, its bottom edge at the content's top. */
    private void moveTo(float newOffset) {
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(header != null && child == header.getView() ? offset - headerHeight : offset);
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private int maxDrag() {
        return (int) (headerHeight * MAX_DRAG_RATE);
    }

    private void setState(RefreshState newState) {
        if (state != newState) {
            RefreshState old = state;
            state = newState;
            if (header != null) {
                header.onStateChanged(this, old, newState);
            }
        }
    }
}
