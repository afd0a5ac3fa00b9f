/*
 * Lets the user drag a ControlButton sideways while still reporting taps as clicks. onTouchEvent
 * consumes every touch. A press records its x position. A move more than TOUCH_SLOP pixels from
 * that press turns the gesture into a slide, which shifts the view but keeps it within the screen
 * width. A release fires the stored listener only when no slide took place and clicking is
 * enabled. The left edge at release is saved so that onDraw can move the view back there after a
 * redraw.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrebex.maxhub.screensharesdk.common.utils.ScreenUtil;

public class SlidingControlButton extends ControlButton {
    private static final String TAG = "SlidingControlButton";
    private int mScreenWidth;
    private View.OnClickListener mOnClickListener;
    //解决滑动与点击冲突
    private static final int TOUCH_SLOP = 20;
    private int mLastX;
    private int mFirstDownX;
    private volatile boolean mIsSliding;

    // 记录抬起时的位置，重绘时恢复到该位置
    private int mLastLeft = -1;
    private volatile boolean mIsClickable = true;

    public SlidingControlButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
    }

    public SlidingControlButton(@NonNull Context context) {
        this(context, null);
    }

    public SlidingControlButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The listener is stored for onTouchEvent rather than passed to View, because onTouchEvent
     * never calls super and so View's own click handling never runs.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public void setClickable(boolean clickable) {
        mIsClickable = clickable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 判断手指的滑动是否可以滑动
        int rawX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = rawX;
                mFirstDownX = rawX;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = rawX - mLastX;
                // 小于20，移动距离不触发滑动事件
                if (Math.abs(mFirstDownX - rawX) > TOUCH_SLOP) {
                    mIsSliding = true;
                }
                mLastX = rawX;
                if (!mIsSliding) {
                    return true;
                }
                // Clamp example: with left at 10 and deltaX at -30, deltaX becomes -10, so the
                // left edge stops at 0; the right edge is held at mScreenWidth in the same way.
                if (getLeft() + deltaX < 0) {
                    deltaX = -getLeft();
                } else if (getRight() + deltaX >= mScreenWidth) {
                    deltaX = mScreenWidth - getRight();
                }
                offsetLeftAndRight(deltaX);
                break;
            case MotionEvent.ACTION_UP:
                mLastLeft = getLeft();
                if (!mIsSliding && mIsClickable) {
                    mOnClickListener.onClick(this);
                }
                mIsSliding = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mLastLeft starts at -1, so no position is restored until the first release has recorded
        // one.
        if (mLastLeft >= 0) {
            // 将ControlButton移回记录的位置
            int deltaX = (int) (mLastLeft - getX());
            offsetLeftAndRight(deltaX);
        }
    }
}
