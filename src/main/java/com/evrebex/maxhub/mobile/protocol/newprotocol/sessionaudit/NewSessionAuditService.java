/*
 * Connects the app-level SessionAudit interface to the audit client held by CrcpManager. The
 * constructor registers an inner listener on that client. Audit events (share allowed or denied,
 * locked, unlocked) arrive there and are passed on to the SessionAudit.Listener set most recently,
 * or dropped while none is set. Each outgoing call reads the current session id from CrcpManager
 * when it runs. If that id is null or empty, the call returns false without contacting the client;
 * otherwise it returns the client's result.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.sessionaudit;

import android.text.TextUtils;

import com.evrebex.maxhub.crcp.audit.client.IAuditClientListener;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * 新协议 Session Audit 服务
 */
public class NewSessionAuditService implements SessionAudit.Service {
    private static final String TAG = "NewSessionAuditService";

    private SessionAudit.Listener mListener;

    /**
     * The session id given to each callback is not used; listeners receive only the decision or
     * the lock flag.
     */
    private IAuditClientListener mSessionAuditLibListener = new IAuditClientListener() {
        /**
         * 允许共享回调
         *
         * @param sessionID 共享端session id
         */
        @Override
        public void onRequestAllowed(String sessionID) {
            RLog.i(TAG, "onRequestAllowed");
            if (mListener != null) {
                mListener.onRequestAllowed();
            }
        }

        /**
         * 拒绝共享回调
         *
         * @param sessionID 共享端session id
         */
        @Override
        public void onRequestDenied(String sessionID) {
            RLog.i(TAG, "onRequestDenied");
            if (mListener != null) {
                mListener.onRequestDenied();
            }
        }

        /**
         * 加锁回调
         *
         * @param sessionID session id
         * @param isLocked  是否锁定
         */
        @Override
        public void onLocked(String sessionID, boolean isLocked) {
            // The isLocked flag is passed on as received, both here and in onUnlocked. It is not
            // fixed to true or false by which callback fired.
            RLog.i(TAG, "onLocked");
            if (mListener != null) {
                mListener.onLocked(isLocked);
            }
        }

        /**
         * 解锁回调
         *
         * @param sessionID session id
         * @param isLocked  是否锁定
         */
        @Override
        public void onUnlocked(String sessionID, boolean isLocked) {
            RLog.i(TAG, "onUnlocked");
            if (mListener != null) {
                mListener.onUnlocked(isLocked);
            }
        }
    };

    public NewSessionAuditService() {
        // The client listener is registered here, before setListener can run, so events that
        // arrive earlier are dropped by the null checks.
        CrcpManager.getInstance().getSessionAuditClient().setListener(mSessionAuditLibListener);
    }

    @Override
    public void setListener(SessionAudit.Listener listener) {
        RLog.d(TAG, "init NewSessionAuditService");
        mListener = listener;
    }

    /**
     * 是否支持会话审核
     *
     * @return 是否支持
     */
    @Override
    public boolean supportSessionAudit() {
        // The id is read on each call rather than cached, so a session that starts or changes
        // after construction is used.
        String sessionID = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionID)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }
        boolean result = CrcpManager.getInstance().getSessionAuditClient().supportSessionAudit(sessionID);
        RLog.i(TAG, "Session Audit is support : " + result);
        return result;
    }

    /**
     * 申请投屏
     *
     * @return 是否申请成功
     */
    @Override
    public boolean applyForShare() {
        String sessionID = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionID)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }
        // Unlike supportSessionAudit and lock, this result is returned without being logged.
        return CrcpManager.getInstance().getSessionAuditClient().applyForShare(sessionID);
    }

    /**
     * 加锁
     *
     * @return 是否加锁成功
     */
    @Override
    public boolean lock() {
        String sessionID = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionID)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }
        boolean result = CrcpManager.getInstance().getSessionAuditClient().lock(sessionID);
        RLog.i(TAG, "Session Audit lock result : " + result);
        return result;
    }

    /**
     * 解锁
     *
     * @return 是否解锁成功
     */
    @Override
    public boolean unlock() {
        String sessionID = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionID)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }
        return CrcpManager.getInstance().getSessionAuditClient().unlock(sessionID);
    }
}
