package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

/**
 * Called once the decoder is configured, right before it starts taking frames.
 */
public interface OnDecoderPreparedListener {
    void onDecoderPrepared();
}
