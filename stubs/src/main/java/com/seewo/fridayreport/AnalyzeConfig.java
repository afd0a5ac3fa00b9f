// Stand-in for the analytics SDK's AnalyzeConfig (com.seewo.fridayreport), which no registry
// serves: the settings FridayAnalyzeAgent, a plain in-memory recorder, reads.
package com.seewo.fridayreport;

public final class AnalyzeConfig {
    static volatile long sessionMillis = 30 * 1000L;
    static volatile boolean log = true;

    private AnalyzeConfig() {
    }

    /** A pause longer than this ends the session; the next resume starts a new one. */
    public static void setSessionMillis(long millis) {
        sessionMillis = millis;
    }

    /** Whether the recorder writes what it records to logcat. */
    public static void setLog(boolean enabled) {
        log = enabled;
    }
}
