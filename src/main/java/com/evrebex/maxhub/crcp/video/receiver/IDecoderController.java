package com.evrebex.maxhub.crcp.video.receiver;

import java.nio.ByteBuffer;

/**
 * Takes one session's video at the receiving end.
 */
public interface IDecoderController {
    void receiveData(ByteBuffer data, long presentationTimeUs);

    void onNotifyTcpInfo(int rtt, int congestion, int protocolType, int wrongType);

    RendererDescription getResolution();

    void keepAspectRatio(boolean keepAspectRatio);

    void teardown();
}
