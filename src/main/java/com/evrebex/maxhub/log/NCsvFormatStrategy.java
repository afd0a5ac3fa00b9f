/*
 * Turns each log call into one comma-separated line holding time, level, tag, an optional thread
 * name and the message, and hands it to an NDiskLogStrategy. That strategy writes through a
 * handler on a HandlerThread that build() starts. Line breaks inside a message are replaced so a
 * record stays on one line. The base tag is shared by all threads and can be swapped at any time;
 * a per-call tag is joined onto it.
 */
package com.evrebex.maxhub.log;

import android.os.Environment;
import android.os.HandlerThread;
import android.util.Log;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地日志格式：每条日志一行，逗号分隔
 * 时间,等级,标签,线程,内容
 * 行交给 {@link NDiskLogStrategy}，在自己的线程里写入滚动的日志文件。
 */
public class NCsvFormatStrategy implements FormatStrategy {

    /**
     * The platform separator ends every record and is also the pattern replaced inside messages.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String NEW_LINE_REPLACEMENT = " <br> ";
    private static final String SEPARATOR = ",";

    private final SimpleDateFormat dateFormat;
    private final LogStrategy logStrategy;
    private final boolean showThreadInfo;
    /**
     * Volatile, so a changeBaseTag on one thread is seen by log calls on other threads.
     */
    private volatile String tag;

    private NCsvFormatStrategy(Builder builder) {
        dateFormat = builder.dateFormat;
        logStrategy = builder.logStrategy;
        showThreadInfo = builder.showThreadInfo;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 修改基础标签，之后的日志都用新标签
     */
    public void changeBaseTag(String baseTag) {
        // A null argument is ignored and the current tag stays.
        if (baseTag != null) {
            tag = baseTag;
        }
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        StringBuilder builder = new StringBuilder();
        // SimpleDateFormat keeps mutable state, so calls from several threads are serialized on
        // the instance.
        synchronized (dateFormat) {
            builder.append(dateFormat.format(new Date()));
        }
        builder.append(SEPARATOR).append(logLevel(priority));
        builder.append(SEPARATOR).append(formatTag(onceOnlyTag));
        if (showThreadInfo) {
            builder.append(SEPARATOR).append(Thread.currentThread().getName());
        }
        if (message.contains(NEW_LINE)) {
            // With "\n" as the separator, the message "a\nb" becomes "a <br> b".
            message = message.replaceAll(NEW_LINE, NEW_LINE_REPLACEMENT);
        }
        builder.append(SEPARATOR).append(message);
        builder.append(NEW_LINE);
        // The disk strategy gets the base tag only; the joined tag appears only inside the line
        // text.
        logStrategy.log(priority, tag, builder.toString());
    }

    private String formatTag(String onceOnlyTag) {
        // With base "NLog", the tag "Net" gives "NLog-Net", while null, empty or "NLog" itself
        // gives just "NLog".
        if (onceOnlyTag != null && !onceOnlyTag.isEmpty() && !onceOnlyTag.equals(tag)) {
            return tag + "-" + onceOnlyTag;
        }
        return tag;
    }

    private static String logLevel(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            // Any priority outside Log's six levels is written as UNKNOWN.
            default:
                return "UNKNOWN";
        }
    }

    public static final class Builder {
        /**
         * 单个日志文件的最大字节数
         */
        private static final int MAX_BYTES = 500 * 1024;

        SimpleDateFormat dateFormat;
        LogStrategy logStrategy;
        String diskPath;
        String tag = "NLog";
        boolean showThreadInfo;

        private Builder() {
        }

        /**
         * 日志目录的上级目录，日志写在其下的 log 目录
         */
        public Builder diskPath(String diskPath) {
            this.diskPath = diskPath;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public NCsvFormatStrategy build() {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            if (diskPath == null) {
                // With no path set, logs go to the "log" folder under external storage.
                diskPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            String folder = diskPath + File.separatorChar + "log";
            // Each build starts its own writer thread, named after the folder, and the write
            // handler uses that thread's looper.
            HandlerThread ht = new HandlerThread("NLogDiskWriter." + folder);
            ht.start();
            // MAX_BYTES is 512000 bytes, handed to the write handler as the size limit for one
            // file.
            logStrategy = new NDiskLogStrategy(
                    new NDiskLogStrategy.WriteHandler(ht.getLooper(), folder, MAX_BYTES));
            return new NCsvFormatStrategy(this);
        }
    }
}
