package com.calbetro.cameralib.codec;

/**
 * A video encoder fed with raw YUV frames in the layout of {@link #getEncoderSupportColorFormat()}.
 */
public interface IEncoder {
    /**
     * Sets up the encoder for frames of this size; an encoder set up before is released first.
     */
    void initEncoder(int width, int height);

    void startEncoder();

    void releaseEncoder();

    void requestKeyFrame();

    /**
     * One of MediaCodecInfo.CodecCapabilities' COLOR_Format values: the layout addFrame expects.
     */
    int getEncoderSupportColorFormat();

    /**
     * Encodes the first length bytes of data; frames given before startEncoder are dropped.
     */
    void addFrame(byte[] data, int length);
}
