package com.calbetro.cameralib.codec.hard;

import android.media.MediaCodecInfo;

public class HardEncoderHelper {

    /**
     * True for the color formats whose chroma is one interleaved U,V plane (NV12); the others
     * that HardEncoder picks take I420.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNv12ColorFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                return true;
            default:
                return false;
        }
    }
}
