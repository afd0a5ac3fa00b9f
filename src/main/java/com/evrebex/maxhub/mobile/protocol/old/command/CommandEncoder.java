package com.evrebex.maxhub.mobile.protocol.old.command;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes one command as a frame: body length (int), version (byte), sequence (int), type (byte),
 * id (byte), then the body. The 7 bytes between the length and the body are the ones
 * CommandDecoder's length adjustment counts.
 */
public class CommandEncoder extends MessageToByteEncoder<CommandRequest> {

    @Override
    protected void encode(ChannelHandlerContext ctx, CommandRequest request, ByteBuf out) {
        out.writeInt(request.getBodyLength());
        out.writeByte(request.getVersion());
        out.writeInt(request.getSequence());
        out.writeByte(request.getCommandType());
        out.writeByte(request.getCommandId());
        if (request.getBody() != null) {
            out.writeBytes(request.getBody(), 0, request.getBodyLength());
        }
    }
}
