package com.evrebex.maxhub.mobile.protocol.base;

/**
 * A per-protocol service slot that ClientManager creates; it carries no calls of its own.
 */
public class PhotoMonitor {

    public interface Service {
    }
}
