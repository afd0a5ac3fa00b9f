package com.evrebex.maxhub.mobile.protocol.old.command;

import com.evrebex.maxhub.mobile.protocol.old.heartbeat.Heartbeat;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands every decoded command to every listener (each service picks its own type) and reports
 * the channel closing as onDisconnectServer.
 */
public class CommandHandler extends SimpleChannelInboundHandler<CommandResponse> {

    private volatile List<CommandHandlerListener> mListeners;

    /**
     * The list is the command service's own, so listeners registered later are reached too.
     */
    public CommandHandler(List<CommandHandlerListener> listeners) {
        mListeners = listeners;
    }

    /**
     * Detaches the listeners: nothing more is delivered from this channel, its closing included.
     */
    public void clearListener() {
        mListeners = Collections.emptyList();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Heartbeat.getInstance().setChannel(ctx.channel());
        super.channelActive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, CommandResponse response) {
        for (CommandHandlerListener listener : listeners()) {
            listener.onReceiveCommandResponse(response);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        for (CommandHandlerListener listener : listeners()) {
            listener.onDisconnectServer();
        }
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        for (CommandHandlerListener listener : listeners()) {
            listener.onError(String.valueOf(cause.getMessage()), -1);
        }
        ctx.close();
    }

    /**
     * A copy, so a service may register or unregister while a command is being handed out.
     */
    private List<CommandHandlerListener> listeners() {
        return new ArrayList<>(mListeners);
    }
}
