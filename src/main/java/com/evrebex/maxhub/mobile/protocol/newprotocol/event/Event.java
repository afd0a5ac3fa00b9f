package com.evrebex.maxhub.mobile.protocol.newprotocol.event;

/**
 * One event of the event notify service. EventManager turns it into JSON with Gson, so the field
 * names are the JSON keys: {"type":1,"version":1,"id":100,"body":"..."}. Type 0 carries a key or
 * pad mode code of the wireless control, type 1 a remote control request or answer, type 2 a
 * query.
 */
public class Event {

    /**
     * Version of the last event received from the receiver. Static, so Gson leaves it out.
     */
    private static volatile int sCurrentReceiverEventVersion;

    private int type;

    private int version;

    private int id;

    private String body;

    public Event(int type, int version, int id, String body) {
        this.type = type;
        this.version = version;
        this.id = id;
        this.body = body;
    }

    public static void setCurrentReceiverEventVersion(int version) {
        sCurrentReceiverEventVersion = version;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", version=" + version + ", id=" + id + ", body=" + body + "}";
    }
}
