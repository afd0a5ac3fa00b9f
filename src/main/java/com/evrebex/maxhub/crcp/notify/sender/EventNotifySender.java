package com.evrebex.maxhub.crcp.notify.sender;

import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.notify.receiver.EventNotifyReceiver;

/**
 * Sends event text to the other end's EventNotifyReceiver; both ends run one.
 */
public class EventNotifySender extends Service {

    public static final String SERVICE_ID = "event_notify.s";

    @Override
    public String getId() {
        return SERVICE_ID;
    }

    public void sendEvent(String sessionId, String event) {
        send(sessionId, EventNotifyReceiver.SERVICE_ID, "event", event);
    }
}
