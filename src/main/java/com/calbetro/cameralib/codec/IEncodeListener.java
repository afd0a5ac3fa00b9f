package com.calbetro.cameralib.codec;

public interface IEncodeListener {
    /**
     * One encoded unit (the SPS/PPS config first, then one per frame) in data[0, size); timeStamp
     * is its presentation time in ms. data is reused for the next unit.
     */
    void onEncodeData(byte[] data, int size, int timeStamp);
}
