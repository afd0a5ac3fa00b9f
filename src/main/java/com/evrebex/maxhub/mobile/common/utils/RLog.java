/*
 * Static front over NLog. init sets NLog's mode, output directory, base tag and level once. Every
 * other method passes a message to the NLog call of the same level, with an optional tag or
 * throwable. Call init before logging so NLog has its directory and tag.
 */
package com.evrebex.maxhub.mobile.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.maxhub.log.NLog;

/**
 * 对日志类的封装，这里我们用的日志类为NLog
 * 日志写到logcat，并写入应用数据目录下滚动的日志文件。
 */
public final class RLog {

    private static final String BASE_TAG = "RLog";

    private RLog() {
    }

    public static void init(Context context) {
        // getFilesDir().getParent() is the app's private data directory, the folder that contains
        // files/, not files/ itself.
        NLog.init(NLog.MODE.DETAIL, context.getFilesDir().getParent());
        String baseTag = context.getPackageName();
        // When the package name is empty, the tag falls back to the constant "RLog".
        NLog.setBaseTag(TextUtils.isEmpty(baseTag) ? BASE_TAG : baseTag);
        NLog.setLogLevel(Log.DEBUG);
    }

    public static void d(String msg) {
        NLog.d(msg);
    }

    public static void d(String tag, String msg) {
        NLog.d(tag, msg);
    }

    public static void i(String msg) {
        // String.valueOf turns a null msg into the text "null" before NLog sees it; d and e pass
        // msg through unchanged.
        NLog.i(String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        NLog.i(tag, msg);
    }

    public static void w(String msg) {
        NLog.w(String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        NLog.w(tag, msg);
    }

    public static void e(String msg) {
        NLog.e(msg);
    }

    public static void e(String tag, String msg) {
        NLog.e(tag, msg);
    }

    public static void e(Throwable throwable) {
        NLog.e(throwable, "Crash");
    }

    public static void e(String tag, String msg, Throwable throwable) {
        // NLog takes the throwable before the message, which is the reverse of this method's
        // order.
        NLog.e(tag, throwable, msg);
    }
}
