/*
 * Detects the soft keyboard opening and closing in an Activity. On each global layout pass of the
 * window's decor view, it compares the bottom of the visible frame with the screen height. The
 * constructor forces adjust-resize input mode and portrait orientation. register and unRegister
 * add and remove the same listener, and changes go to the callback set through
 * setOnKeyBoardStatusChangeListener.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.evrebex.maxhub.mobile.common.utils.RLog;

public class KeyBoardHelper {

    private OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener;
    private Activity activity;
    /**
     * Gap below the visible frame measured on the previous layout pass. It starts at 0, so the
     * first pass already reports a pop if a gap exists.
     */
    private int blankHeight = 0;
    /**
     * Read once, in pixels, at construction; later changes to the display metrics are not picked
     * up.
     */
    private int screenHeight;

    public KeyBoardHelper(Activity activity) {
        this.activity = activity;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Adjust-resize makes the window shrink while the keyboard shows, so the visible frame's
        // bottom moves up and the gap becomes measurable.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void register() {
        RLog.d("onGlobalLayout", "register");
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    public void unRegister() {
        Log.d("onGlobalLayout", "unRegister");
        // Removal only works because this is the same listener instance that register added.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            /**
             * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
             * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
             */
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // Example: screenHeight 1920 and r.bottom 1200 give 720, and a rise from 0 to 720
            // calls onKeyboardPop(720). A later pass with r.bottom 1920 gives 0, which calls
            // onKeyboardClose(720) with the previous height.
            int newBlankHeight = screenHeight - r.bottom;
            Log.d("onGlobalLayout", "newBlankheight =" + newBlankHeight + " blankHeight =" + blankHeight);
            if (newBlankHeight != blankHeight) {
                if (newBlankHeight > blankHeight) {
                    if (onKeyBoardStatusChangeListener != null) {
                        onKeyBoardStatusChangeListener.onKeyboardPop(newBlankHeight);
                    }
                } else {
                    if (onKeyBoardStatusChangeListener != null) {
                        onKeyBoardStatusChangeListener.onKeyboardClose(blankHeight);
                    }
                }
            }

            // Stored on every pass, even when unchanged, so each comparison uses the latest
            // measurement.
            blankHeight = newBlankHeight;
        }
    };

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener) {
        this.onKeyBoardStatusChangeListener = onKeyBoardStatusChangeListener;
    }

    /**
     * Pop receives the new gap in pixels; close receives the gap that existed before the keyboard
     * closed.
     */
    public interface OnKeyBoardStatusChangeListener {
        void onKeyboardPop(int height);

        void onKeyboardClose(int height);
    }
}
