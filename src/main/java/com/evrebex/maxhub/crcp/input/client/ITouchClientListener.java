package com.evrebex.maxhub.crcp.input.client;

/**
 * The display's answers to {@link RemoteTouchClient#start} and {@link RemoteTouchClient#stop}.
 */
public interface ITouchClientListener {
    void onStart(String sessionId, boolean isSucceed);

    void onStop(String sessionId);

    void onError(String sessionId, int error);
}
