// Stand-in for the analytics SDK's LogUtil (com.seewo.fridayreport.util): the switches for the
// SDK's native and Java logs. The stand-in has no native part; the Java switch gates the
// recorder's logcat lines together with AnalyzeConfig.setLog.
package com.seewo.fridayreport.util;

public final class LogUtil {
    private static volatile boolean log = true;
    private static volatile boolean javaLog = true;

    private LogUtil() {
    }

    public static void setLog(boolean enabled) {
        log = enabled;
    }

    public static void setJavaLog(boolean enabled) {
        javaLog = enabled;
    }

    public static boolean isJavaLog() {
        return log && javaLog;
    }
}
