/*
 * Mutable holder for one outgoing command, filled through setters and read field by field by
 * CommandEncoder. The encoder writes them in this order: body length, version, sequence, type, id,
 * then the body.
 */
package com.evrebex.maxhub.mobile.protocol.old.command;

/**
 * One command sent to the receiver: a header (version, sequence, type, id, body length) and a
 * protobuf body.
 */
public class CommandRequest {

    /**
     * Version, type and id are single bytes on the wire, so each holds values from -128 to 127 as
     * a Java byte, or 0 to 255 when read as unsigned.
     */
    private byte mVersion;

    private int mSequence;

    private byte mCommandType;

    private byte mCommandId;

    /**
     * Kept separate from mBody because the encoder writes this value as the length field and
     * copies exactly this many bytes of the body. It must not exceed the body's size, and with a
     * null body only the header is written.
     */
    private int mBodyLength;

    private byte[] mBody;

    public byte getVersion() {
        return mVersion;
    }

    public void setVersion(byte version) {
        mVersion = version;
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public byte getCommandType() {
        return mCommandType;
    }

    public void setCommandType(byte commandType) {
        mCommandType = commandType;
    }

    public byte getCommandId() {
        return mCommandId;
    }

    public void setCommandId(byte commandId) {
        mCommandId = commandId;
    }

    public int getBodyLength() {
        return mBodyLength;
    }

    public void setBodyLength(int bodyLength) {
        mBodyLength = bodyLength;
    }

    public byte[] getBody() {
        return mBody;
    }

    public void setBody(byte[] body) {
        mBody = body;
    }
}
