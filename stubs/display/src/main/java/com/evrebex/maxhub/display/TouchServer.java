package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.input.client.RemoteTouchClient;
import com.evrebex.maxhub.crcp.input.server.ISimulator;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The display stand-in's end of remote input (not part of the app): between a phone's start and
 * stop it plays that phone's touches, sent as fractions of the view, into an ISimulator in pixels
 * of a width x height screen.
 */
public class TouchServer extends Service {

    private final ISimulator mSimulator;
    private final int mWidth;
    private final int mHeight;
    private final boolean mOldVersion;
    private final Set<String> mStarted = ConcurrentHashMap.newKeySet();
    /** Points held down: index to {x, y}. */
    private final Map<Integer, int[]> mDown = new ConcurrentHashMap<>();

    /**
     * @param oldVersion whether phones must send the remote control request event (100) first
     */
    public TouchServer(ISimulator simulator, int width, int height, boolean oldVersion) {
        mSimulator = simulator;
        mWidth = width;
        mHeight = height;
        mOldVersion = oldVersion;
    }

    @Override
    public String getId() {
        return RemoteTouchClient.SERVER_SERVICE_ID;
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        switch (op) {
            case "isOld":
                return new Object[]{mOldVersion};
            case "start":
                if (mStarted.isEmpty()) {
                    mSimulator.open();
                }
                mStarted.add(sessionId);
                send(sessionId, RemoteTouchClient.SERVICE_ID, "started", true);
                break;
            case "stop":
                sessionClosed(sessionId);
                send(sessionId, RemoteTouchClient.SERVICE_ID, "stopped");
                break;
            case "reset":
                liftAll();
                break;
            default:
                if (mStarted.contains(sessionId) && args != null && args.length == 3) {
                    touch(op, (int) Math.round((Double) args[0] * mWidth), (int) Math.round((Double) args[1] * mHeight),
                            (Integer) args[2]);
                }
                break;
        }
        return null;
    }

    private void touch(String op, int x, int y, int index) {
        if ("down".equals(op)) {
            mDown.put(index, new int[]{x, y});
            mSimulator.onTouchDown(x, y, index);
        } else if ("move".equals(op)) {
            mDown.put(index, new int[]{x, y});
            mSimulator.onTouchMove(x, y, index);
        } else if ("up".equals(op)) {
            mDown.remove(index);
            mSimulator.onTouchUp(x, y, index);
        }
    }

    private void liftAll() {
        for (Map.Entry<Integer, int[]> point : mDown.entrySet()) {
            mSimulator.onTouchUp(point.getValue()[0], point.getValue()[1], point.getKey());
        }
        mDown.clear();
    }

    /**
     * The session's touches stop; the simulator closes when no session is left.
     */
    public void sessionClosed(String sessionId) {
        if (mStarted.remove(sessionId)) {
            liftAll();
            if (mStarted.isEmpty()) {
                mSimulator.close();
            }
        }
    }
}
