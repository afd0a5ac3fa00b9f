/*
 * Draws a short trail behind the finger that shrinks away after the touch. onTouchEvent stores
 * recent touch points in a bounded deque with the oldest at the head and the newest at the tail.
 * onDraw strokes a rounded polyline through them and marks both ends with small circles.
 * mClearPointRunnable removes the oldest point every 50 ms and re-posts itself only while it still
 * removed something, so the trail empties from its old end and then stops.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * @Description: 触摸路径背景View
 */
public class TouchPathView extends View {

    private static final String LINE_COLOR = "#249FFC";

    private static final String TAG = TouchPathView.class.getSimpleName();

    private static final int MAX_LINE_COUNT = 15;

    /**
     * Holds at most 14 points: ACTION_DOWN leaves one point, and onMove drops the head once the
     * size reaches MAX_LINE_COUNT - 1.
     */
    private Deque<PointF> mPathPoint = new ArrayDeque<>(MAX_LINE_COUNT);

    private Paint mPaint;
    private Paint mHeadPaint;

    private Path mTouchPath;

    private Runnable mClearPointRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing the head takes away the oldest point. An empty deque returns null, which
            // ends this chain of posts.
            PointF poll = mPathPoint.pollFirst();
            if (poll != null) {
                postDelayed(mClearPointRunnable, 50);
                postInvalidate();
            }
        }
    };

    public TouchPathView(Context context) {
        super(context);
        init();
    }

    public TouchPathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchPathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any trail still left from the previous gesture, so the new trail starts
                // only at the down point.
                mPathPoint.clear();
                postDelayed(mClearPointRunnable, 50);
                mPathPoint.addLast(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                postDelayed(mClearPointRunnable, 50);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(new PointF(event.getX(), event.getY()));
                break;
        }
        postInvalidate();

        // Every event is reported as not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no points, the reused path is reset and drawn empty, so nothing of the old trail is
        // painted.
        PointF startPoint = mPathPoint.peekFirst();
        if (startPoint == null) {
            mTouchPath.reset();
            canvas.drawPath(mTouchPath, mPaint);
            return;
        }

        Path path = createPath(startPoint);
        if (path != null) {
            canvas.drawPath(path, mPaint);
        }

        // The end circles need at least two points. They sit on the oldest and newest positions.
        if (mPathPoint.size() > 1) {
            PointF eventPoint = mPathPoint.peekLast();
            canvas.drawCircle(startPoint.x, startPoint.y, 3, mHeadPaint);
            canvas.drawCircle(eventPoint.x, eventPoint.y, 3, mHeadPaint);
        }

    }

    private void init() {
        // A plain View subclass skips onDraw by default, so the trail would never be painted
        // without this call.
        setWillNotDraw(false);
        mTouchPath = new Path();
        initPaint();
    }


    private void onMove(PointF pointF) {

        // Example: with 14 points stored, the next move removes the oldest and then appends, so
        // the count stays at 14.
        if (mPathPoint.size() >= MAX_LINE_COUNT - 1) {
            //删除队头
            mPathPoint.pollFirst();
        }

        //添加队尾
        mPathPoint.addLast(pointF);
    }

    private void initPaint() {

        mHeadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeadPaint.setStrokeWidth(30);
        mHeadPaint.setStyle(Paint.Style.STROKE);
        mHeadPaint.setColor(Color.parseColor(LINE_COLOR));

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Rounds the joins between the short segments with a radius of 35 px.
        mPaint.setPathEffect(new CornerPathEffect(35));
        mPaint.setStrokeWidth(35);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor(LINE_COLOR));

    }

    /**
     * Rebuilds the shared mTouchPath on every call. It always returns that object, never null. The
     * loop also visits the start point, so its first segment has zero length.
     */
    private Path createPath(PointF startPoint) {
        //重置路径
        mTouchPath.reset();

        //第一个点
        mTouchPath.moveTo(startPoint.x, startPoint.y);

        for (PointF pointF : mPathPoint) {
            mTouchPath.lineTo(pointF.x, pointF.y);
        }

        return mTouchPath;
    }

}
