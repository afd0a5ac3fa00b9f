/*
 * Writes each message to logcat under its tag, or "NLog" when the tag is null or empty, in pieces
 * of at most 4000 characters.
 */
package com.evrebex.maxhub.log;

import android.util.Log;

import com.orhanobut.logger.FormatStrategy;

/**
 * 简单输出：内容原样写到logcat，没有边框和调用栈。
 */
public class AndroidLogStrategy implements FormatStrategy {

    private static final String DEFAULT_TAG = "NLog";

    /**
     * logcat单条日志的长度上限，超出部分分多条输出
     */
    private static final int CHUNK_SIZE = 4000;

    @Override
    public void log(int priority, String tag, String message) {
        if (tag == null || tag.isEmpty()) {
            tag = DEFAULT_TAG;
        }
        // A 9000-character message prints as three entries, 0–4000, 4000–8000 and 8000–9000; an
        // empty message prints nothing.
        for (int i = 0; i < message.length(); i += CHUNK_SIZE) {
            Log.println(priority, tag, message.substring(i, Math.min(message.length(), i + CHUNK_SIZE)));
        }
    }
}
