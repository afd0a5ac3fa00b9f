/*
 * Draws a ruler of evenly spaced ticks along one edge and lights up the ticks the finger slides
 * over. A touch coordinate is turned into a tick index by dividing by LINE_SPACE, and mPathPoint
 * keeps the lit indices. On the first move, setSlideTrend fixes the slide direction from the down
 * point. addPoint then grows the lit run at the tail when the finger moves forward or at the head
 * when it moves back, reaching 5 ticks past the finger. 200 ms after ACTION_DOWN,
 * mResetLineRunnable starts trimming one index every 20 ms from the side the finger left. It keeps
 * re-posting until the next ACTION_DOWN removes it. onDraw recomputes the geometry through
 * LineHelper and fades the lit ticks by their position in the run.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrebex.maxhub.mobile.assistant.R;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: 触摸刻度View
 */
public class TouchScaleView extends View {

    private static final String TAG = TouchScaleView.class.getSimpleName();

    /**
     * Offset of the first tick from the ruler's start edge. Tick i sits at 5 + 15 * i px.
     */
    private static final int FIRST_LINE_SPACE = 5;

    //画笔宽度
    private static final int LINE_WIDTH = 1;
    //竖线高度
    private static int LINE_HEIGHT = 45;
    //竖线间距
    private static final int LINE_SPACE = 15;
    //最大竖线数
    private static final int MAX_LINE_LEN = 20;

    /**
     * 刻度方向
     */
    private Orientation mOrientation;

    public enum Orientation {LEFT, TOP, RIGHT, BOTTOM,}

    private Paint mPaint;

    private Path mPath;

    /**
     * Indices of the lit ticks. Head and tail are the two ends that addPoint extends and
     * mResetLineRunnable trims.
     */
    private Deque<Integer> mPathPoint = new ArrayDeque<>(MAX_LINE_LEN);

    /**
     * true:手指向正方向移动
     * false:手指向负方向移动
     */
    private static AtomicBoolean mIsIncrement;

    private Point mDownPoint = new Point();

    private LineHelper mLineHelper;

    /**
     * Works out the first tick's endpoints, the ruler length and the per-tick step for the current
     * orientation from the view's bounds.
     */
    private class LineHelper {
        //首条线开始点
        private Point mStartPoint;
        //首条线结束点
        private Point mEndPoint;
        //线整体宽度；
        private int mLineWidth;
        //间距
        private Point mSpaceDx;

        /**
         * Only the differences between the bounds are used. Example for TOP in a 300x45 view: the
         * ruler length is 300 and the first tick runs from (5,0) to (5,45), with a step of (15,0).
         * For RIGHT, the tick starts at the right edge and ends at width minus LINE_HEIGHT.
         */
        private void init(int left, int top, int right, int bottom, Orientation orientation) {
            if (orientation == Orientation.LEFT) {
                LINE_HEIGHT = getMeasuredWidth();
                mLineWidth = bottom - top;
                mStartPoint = new Point(0, FIRST_LINE_SPACE);
                mEndPoint = new Point(LINE_HEIGHT, FIRST_LINE_SPACE);
                mSpaceDx = new Point(0, LINE_SPACE);
            } else if (orientation == Orientation.TOP) {
                LINE_HEIGHT = getMeasuredHeight();
                mLineWidth = right - left;
                mStartPoint = new Point(FIRST_LINE_SPACE, 0);
                mEndPoint = new Point(FIRST_LINE_SPACE, LINE_HEIGHT);
                mSpaceDx = new Point(LINE_SPACE, 0);
            } else if (orientation == Orientation.RIGHT) {
                LINE_HEIGHT = getMeasuredWidth();
                mLineWidth = bottom - top;
                mStartPoint = new Point((right - left), FIRST_LINE_SPACE);
                mEndPoint = new Point((right - left) - LINE_HEIGHT, FIRST_LINE_SPACE);
                mSpaceDx = new Point(0, LINE_SPACE);
            } else if (orientation == Orientation.BOTTOM) {
                LINE_HEIGHT = getMeasuredHeight();
                mLineWidth = right - left;
                mStartPoint = new Point(FIRST_LINE_SPACE, (bottom - top) - LINE_HEIGHT);
                mEndPoint = new Point(FIRST_LINE_SPACE, (bottom - top));
                mSpaceDx = new Point(LINE_SPACE, 0);
            } else {
                LINE_HEIGHT = getMeasuredWidth();
                mLineWidth = bottom - top;
                mStartPoint = new Point(0, FIRST_LINE_SPACE);
                mEndPoint = new Point(LINE_HEIGHT, FIRST_LINE_SPACE);
                mSpaceDx = new Point(0, LINE_SPACE);
            }

        }

