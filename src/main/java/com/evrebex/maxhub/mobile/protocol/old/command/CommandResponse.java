package com.evrebex.maxhub.mobile.protocol.old.command;

/**
 * One command received from the receiver, as the command decoder reads it off the channel.
 */
public class CommandResponse {

    private byte mVersion;

    private int mSequence;

    private byte mCommandType;

    private byte mCommandId;

    private byte[] mBody;

    public CommandResponse(byte version, int sequence, byte commandType, byte commandId, byte[] body) {
        mVersion = version;
        mSequence = sequence;
        mCommandType = commandType;
        mCommandId = commandId;
        mBody = body;
    }

    public byte getVersion() {
        return mVersion;
    }

    public int getSequence() {
        return mSequence;
    }

    public byte getCommandType() {
        return mCommandType;
    }

    public byte getCommandId() {
        return mCommandId;
    }

    public byte[] getBody() {
        return mBody;
    }
}
