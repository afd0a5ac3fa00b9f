package com.evrebex.maxhub.crcp.input.client;

import com.evrebex.maxhub.crcp.Crcp;
import com.evrebex.maxhub.crcp.Service;

/**
 * The phone's end of remote input. The display's end, {@link #SERVER_SERVICE_ID}, takes "start",
 * "stop", touches ("down", "move", "up" with x, y, index; "reset") and the "isOld" call, and
 * answers with "started" (success), "stopped" or "error" (code).
 */
public class RemoteTouchClient extends Service {

    public static final String SERVICE_ID = "remote_input.c";

    public static final String SERVER_SERVICE_ID = "remote_input.s";

    private volatile ITouchClientListener mListener;

    @Override
    public String getId() {
        return SERVICE_ID;
    }

    public TouchEncoder getEncoder(String sessionId) {
        return new TouchEncoder(this, sessionId);
    }

    public void setListener(ITouchClientListener listener) {
        mListener = listener;
    }

    public void start(String sessionId) {
        request(sessionId, "start");
    }

    public void stop(String sessionId) {
        request(sessionId, "stop");
    }

    /**
     * @return whether the display asks for the remote control request event before touches
     */
    public boolean isOldVersionRemote(String sessionId) {
        Object[] answer = call(sessionId, SERVER_SERVICE_ID, "isOld");
        return answer != null && answer.length > 0 && Boolean.TRUE.equals(answer[0]);
    }

    void sendTouch(String sessionId, String op, float x, float y, int pointIndex) {
        send(sessionId, SERVER_SERVICE_ID, op, (double) x, (double) y, pointIndex);
    }

    private void request(String sessionId, String op) {
        ITouchClientListener listener = mListener;
        if (!send(sessionId, SERVER_SERVICE_ID, op) && listener != null) {
            listener.onError(sessionId, Crcp.ERROR_FAILED);
        }
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        ITouchClientListener listener = mListener;
        if (listener == null) {
            return null;
        }
        switch (op) {
            case "started":
                listener.onStart(sessionId, (Boolean) args[0]);
                break;
            case "stopped":
                listener.onStop(sessionId);
                break;
            case "error":
                listener.onError(sessionId, (Integer) args[0]);
                break;
            default:
                break;
        }
        return null;
    }
}
