// Stand-in for the analytics SDK's FridayAnalyzeAgent (com.seewo.fridayreport), which no registry
// serves: a plain recorder that keeps what it is told (page resumes/pauses, sessions and events) in
// memory, and writes it to logcat when AnalyzeConfig and LogUtil allow. Nothing is sent anywhere.
package com.seewo.fridayreport;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.seewo.fridayreport.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FridayAnalyzeAgent {
    private static final String TAG = "FridayAnalyzeAgent";
    private static final int MAX_RECORDS = 1000;
    private static final List<String> records = new ArrayList<>();
    private static int session;
    private static long pausedAt = -1;

    private FridayAnalyzeAgent() {
    }

    public static synchronized void onResume(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (session == 0 || (pausedAt >= 0 && now - pausedAt > AnalyzeConfig.sessionMillis)) {
            session++;
            record("session " + session + " start");
        }
        pausedAt = -1;
        record("resume " + activity.getClass().getSimpleName());
    }

    public static synchronized void onPause(Activity activity) {
        pausedAt = SystemClock.elapsedRealtime();
        record("pause " + activity.getClass().getSimpleName());
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, Object> params) {
        record("event " + eventId + (params == null || params.isEmpty() ? "" : " " + params));
    }

    /** What was recorded so far, oldest first (at most the last MAX_RECORDS). */
    public static synchronized List<String> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    private static void record(String what) {
        if (records.size() == MAX_RECORDS) {
            records.remove(0);
        }
        records.add(what);
        if (AnalyzeConfig.log && LogUtil.isJavaLog()) {
            Log.i(TAG, what);
        }
    }
}
