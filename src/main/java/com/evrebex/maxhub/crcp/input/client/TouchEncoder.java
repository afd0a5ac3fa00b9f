package com.evrebex.maxhub.crcp.input.client;

/**
 * Sends one session's touches to the display; x and y are fractions (0..1) of the touched view.
 */
public class TouchEncoder {

    private final RemoteTouchClient mClient;

    private final String mSessionId;

    TouchEncoder(RemoteTouchClient client, String sessionId) {
        mClient = client;
        mSessionId = sessionId;
    }

    public void absPointDownMT(float x, float y, int pointIndex) {
        mClient.sendTouch(mSessionId, "down", x, y, pointIndex);
    }

    public void absPointMoveMT(float x, float y, int pointIndex) {
        mClient.sendTouch(mSessionId, "move", x, y, pointIndex);
    }

    public void absPointUpMT(float x, float y, int pointIndex) {
        mClient.sendTouch(mSessionId, "up", x, y, pointIndex);
    }

    /**
     * Lifts every point this session still holds down on the display.
     */
    public void reset() {
        mClient.sendTouch(mSessionId, "reset", 0, 0, 0);
    }
}
