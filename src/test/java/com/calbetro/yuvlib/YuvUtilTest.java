package com.calbetro.yuvlib;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaCodecInfo;

import org.junit.Test;

public class YuvUtilTest {

    @Test
    public void backCameraFrameTurnsClockwiseIntoI420() {
        // 4x2 NV21: Y rows (0 1 2 3) (4 5 6 7), then V,U pairs (100,200) (101,201).
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 100, (byte) 200, 101, (byte) 201};
        byte[] i420 = new byte[nv21.length];
        YuvUtil.nv21ToI420RotateAndMirror(nv21, 4, 2, i420, 90, false);
        // 2x4: Y rows (4 0) (5 1) (6 2) (7 3), U plane, V plane.
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, (byte) 200, (byte) 201, 100, 101}, i420);
    }

    @Test
    public void frontCameraFrameTurnsBackMirroredIntoNv12() {
        // 4x4 NV21: Y 0..15, then V,U pairs for chroma (0,0) (1,0) (0,1) (1,1).
        byte[] nv21 = new byte[24];
        for (int i = 0; i < 16; i++) {
            nv21[i] = (byte) i;
        }
        for (int i = 0; i < 4; i++) {
            nv21[16 + 2 * i] = (byte) (100 + i);
            nv21[17 + 2 * i] = (byte) (200 + i);
        }
        byte[] nv12 = new byte[nv21.length];
        YuvUtil.nv21DataToEncoderData(nv21, 4, 4, nv12, 270, true,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // Turned 270 degrees then flipped left to right, pixel (x,y) is source (3-y, 3-x); the
        // chroma follows in U,V pairs.
        assertArrayEquals(new byte[]{15, 11, 7, 3, 14, 10, 6, 2, 13, 9, 5, 1, 12, 8, 4, 0,
                (byte) 203, 103, (byte) 201, 101, (byte) 202, 102, (byte) 200, 100}, nv12);
    }
}
