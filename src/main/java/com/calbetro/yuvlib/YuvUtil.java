package com.calbetro.yuvlib;

import com.calbetro.cameralib.codec.hard.HardEncoderHelper;

/**
 * Camera frame conversions. NV21: Y plane, then V,U pairs. I420: Y plane, U plane, V plane.
 * A turn by degree (0, 90, 180, 270) is clockwise; 90 and 270 swap width and height. Mirroring
 * flips the turned frame left to right.
 */
public class YuvUtil {

    /**
     * Turns the width x height NV21 frame src into I420 in dst (width * height * 3 / 2 bytes).
     */
    public static void nv21ToI420RotateAndMirror(byte[] src, int width, int height, byte[] dst,
                                                 int degree, boolean isMirror) {
        int ySize = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        rotatePlane(src, 0, 1, width, height, dst, 0, degree, isMirror);
        rotatePlane(src, ySize + 1, 2, chromaWidth, chromaHeight, dst, ySize, degree, isMirror);
        rotatePlane(src, ySize, 2, chromaWidth, chromaHeight, dst, ySize + chromaWidth * chromaHeight,
                degree, isMirror);
    }

    /**
     * As nv21ToI420RotateAndMirror, then in NV12 when the encoder's colorFormat takes NV12.
     */
    public static void nv21DataToEncoderData(byte[] src, int width, int height, byte[] dst,
                                             int degree, boolean isMirror, int colorFormat) {
        if (!HardEncoderHelper.isNv12ColorFormat(colorFormat)) {
            nv21ToI420RotateAndMirror(src, width, height, dst, degree, isMirror);
            return;
        }
        byte[] i420 = new byte[width * height * 3 / 2];
        nv21ToI420RotateAndMirror(src, width, height, i420, degree, isMirror);
        byte[] nv12 = YuvJavaUtil.yuv420Toyuv420sp(i420, width, height);
        System.arraycopy(nv12, 0, dst, 0, nv12.length);
    }

    /**
     * Writes the w x h plane of src that starts at srcOffset, its samples pixelStride bytes apart,
     * turned and mirrored into dst from dstOffset.
     */
    private static void rotatePlane(byte[] src, int srcOffset, int pixelStride, int w, int h,
                                    byte[] dst, int dstOffset, int degree, boolean isMirror) {
        boolean swap = degree == 90 || degree == 270;
        int dstWidth = swap ? h : w;
        int dstHeight = swap ? w : h;
        int i = dstOffset;
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int dx = isMirror ? dstWidth - 1 - x : x;
                int sx;
                int sy;
                switch (degree) {
                    case 90:
                        sx = y;
                        sy = h - 1 - dx;
                        break;
                    case 180:
                        sx = w - 1 - dx;
                        sy = h - 1 - y;
                        break;
                    case 270:
                        sx = w - 1 - y;
                        sy = dx;
                        break;
                    default:
                        sx = dx;
                        sy = y;
                        break;
                }
                dst[i++] = src[srcOffset + (sy * w + sx) * pixelStride];
            }
        }
    }
}
