package com.evrebex.maxhub.crcp.audit.client;

import com.evrebex.maxhub.crcp.Service;

import java.util.Arrays;

/**
 * The phone's end of session audit: asks the display for leave to share and to lock sharing to
 * this session. The display's end has the id {@link #AUDIT_SERVICE_ID}; it answers "apply" with
 * "allowed" or "denied", "lock"/"unlock" with the result and a "locked"/"unlocked" message.
 */
public class SessionAuditClient extends Service {

    public static final String SERVICE_ID = "session_audit.c";

    public static final String AUDIT_SERVICE_ID = "session_audit.client";

    private volatile IAuditClientListener mListener;

    @Override
    public String getId() {
        return SERVICE_ID;
    }

    public void setListener(IAuditClientListener listener) {
        mListener = listener;
    }

    public boolean supportSessionAudit(String sessionId) {
        return Arrays.asList(getPeerServices(sessionId)).contains(AUDIT_SERVICE_ID);
    }

    /**
     * @return whether the request went out; the answer comes to the listener
     */
    public boolean applyForShare(String sessionId) {
        return send(sessionId, AUDIT_SERVICE_ID, "apply");
    }

    public boolean lock(String sessionId) {
        return Boolean.TRUE.equals(first(call(sessionId, AUDIT_SERVICE_ID, "lock")));
    }

    public boolean unlock(String sessionId) {
        return Boolean.TRUE.equals(first(call(sessionId, AUDIT_SERVICE_ID, "unlock")));
    }

    private static Object first(Object[] answer) {
        return answer == null || answer.length == 0 ? null : answer[0];
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        IAuditClientListener listener = mListener;
        if (listener == null) {
            return null;
        }
        switch (op) {
            case "allowed":
                listener.onRequestAllowed(sessionId);
                break;
            case "denied":
                listener.onRequestDenied(sessionId);
                break;
            case "locked":
                listener.onLocked(sessionId, (Boolean) args[0]);
                break;
            case "unlocked":
                listener.onUnlocked(sessionId, (Boolean) args[0]);
                break;
            default:
                break;
        }
        return null;
    }
}
