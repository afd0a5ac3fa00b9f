/*
 * Passes each "event" message to the listener with its session id; any other op, or any message
 * while no listener is set, is dropped and answered with null.
 */
package com.evrebex.maxhub.crcp.notify.receiver;

import com.evrebex.maxhub.crcp.Service;

/**
 * Receives the events the other end's EventNotifySender sends; both ends run one.
 */
public class EventNotifyReceiver extends Service {

    public static final String SERVICE_ID = "event_notify.r";

    private volatile EventNotifyListener mListener;

    @Override
    public String getId() {
        return SERVICE_ID;
    }

    public void setListener(EventNotifyListener listener) {
        mListener = listener;
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        // The volatile field is read once, so the null check and the call use the same listener
        // even if setListener runs in between.
        EventNotifyListener listener = mListener;
        if (listener != null && "event".equals(op)) {
            listener.onRecvEvent(sessionId, (String) args[0]);
        }
        return null;
    }
}
