/*
 * Each callback gets the id of the session the display's answer came on; the lock callbacks also
 * carry the flag the display sent.
 */
package com.evrebex.maxhub.crcp.audit.client;

/**
 * The display's answers to {@link SessionAuditClient}.
 */
public interface IAuditClientListener {
    void onRequestAllowed(String sessionId);

    void onRequestDenied(String sessionId);

    void onLocked(String sessionId, boolean isLocked);

    void onUnlocked(String sessionId, boolean isLocked);
}
