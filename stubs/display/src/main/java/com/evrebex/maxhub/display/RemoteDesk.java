// Display stand-in (not part of the app): the display's end of the phones' events and touches. It
// records key events (type 0), answers the remote control events (type 1: 100 request -> 200, or
// 201 with the holder's name; 107 force -> 200, and 202 with the new holder's name to the phone it
// replaces; 101 exit; 102-106 buttons; 108 set volume and 109 get volume -> 209 {"volume":N}), and
// the feature query (type 2, 120 -> type 1, 210 with the features), and records the touches
// TouchServer plays into it. Event JSON: {"type","version","id","body"}, as the app's Event.
package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.input.server.ISimulator;
import com.evrebex.maxhub.crcp.notify.receiver.EventNotifyListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static com.evrebex.maxhub.display.Display.log;

class RemoteDesk implements EventNotifyListener, ISimulator {

    private static final String FEATURES = "{\"home\":true,\"mark\":true,\"back\":true,\"process\":true,\"volume\":true}";

    private static final String[] BUTTONS = {"back", "home", "task list", "annotate", "sidebar"};

    /**
     * Android key codes and the pad modes the phone sends as type 0 events.
     */
    private static final Map<Integer, String> KEYS = new HashMap<>();

    static {
        String[] keys = {"3 HOME", "4 BACK", "19 DPAD_UP", "20 DPAD_DOWN", "21 DPAD_LEFT", "22 DPAD_RIGHT",
                "23 DPAD_CENTER", "24 VOLUME_UP", "25 VOLUME_DOWN", "26 POWER", "66 ENTER", "82 MENU",
                "100 touch mode", "101 mouse mode", "102 drag mode"};
        for (String key : keys) {
            String[] k = key.split(" ", 2);
            KEYS.put(Integer.parseInt(k[0]), k[1]);
        }
    }

    private final Display mDisplay;
    /**
     * The session holding remote control, or null.
     */
    private String mHolder;
    /**
     * A device outside the sessions holding remote control (--occupied), or null.
     */
    private String mOtherHolder;
    private int mVolume = 50;

    RemoteDesk(Display display) {
        mDisplay = display;
        mOtherHolder = display.occupiedBy;
    }

    @Override
    public synchronized void onRecvEvent(String sessionId, String json) {
        try {
            handle(sessionId, json);
        } catch (RuntimeException e) {
            log("<- %s: bad event %s (%s)", mDisplay.phone(sessionId), json, e);
        }
    }

    private void handle(String sessionId, String json) {
        JsonObject event = JsonParser.parseString(json).getAsJsonObject();
        int type = event.get("type").getAsInt();
        int id = event.get("id").getAsInt();
        JsonElement body = event.get("body");
        String text = body == null || body.isJsonNull() ? null : body.getAsString();
        String phone = mDisplay.phone(sessionId);
        if (type == 0) {
            log("<- %s: key %s", phone, KEYS.getOrDefault(id, String.valueOf(id)));
        } else if (type == 2 && id == 120) {
            log("<- %s: asks for the remote control features", phone);
            answer(sessionId, 210, FEATURES);
        } else if (type != 1) {
            log("<- %s: event %s (not known)", phone, json);
        } else if (id == 100) {
            log("<- %s: asks for remote control", phone);
            if (mOtherHolder == null && (mHolder == null || mHolder.equals(sessionId))) {
                mHolder = sessionId;
                answer(sessionId, 200, null);
            } else {
                answer(sessionId, 201, mOtherHolder != null ? mOtherHolder : mDisplay.phone(mHolder));
            }
        } else if (id == 107) {
            log("<- %s: takes remote control over", phone);
            String previous = mHolder;
            mHolder = sessionId;
            mOtherHolder = null;
            answer(sessionId, 200, null);
            if (previous != null && !previous.equals(sessionId)) {
                answer(previous, 202, phone);
            }
        } else if (id == 101) {
            log("<- %s: leaves remote control", phone);
            if (sessionId.equals(mHolder)) {
                mHolder = null;
            }
        } else if (id >= 102 && id <= 106) {
            log("<- %s: button %s%s", phone, BUTTONS[id - 102], sessionId.equals(mHolder) ? "" : " (not holding control)");
        } else if (id == 108 || id == 109) {
            if (id == 108) {
                mVolume = Math.max(0, Math.min(100, JsonParser.parseString(text).getAsJsonObject().get("volume").getAsInt()));
            }
            log("<- %s: %s", phone, id == 108 ? "sets the volume to " + mVolume : "asks for the volume");
            answer(sessionId, 209, "{\"volume\":" + mVolume + "}");
        } else {
            log("<- %s: event %s (not known)", phone, json);
        }
    }

    private void answer(String sessionId, int id, String body) {
        JsonObject event = new JsonObject();
        event.addProperty("type", 1);
        event.addProperty("version", 1);
        event.addProperty("id", id);
        event.addProperty("body", body);
        mDisplay.server.eventSender.sendEvent(sessionId, event.toString());
        log("-> %s: event %d%s", mDisplay.phone(sessionId), id, body == null ? "" : " " + body);
    }

    synchronized void sessionClosed(String sessionId) {
        if (sessionId.equals(mHolder)) {
            mHolder = null;
        }
    }

    @Override
    public void onTouchDown(int x, int y, int pointIndex) {
        log("<- touch down %d,%d #%d", x, y, pointIndex);
    }

    @Override
    public void onTouchMove(int x, int y, int pointIndex) {
        log("<- touch move %d,%d #%d", x, y, pointIndex);
    }

    @Override
    public void onTouchUp(int x, int y, int pointIndex) {
        log("<- touch up %d,%d #%d", x, y, pointIndex);
    }

    @Override
    public void open() {
        log("touch input open");
    }

    @Override
    public void close() {
        log("touch input closed");
    }
}