        Point getStartPoint() {
            return mStartPoint;
        }

        Point getEndPoint() {
            return mEndPoint;
        }

        Point getSpaceDx() {
            return mSpaceDx;
        }

        int getLineWidth() {
            return mLineWidth;
        }

        /**
         * Truncating division by the spacing. For example, y = 47 gives index 3, whose tick is
         * drawn at 50.
         */
        int getTouchLineIndex(MotionEvent event, Orientation orientation) {
            if (orientation == Orientation.LEFT || orientation == Orientation.RIGHT) {
                //水平状态
                return (int) (event.getY() / LINE_SPACE);
            } else if (orientation == Orientation.TOP || orientation == Orientation.BOTTOM) {
                //垂直状态
                return (int) (event.getX() / LINE_SPACE);
            } else {
                return (int) (event.getX() / LINE_SPACE);
            }
        }
    }

    public Orientation getScaleOrientation() {
        return mOrientation;
    }

    /**
     * 是否是垂直刻度尺
     */
    private boolean isVertivalScale() {
        return mOrientation == Orientation.LEFT || mOrientation == Orientation.RIGHT;
    }

    /**
     * Codes 0 to 3 map to LEFT, TOP, RIGHT and BOTTOM. Any other code falls back to LEFT.
     */
    public void setScaleOrientation(int code) {
        if (code == 0) {
            mOrientation = Orientation.LEFT;
        } else if (code == 1) {
            mOrientation = Orientation.TOP;
        } else if (code == 2) {
            mOrientation = Orientation.RIGHT;
        } else if (code == 3) {
            mOrientation = Orientation.BOTTOM;
        } else {
            mOrientation = Orientation.LEFT;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending trim so only one trimming chain runs, then restarts it with a
                // 200 ms delay so the lit ticks linger first.
                removeCallbacks(mResetLineRunnable);
                reSetSlideTrend();
                // The touched index is added without clearing, so it joins whatever the trim has
                // not yet removed.
                mPathPoint.add(mLineHelper.getTouchLineIndex(event, mOrientation));
                mDownPoint.set((int) event.getX(), (int) event.getY());
                postDelayed(mResetLineRunnable, 200);
                break;
            case MotionEvent.ACTION_MOVE:
                setSlideTrend(event);
                addPoint(event);
                break;
        }

        postInvalidate();
        // Returning true keeps the move events of this gesture coming to this view.
        return true;
    }

    private void reSetSlideTrend() {
        mIsIncrement = null;
    }

    /**
     * 设置滑动方向
     */
    private void setSlideTrend(MotionEvent event) {
        // The direction is chosen only once per slide, from the sign of the move along the ruler's
        // axis. A zero delta counts as decreasing.
        if (mIsIncrement == null) {
            mIsIncrement = new AtomicBoolean(false);
            //first
            if (isVertivalScale()) {
                float dy = event.getY() - mDownPoint.y;
                if (dy > 0) {
                    mIsIncrement.set(true);
                } else {
                    mIsIncrement.set(false);
                }
            } else {
                float dx = event.getX() - mDownPoint.x;
                if (dx > 0) {
                    mIsIncrement.set(true);
                } else {
                    mIsIncrement.set(false);
                }
            }
        } else if (mPathPoint.size() == 0) {
            mIsIncrement = null;
            //第一次滑动方向
            mDownPoint.set((int) event.getX(), (int) event.getY());
        }
    }

    private Runnable mResetLineRunnable = new Runnable() {
        @Override
        public void run() {

            Integer line = mPathPoint.peekFirst();
            Integer endLine = mPathPoint.peekLast();
            // When increasing, the lowest index at the head is dropped, because the finger moved
            // toward the tail. Otherwise the tail is dropped. On an empty deque, both polls do
            // nothing.
            if (line != null && endLine != null) {
                if (mIsIncrement != null && mIsIncrement.get()) {
                    mPathPoint.pollFirst();
                } else {
                    mPathPoint.pollLast();
                }
            } else {
                mPathPoint.pollFirst();
            }

            postInvalidate();
            postDelayed(this, 20);

        }
    };

    public TouchScaleView(Context context) {
        this(context, null);
    }

