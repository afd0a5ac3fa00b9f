package com.evrebex.maxhub.crcp.video.sender;

/**
 * The encoder side of a mirror, driven by {@link MirrorSender} as the receiver asks: the sender is
 * set, the output size configured, then start(); requestKeyFrame() on request; teardown() at the
 * end.
 */
public interface IDataController {
    void setSender(DataSender sender);

    void beginConfguration();

    void commitConfiguration();

    void start();

    void teardown();

    void feedbackRecevierBufferCount(int count);

    void requestKeyFrame();

    void setBitrate(int bitRate);

    void setFramerate(int frameRate);

    void setMaxOutputSize(int maxWidth, int maxHeight);
}
