/*
 * Shows a view in its own overlay window, lets the user drag it, snaps it to the nearer side edge
 * on release, and reports short taps as clicks. show() builds the window params and attaches the
 * view, installing handleTouchEvent as its touch listener. The touch handler moves the window by
 * adjusting the shared layout params and re-applying them through the window manager, and on
 * release hands off to handleClick. The touch-start fields double as the remembered position, so
 * calling show() again on the same instance reopens the view where it was last snapped.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.evrebex.maxhub.mobile.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.ScreenUtil;

public class FloatWindow {
    private static final String TAG = "FloatWindow";
    private View mContentView;
    private WindowManager mWindowManager;
    private LayoutParams mLayoutParams;
    /**
     * -1 means no touch handled yet; after a release these hold the snapped window position rather
     * than a finger position.
     */
    private float mTouchStartX = -1;
    private float mTouchStartY = -1;
    private Context mContext;
    /**
     * Longest press, in milliseconds, that still counts as a click.
     */
    private static final int CLICK_TIME = 200;
    private OnFlatViewClickListener mOnClickListener;
    /**
     * Holds the down timestamp until release, when handleClick overwrites it with the press
     * duration.
     */
    private long mOnEventDownTimeMills;


    public void show(Context context, View targetView, int x, int y) {
        mContext = context;
        mContentView = targetView;
        mLayoutParams = new LayoutParams();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O onward; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = LayoutParams.TYPE_PHONE;
        }
        // With top-left gravity, x and y are plain pixel offsets from the screen's top-left
        // corner, which the drag and snap arithmetic relies on.
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The window never takes key input focus.
        mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        // Once a touch has been handled, the last snapped position overrides the x and y passed
        // in.
        if (mTouchStartX != -1 && mTouchStartY != -1) {
            mLayoutParams.x = (int) mTouchStartX;
            mLayoutParams.y = (int) mTouchStartY;
        } else {
            mLayoutParams.x = x;
            mLayoutParams.y = y;
        }
        mWindowManager.addView(mContentView, mLayoutParams);
        mContentView.setOnTouchListener((v, event) -> handleTouchEvent(event));
    }

    public void setFloatViewClickListener(OnFlatViewClickListener listener) {
        mOnClickListener = listener;
    }

    public void dismiss() {
        // Removes the view only while it is attached, so calling this before show() or calling it
        // twice does nothing.
        if (mWindowManager != null && mContentView != null && mContentView.isAttachedToWindow()) {
            mWindowManager.removeView(mContentView);
        }
    }

    public boolean isShowing() {
        // isShown() is false unless the view and all its ancestors are visible and attached to a
        // window.
        return mContentView != null && mContentView.isShown();
    }

    /**
     * Always returns true, so the view receives every event of the gesture.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOnEventDownTimeMills = System.currentTimeMillis();
                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the delta since the previous event and then rebases the start point,
                // e.g. a down at rawX 300 then a move to 320 shifts x by 20.
                mLayoutParams.x += (int) (event.getRawX() - mTouchStartX);
                mLayoutParams.y += (int) (event.getRawY() - mTouchStartY);
                mWindowManager.updateViewLayout(mContentView, mLayoutParams);
                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Snap to the nearer horizontal screen edge
                int screenWidth = ScreenUtil.getScreenWidth(mContext);
                // With a 1080 px screen, x = 541 snaps to 1080 less the view's width, so the view
                // ends at the right edge, and x = 540 snaps to 0.
                if (mLayoutParams.x > screenWidth / 2) {
                    mLayoutParams.x = screenWidth - mContentView.getWidth();
                } else {
                    mLayoutParams.x = 0;
                }
                mTouchStartX = mLayoutParams.x;
                mTouchStartY = mLayoutParams.y;
                mWindowManager.updateViewLayout(mContentView, mLayoutParams);
                // The edge snap runs before the click check, so even a quick tap can move the view
                // to an edge.
                handleClick();
                break;
        }
        return true;
    }

    private void handleClick() {
        // For example, a down at 1000 ms and a release at 1150 ms give 150, which is under 200 and
        // fires the click.
        mOnEventDownTimeMills = System.currentTimeMillis() - mOnEventDownTimeMills;
        if (mOnClickListener != null && mOnEventDownTimeMills < CLICK_TIME) {
            mOnClickListener.onFloatViewClick(mContentView);
        }
        RLog.d(TAG, "timelong " + mOnEventDownTimeMills);
    }


    public interface OnFlatViewClickListener {
        void onFloatViewClick(View view);
    }
}
