/*
 * Lazily created singleton that carries JSON events between this client and the peer over the
 * CrcpManager event channels. init installs a receiver callback that parses each JSON payload into
 * an Event, records its version and hands it to every registered OnEventListener. sendEvent
 * serialises an Event and sends it on the current session. Registration, clearing and dispatch all
 * lock the same listener list. init must run before sendEvent can send anything.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.event;

import com.evrebex.maxhub.crcp.notify.receiver.EventNotifyListener;
import com.evrebex.maxhub.crcp.notify.sender.EventNotifySender;
import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    public interface OnEventListener {

        void onEvent(Event event);
    }

    private static final String TAG = "EventManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventManager sInstance;
    private EventNotifyListener mEventNotifyListener = null;
    private EventNotifySender mEventNotifySender;
    private Gson mGson = new Gson();
    private List<OnEventListener> mOnEventListeners = new ArrayList<>();

    private EventManager() {
    }

    public static EventManager getInstance() {
        if (sInstance == null) {
            synchronized (EventManager.class) {
                if (sInstance == null) {
                    sInstance = new EventManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化并创建接收端监听
     */
    public void init() {
        // When remote control isn't supported, nothing is installed and the sender stays null, so
        // later sendEvent calls do nothing.
        if (!ClientManager.getInstance().isSupportRemoteControl()) {
            return;
        }
        mEventNotifyListener = new EventNotifyListener() {
            @Override
            public void onRecvEvent(String sessionId, String eventJson) {
                Event event = mGson.fromJson(eventJson, Event.class);
                // Gson returns null for empty input, which ends handling here without touching the
                // stored version.
                if (null == event) {
                    return;
                }
                //一定要先记录下接受到的事件版本
                Event.setCurrentReceiverEventVersion(event.getVersion());
                RLog.i(TAG, "onRecvEvent: " + eventJson);
                // Dispatch runs under the same lock as register, unregister and clear, so no other
                // thread can change the list during iteration.
                synchronized (mOnEventListeners) {
                    for (OnEventListener l : mOnEventListeners) {
                        l.onEvent(event);
                    }
                }

            }
        };
        mEventNotifySender = CrcpManager.getInstance().getEventNotifySender();
        CrcpManager.getInstance().getEventNotifyReceiver().setListener(mEventNotifyListener);
    }

    public void registerListener(OnEventListener listener) {
        synchronized (mOnEventListeners) {
            mOnEventListeners.add(listener);
        }
    }

    public void unregisterListener(OnEventListener listener) {
        synchronized (mOnEventListeners) {
            mOnEventListeners.remove(listener);
        }
    }

    public void clearListener() {
        synchronized (mOnEventListeners) {
            mOnEventListeners.clear();
        }
    }

    public void sendEvent(Event event) {
        RLog.i(TAG, "send event:" + event.toString());
        String eventString = mGson.toJson(event, Event.class);
        if (mEventNotifySender != null) {
            mEventNotifySender.sendEvent(CrcpManager.getInstance().getSessionId(), eventString);
        }
    }

}
