package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

import java.nio.ByteBuffer;

/**
 * One encoded H.264 frame received from the receiver.
 */
public class VideoFrame {

    private int mLength;

    private byte[] mData;

    private long mTimeStamp;

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * Copies bytes 0 to limit() of the buffer; the buffer's own position is left as it was.
     */
    public void setData(ByteBuffer data) {
        ByteBuffer source = data.duplicate();
        source.position(0);
        mData = new byte[source.limit()];
        source.get(mData);
    }

    /**
     * @return presentation time in microseconds
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }
}