    public TouchScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public TouchScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(AttributeSet attrs, Context context) {
        // Reads the scaleOrientation attribute, defaulting to 0 (LEFT). The TypedArray is recycled
        // at once because only this value is needed.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TouchLineStyle);
        int style = array.getInt(R.styleable.TouchLineStyle_scaleOrientation, 0);
        setScaleOrientation(style);
        array.recycle();
        mLineHelper = new LineHelper();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(LINE_WIDTH);
        mPath = new Path();
    }

    private void addPoint(MotionEvent event) {

        //当前索引
        int index = mLineHelper.getTouchLineIndex(event, mOrientation);

        // An empty run is seeded with the current index whether or not a direction is known.
        if (mPathPoint.size() == 0) {
            mPathPoint.addLast(index);
            return;
        }

        // Without a direction it is unknown which end to extend, so the move is ignored.
        if (mIsIncrement == null) {
            return;
        }

        if (mIsIncrement.get()) {

            //累加
            Integer last = mPathPoint.peekLast();

            // Example: with last at 10 and index at 12, the loop runs from 10 to 16 and adds 11 to
            // 16. The contains check keeps 10 from being added twice.
            if (index > last) {

                for (int i = last; i < index + 5; i++) {
                    if (!mPathPoint.contains(i)) {
                        mPathPoint.addLast(i);
                    }
                }
            }

        } else {
            //递减
            Integer first = mPathPoint.peekFirst();

            if (index < first) {

                // Mirrors the increasing case at the head, for example first 10 and index 7 keeps
                // 10 and adds 9 down to 2.
                for (int i = first; i >= index - 5; i--) {
                    if (!mPathPoint.contains(i)) {
                        mPathPoint.addFirst(i);
                    }
                }
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Re-run on every draw so the geometry and LINE_HEIGHT follow the current size and
        // orientation.
        mLineHelper.init(getLeft(), getTop(), getRight(), getBottom(), mOrientation);

        //起始点
        Point startPoint = mLineHelper.getStartPoint();
        //终点
        Point endPoint = mLineHelper.getEndPoint();

        //绘制路径
        mPath.reset();
        mPath.moveTo(startPoint.x, startPoint.y);
        mPath.lineTo(endPoint.x, endPoint.y);
        int lineWidth = mLineHelper.getLineWidth();

        // Tick count is the ruler length divided by 15, truncated. For example, 300 px gives 20
        // ticks.
        for (int i = 0; i < lineWidth / LINE_SPACE; i++) {

            // Ticks that are not lit are drawn 1 px and grey. Lit ticks are drawn 4 px wide.
            if (!mPathPoint.contains(i)) {
                mPaint.setStrokeWidth(LINE_WIDTH);
                mPaint.setColor(Color.parseColor("#AFB9C3"));

            } else {
                mPaint.setStrokeWidth(4);
                if (mIsIncrement == null) {
                    mPaint.setColor(Color.parseColor("#249ffc"));
                } else {

                    //记录走过的点,逐渐变浅
                    Integer peekFirst = mPathPoint.peekFirst();
                    // The fraction is the tick's distance from the head divided by the run size.
                    // For a run from 10 to 19, i = 15 gives 0.5 and an alpha of 127 ("7f").
                    double abs = Math.abs(peekFirst - i) / (mPathPoint.size() * 1.0);

                    String hexColor;

                    // When increasing, alpha grows toward the tail, which is the newest end. When
                    // decreasing, 1 - abs makes the head, now the newest end, fully opaque.
                    if (mIsIncrement.get()) {
                        hexColor = Integer.toHexString((int) (abs * 255));
                    } else {
                        hexColor = Integer.toHexString((int) ((1 - abs) * 255));
                    }

                    // Values below 16 give a single hex digit (0 gives "0"), and any length other
                    // than two is replaced with "22" to keep a valid alpha pair.
                    if (hexColor.length() != 2) {
                        hexColor = "22";
                    }

                    // An 8-digit string is read as #AARRGGBB, so hexColor sets only the alpha of
                    // the fixed color.
                    mPaint.setColor(Color.parseColor("#" + hexColor + "249ffc"));
                }

            }

            canvas.drawPath(mPath, mPaint);
            Point spaceDx = mLineHelper.getSpaceDx();
            // The translation adds up through the loop, so the same path lands on the next tick
            // each time.
            canvas.translate(spaceDx.x, spaceDx.y);
        }

    }
}
