package com.evrebex.maxhub.crcp;

/**
 * Session events of a {@link Crcp}. onDisconnected gets the id of the session that was lost or
 * closed by the other end; onError, sent just before it, tells why ("heartbeat" or "io").
 */
public interface ICrcpListener {
    void onDisconnected(String sessionId);

    void onError(String type, int error);
}
