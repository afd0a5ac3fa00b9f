package com.evrebex.maxhub.mobile.protocol.old.utils;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.google.protobuf.MessageLite;

/**
 * Builds old-protocol commands: version 1 and the command service's next sequence number.
 */
public class CommandUtil {

    private static final byte VERSION = 1;

    public static CommandRequest initCommandRequest(byte commandType, byte commandId) {
        return initCommandRequest(commandType, commandId, null);
    }

    /**
     * @param body the protobuf body, or null for a command without one
     */
    public static CommandRequest initCommandRequest(byte commandType, byte commandId, MessageLite body) {
        CommandRequest request = new CommandRequest();
        request.setVersion(VERSION);
        request.setSequence(ClientManager.getInstance().getCommandService().getCommandSequence());
        request.setCommandType(commandType);
        request.setCommandId(commandId);
        byte[] bytes = body == null ? new byte[0] : body.toByteArray();
        request.setBodyLength(bytes.length);
        request.setBody(bytes);
        return request;
    }
}
