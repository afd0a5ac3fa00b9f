package com.calbetro.yuvlib;

public class YuvJavaUtil {

    /**
     * I420 (Y, U, V planes) of a width x height frame to a new NV12 array (Y, then U,V pairs).
     */
    public static byte[] yuv420Toyuv420sp(byte[] i420, int width, int height) {
        int ySize = width * height;
        int chromaSize = ySize / 4;
        byte[] nv12 = new byte[ySize + 2 * chromaSize];
        System.arraycopy(i420, 0, nv12, 0, ySize);
        for (int i = 0; i < chromaSize; i++) {
            nv12[ySize + 2 * i] = i420[ySize + i];
            nv12[ySize + 2 * i + 1] = i420[ySize + chromaSize + i];
        }
        return nv12;
    }
}
