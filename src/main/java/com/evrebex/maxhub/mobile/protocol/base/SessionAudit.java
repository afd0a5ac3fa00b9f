/*
 * Session audit contract: a Service offers lock, unlock and share-request calls returning booleans
 * and reports results through one Listener given to setListener.
 */
package com.evrebex.maxhub.mobile.protocol.base;

public class SessionAudit {

    public interface Listener {

        void onLocked(boolean locked);

        void onUnlocked(boolean locked);

        void onRequestAllowed();

        void onRequestDenied();
    }

    public interface Service {

        public boolean supportSessionAudit();

        public boolean lock();

        public boolean unlock();

        public boolean applyForShare();

        public void setListener(Listener listener);

    }
}
