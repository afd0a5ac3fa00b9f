package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.audit.client.SessionAuditClient;

import java.util.function.Predicate;

/**
 * The display stand-in's end of session audit (not part of the app): answers a phone's request to
 * share by a policy (the display's user), refusing while another session holds the lock, and
 * locks sharing to one session.
 */
public class AuditServer extends Service {

    private final Predicate<String> mAllowShare;
    private volatile String mLockedBy;

    /**
     * @param allowShare asked with the session id of each request to share
     */
    public AuditServer(Predicate<String> allowShare) {
        mAllowShare = allowShare;
    }

    @Override
    public String getId() {
        return SessionAuditClient.AUDIT_SERVICE_ID;
    }

    @Override
    protected synchronized Object[] onMessage(String sessionId, String op, Object[] args) {
        String lockedBy = mLockedBy;
        boolean ok;
        switch (op) {
            case "apply":
                ok = (lockedBy == null || lockedBy.equals(sessionId)) && mAllowShare.test(sessionId);
                send(sessionId, SessionAuditClient.SERVICE_ID, ok ? "allowed" : "denied");
                return null;
            case "lock":
                ok = lockedBy == null || lockedBy.equals(sessionId);
                if (ok) {
                    mLockedBy = sessionId;
                }
                send(sessionId, SessionAuditClient.SERVICE_ID, "locked", sessionId.equals(mLockedBy));
                return new Object[]{ok};
            case "unlock":
                ok = sessionId.equals(lockedBy);
                if (ok) {
                    mLockedBy = null;
                }
                send(sessionId, SessionAuditClient.SERVICE_ID, "unlocked", mLockedBy != null);
                return new Object[]{ok};
            default:
                return null;
        }
    }
}
