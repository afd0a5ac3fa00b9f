package com.evrebex.maxhub.crcp;

import com.evrebex.maxhub.common.NativeObject;

/**
 * One end of a crcp service. Added to a {@link Crcp}, it receives the messages the other end sends
 * to its id and sends messages to the ids of its counterparts.
 */
public abstract class Service extends NativeObject {

    volatile Crcp mCrcp;

    public Service(Object... args) {
        super(args);
    }

    public abstract String getId();

    /**
     * A service made of Java alone has no engine instance of its own.
     */
    @Override
    protected long createNativeInstance(Object... args) {
        return 1;
    }

    @Override
    protected void releaseNativeInstance() {
    }

    /**
     * Called on the Crcp's dispatch thread for every message sent to this service's id. The
     * returned values answer a {@link #call}; null answers with no values.
     */
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        return null;
    }

    /**
     * @return false when the session is not open or the message cannot be written
     */
    protected boolean send(String sessionId, String to, String op, Object... args) {
        Crcp crcp = mCrcp;
        return crcp != null && crcp.send(sessionId, 0, to, op, args);
    }

    /**
     * Sends to every open session; for the senders whose API has no session id.
     */
    protected void sendAll(String to, String op, Object... args) {
        Crcp crcp = mCrcp;
        if (crcp != null) {
            for (String sessionId : crcp.getSessionIds()) {
                crcp.send(sessionId, 0, to, op, args);
            }
        }
    }

    /**
     * Sends and waits for the answer.
     *
     * @return the values the other end returned, or null when it could not be asked or did not
     * answer in time
     */
    protected Object[] call(String sessionId, String to, String op, Object... args) {
        Crcp crcp = mCrcp;
        return crcp == null ? null : crcp.call(sessionId, to, op, args);
    }

    protected String[] getPeerServices(String sessionId) {
        Crcp crcp = mCrcp;
        return crcp == null ? new String[0] : crcp.getAvailableServices(sessionId);
    }
}
