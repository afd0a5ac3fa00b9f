/*
 * Shows toasts built from the toast_tip layout, with the message placed in its text view. Every
 * overload ends in the six-argument show, and the shorter ones fill in the duration, gravity and
 * offset defaults.
 */
package com.evrebex.maxhub.mobile.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrebex.maxhub.mobile.assistant.R;

public class ToastUtil {

    public static void showInTop(final Context context, String msg) {
        // Shows a long toast pinned to the top, shifted 170 pixels down from the top edge.
        show(context, msg, Toast.LENGTH_LONG, Gravity.TOP,0,170);
    }

    public static void show(final Context context, String content, int duration) {
        // Defaults to centered gravity with no x or y offset.
        show(context, content, duration, Gravity.CENTER);
    }

    public static void show(final Context context, String content, int duration, int gravity, int x, int y) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // A fresh view is inflated for each toast, so no view is shared between calls.
        View view = View.inflate(context, R.layout.toast_tip, null);
        TextView textView = view.findViewById(R.id.toast_content_view);

        textView.setText(content);

        toast.setView(view);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    public static void show(final Context context, String content, int duration, int gravity) {
        show(context, content, duration, gravity, 0, 0);
    }



    public static void show(final Context context, String msg) {
        // Shows a short, centered toast.
        show(context, msg, Toast.LENGTH_SHORT);
    }
}
