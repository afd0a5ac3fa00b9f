/*
 * Reads finger drags on a view and reports them as one of four slide directions. On ACTION_DOWN
 * the start point is recorded and the direction reset; the first move that goes at least
 * VALID_DISTANCE pixels on either axis fixes the gesture as horizontal or vertical. From then
 * until the next touch-down only that axis is tracked, and each further step of at least
 * VALID_DISTANCE pixels fires one slide callback and moves the reference point. The listener must
 * be set before the view receives touches, because every branch calls it directly.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 手势触控区域，可识别手指滑动的方向，并分四个方向给出回调
 */
public class GestureAreaView extends View {

    private static final int ORIENTATION_HORIZONTAL = 1;
    private static final int ORIENTATION_VERTICAL = 2;
    private static final int ORIENTATION_UNKNOWN = 0;

    private float mLastX;
    private float mLastY;
    /**
     * Holds one of the three ORIENTATION_ constants and stays fixed until the next ACTION_DOWN;
     * ACTION_UP does not reset it.
     */
    private int mOrientation;

    /**
     * 有效的距离，用于形成手势前计算第一次手势的方向
     */
    private static final int VALID_DISTANCE = 20;

    private OnGestureListener mOnGestureListener;

    public void setOnGestureListener(OnGestureListener onGestureListener) {
        mOnGestureListener = onGestureListener;
    }

    public interface OnGestureListener {

        void onTouchDown();

        void onTouchUp();

        void onSlideLeft();

        void onSlideRight();

        void onSlideUp();

        void onSlideDown();
    }

    public GestureAreaView(Context context) {
        this(context, null);
    }

    public GestureAreaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A clickable view makes the base onTouchEvent return true for ACTION_DOWN, which keeps
        // the later MOVE and UP events of the gesture coming to this view.
        setClickable(true);
    }


    /**
     * 响应触控的回调
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 初始化手指坐标
            case MotionEvent.ACTION_DOWN:
                mOnGestureListener.onTouchDown();
                mLastX = event.getX();
                mLastY = event.getY();
                // Starting as unknown forces the first qualifying move through
                // initGestureOrientation to pick an axis again.
                mOrientation = ORIENTATION_UNKNOWN;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnGestureListener.onTouchUp();
                break;
            // 手指移动的回调
            case MotionEvent.ACTION_MOVE:
                switch (mOrientation) {
                    case ORIENTATION_HORIZONTAL:
                        // 横向移动时，触发水平方向的回调
                        gestureHorizontal(event);
                        break;
                    case ORIENTATION_VERTICAL:
                        // 纵向移动时，触发垂直方向的回调
                        gestureVertical(event);
                        break;
                    default:
                        // 根据坐标判断手势方向
                        initGestureOrientation(event);
                        break;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 水平方向手势回调
     */
    private void gestureHorizontal(MotionEvent event) {
        float currentX = event.getX();
        float offsetX = currentX - mLastX;
        // 坐标差值小于有效的距离，不回调
        if (Math.abs(offsetX) < VALID_DISTANCE) {
            return;
        }
        if (offsetX > 0) {
            mOnGestureListener.onSlideRight();
        } else {
            mOnGestureListener.onSlideLeft();
        }
        // The reference point advances only after a callback, so slides come in steps: a steady
        // drag from 0 to 45 fires at 20 and again at 40.
        mLastX = event.getX();
    }

    /**
     * 垂直方向手势回调
     */
    private void gestureVertical(MotionEvent event) {
        float currentY = event.getY();
        float offsetY = currentY - mLastY;
        // 坐标差值小于有效的距离，不回调
        if (Math.abs(offsetY) < VALID_DISTANCE) {
            return;
        }
        if (offsetY > 0) {
            mOnGestureListener.onSlideDown();
        } else {
            mOnGestureListener.onSlideUp();
        }
        // Only Y advances here; X keeps its touch-down value because horizontal offsets are not
        // checked again during this gesture.
        mLastY = event.getY();
    }

    /**
     * 计算手势移动的方向，即水平或垂直
     */
    private void initGestureOrientation(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        float offsetX = currentX - mLastX;
        float offsetY = currentY - mLastY;
        if (Math.abs(offsetX) < VALID_DISTANCE && Math.abs(offsetY) < VALID_DISTANCE) {
            return;
        }
        // Example: from (100,100) to (130,110) gives offsets 30 and 10, so the axis becomes
        // horizontal and onSlideRight fires at once; from (100,100) to (125,125) the offsets tie,
        // no branch is taken, and the axis stays unknown until a later move breaks the tie.
        if (Math.abs(offsetX) > Math.abs(offsetY)) {
            mOrientation = ORIENTATION_HORIZONTAL;
            gestureHorizontal(event);
        } else if (Math.abs(offsetX) < Math.abs(offsetY)) {
            mOrientation = ORIENTATION_VERTICAL;
            gestureVertical(event);
        }
    }
}
