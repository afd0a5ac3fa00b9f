package com.evrebex.maxhub.crcp;

/**
 * Result of {@link Crcp#connect}: the session id and the service ids the other end offers, or an
 * error code ({@link Crcp#ERROR_TIMEOUT}, {@link Crcp#ERROR_FAILED}, {@link Crcp#ERROR_REFUSED}).
 */
public interface ConnectCallback {
    void onConnected(String sessionId, String[] services);

    void onError(int error);
}
