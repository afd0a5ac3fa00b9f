/*
 * Adds a small non-focusable overlay view, inflated from float_window_layout, to the system window
 * manager, and removes it again. show builds fresh layout params and a fresh view each time, and
 * dismiss removes whichever view the last show added.
 */
package com.evrebex.maxhub.screensharesdk.mirror;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evrebex.maxhub.mobile.modules.R;
import com.evrebex.maxhub.screensharesdk.common.utils.ScreenUtil;

public class FloatWindow {

    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private LinearLayout mLinearLayout;

    public void show(Context context) {
        mLayoutParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlay windows. Earlier versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the windows behind the overlay.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Offsets equal to the full screen width and height, applied relative to the centred
        // gravity set above.
        mLayoutParams.x = ScreenUtil.getScreenWidth(context);
        mLayoutParams.y = ScreenUtil.getScreenHeight(context);

        mLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.float_window_layout, null);
        mWindowManager.addView(mLinearLayout, mLayoutParams);
    }

    public void dismiss() {
        // Covers dismiss being called before any show, when there is no window manager yet.
        if (mWindowManager != null) {
            mWindowManager.removeView(mLinearLayout);
        }
    }
}
