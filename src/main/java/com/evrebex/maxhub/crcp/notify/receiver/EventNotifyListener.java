package com.evrebex.maxhub.crcp.notify.receiver;

public interface EventNotifyListener {
    /**
     * @param event the event text the other end's EventNotifySender sent
     */
    void onRecvEvent(String sessionId, String event);
}
