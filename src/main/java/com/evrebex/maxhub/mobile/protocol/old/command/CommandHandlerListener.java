package com.evrebex.maxhub.mobile.protocol.old.command;

/**
 * Receives every command that arrives on the command channel; each service picks its own command
 * type.
 */
public interface CommandHandlerListener {
    void onReceiveCommandResponse(CommandResponse response);

    void onError(String errorTip, int errorType);

    void onDisconnectServer();
}
