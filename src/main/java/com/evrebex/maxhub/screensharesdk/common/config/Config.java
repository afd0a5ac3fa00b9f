package com.evrebex.maxhub.screensharesdk.common.config;

/**
 * SDK-wide settings and what the receiver reported when the session was opened.
 */
public class Config {

    /**
     * Time allowed for one connect attempt. SessionManager counts it in 10 ms ticks, so 1500 is
     * 15 s.
     */
    public static final int MAX_SYNC_WIFI_TIMEOUT = 1500;

    private static volatile int sPlatform;

    private static volatile int sMaxWindowCount;

    public static void setPlatform(int platform) {
        sPlatform = platform;
    }

    public static void setMaxWindowCount(int maxWindowCount) {
        sMaxWindowCount = maxWindowCount;
    }
}
