/*
 * Focuses an EditText and asks the input method to show its keyboard.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    public static void openSoftKeyboard(Activity activity, EditText editText) {
        // The view is made focusable first, since requestFocus fails on a view that cannot take
        // focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT only requests the keyboard; a missing InputMethodManager skips the
            // call.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
