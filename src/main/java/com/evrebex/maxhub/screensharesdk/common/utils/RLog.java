/*
 * Thin facade over the NLog library that configures its output directory, base tag and level, and
 * forwards each level call only while a global enable flag is set. init should run before logging
 * so NLog has its path. Every logging method checks logEnable, so setLogEnable(false) silences
 * them all at once without touching NLog's own level.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.maxhub.log.NLog;

/**
 * 对日志类的封装，这里我们用的日志类为NLog
 *
 */
public final class RLog {

    private static final String baseTag = "RLog";
    /**
     * Kept across calls, so a later init(context) without a path reuses the directory given
     * earlier.
     */
    private static String logPath = "";
    private static boolean logEnable = true;

    public static final void init(Context context, String strLogPath) {
        logPath = strLogPath;
        init(context);
    }

    /**
     * When no path was supplied, logs go to the parent of getFilesDir(), the app's data directory.
     * The package name becomes the base tag, with "RLog" used if that name is empty, and the level
     * starts at DEBUG.
     */
    public static final void init(Context context) {
        if (TextUtils.isEmpty(logPath)) {
            logPath = context.getFilesDir().getParent();
        }
        NLog.init(NLog.MODE.DETAIL, logPath);
        // This local shadows the static baseTag field, which is still read on the next line as the
        // fallback.
        String baseTag = context.getPackageName();
        setBaseTag(TextUtils.isEmpty(baseTag) ? RLog.baseTag : baseTag);
        NLog.setLogLevel(Log.DEBUG);

        setLogEnable(true);
    }

    public static final void setBaseTag(String baseTag) {
        NLog.setBaseTag(baseTag);
    }

    public static final void setLogLevel(int logLevel) {
        NLog.setLogLevel(logLevel);
    }

    public static final void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void v(String tag, String msg) {
        if (logEnable) {
            NLog.v(tag, msg);
        }
    }

    public static void v(String msg) {
        if (logEnable) {
            NLog.v(msg);
        }
    }

    public static void i(String msg) {
        if (logEnable) {
            NLog.i(msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logEnable) {
            NLog.i(tag, msg);
        }
    }

    public static void d(String msg) {
        if (logEnable) {
            NLog.d(msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            NLog.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (logEnable) {
            NLog.d(tag, msg, throwable);
        }
    }

    public static void w(String msg) {
        if (logEnable) {
            NLog.w(msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logEnable) {
            NLog.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (logEnable) {
            NLog.w(tag, msg, throwable);
        }
    }

    /**
     * Passes the fixed message "Crash" together with the throwable.
     */
    public static void e(Throwable throwable) {
        if (logEnable) {
            NLog.e(throwable, "Crash");
        }
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            NLog.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (logEnable) {
            NLog.e(msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (logEnable) {
            NLog.e(tag, msg, throwable);
        }
    }

    /**
     * Logs at info level. The enable check is repeated inside i, so the outer check changes
     * nothing.
     */
    public static void r(String tag, String info) {
        if (logEnable) {
            RLog.i(tag, info);
        }
    }

}
