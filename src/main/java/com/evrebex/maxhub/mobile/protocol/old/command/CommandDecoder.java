/*
 * Lets Netty's LengthFieldBasedFrameDecoder gather one complete frame, using the length settings
 * the caller passes in. It then reads the header fields and the body of that frame into a
 * CommandResponse and releases the frame.
 */
package com.evrebex.maxhub.mobile.protocol.old.command;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Cuts the byte stream into frames by their length field and reads each frame, laid out as
 * CommandEncoder writes it, into a CommandResponse.
 */
public class CommandDecoder extends LengthFieldBasedFrameDecoder {

    public CommandDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
                          int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        // null means the whole frame has not arrived yet; Netty calls decode again when more bytes
        // come in.
        if (frame == null) {
            return null;
        }
        try {
            // The first int is the body length, so the body array is sized before the header
            // fields that follow; the length field must therefore still be in the frame, which
            // needs initialBytesToStrip to be 0.
            byte[] body = new byte[frame.readInt()];
            byte version = frame.readByte();
            int sequence = frame.readInt();
            byte commandType = frame.readByte();
            byte commandId = frame.readByte();
            frame.readBytes(body);
            return new CommandResponse(version, sequence, commandType, commandId, body);
        } finally {
            // The frame is a retained slice that belongs to this method; releasing it in finally
            // frees it even when a read throws on a short frame.
            frame.release();
        }
    }
}
