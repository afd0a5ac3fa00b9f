/*
 * Works out a video size for screen sharing from the current screen size. initCodecLimit must run
 * first: it scans the H.264 encoders and stores the maximum width, the matching maximum height and
 * the size alignment in static fields shared by all callers. reviseResolution then scales the
 * screen size down to those limits, keeping the screen's aspect ratio, and rounds the result to
 * the alignment. getMirrorResolution does not use the encoder limits. Instead it caps the screen's
 * longer side at a requested length of at least 1080 and keeps both sides even.
 */
package com.evrebex.maxhub.screensharesdk.common.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;
import android.util.Range;

import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;

import java.util.ArrayList;

/**
 * To init screen supported resolution.
 */
public class CodecLimit {

    private static final String TAG = "CodecLimit";
    /**
     * Lower bound for the target long side in getMirrorResolution, so a smaller request never
     * shrinks the screen below 1080 on its longer side.
     */
    private static final int MIN_SIZE = 1080;
    /**
     * init方法可能会将此值改为更小的值，具体看init的实现。
     **/
    private static int maxWidth = -1;
    /**
     * Stays -1 until initResolution succeeds. It is the upper height supported at maxWidth, not
     * necessarily the largest height the encoder accepts.
     */
    private static int maxHeight = -1;

    /**
     * Encoder size alignments; reviseResolution rounds both sides down to multiples of these. They
     * stay 0 until initResolution runs or until reviseResolution's fallback sets them to 16.
     */
    private static int widthAlignment;
    private static int heightAlignment;

    private static final String AVC = "avc";
    private static final String ENCODER = "encoder";
    private static final String MIME_TYPE = "video/avc";
    private static final String H264 = "h264";

    /**
     * 新增获取镜像的分辨率
     *
     * @param veritalSize  竖向分辨率
     * @param longitudinal 横向分辨率
     * @return 最终分辨率
     */
    public static Resolution getMirrorResolution(int veritalSize, int longitudinal) {
        // The smaller argument, raised to at least MIN_SIZE, becomes the target length for the
        // screen's longer side.
        int minSize = Math.min(veritalSize, longitudinal);
        if (minSize < MIN_SIZE) {
            minSize = MIN_SIZE;
        }
        int width = SystemUtil.getRecentScreenWidth();
        int height = SystemUtil.getRecentScreenHeight();
        // 进行8倍数的裁剪
        width = width & (~7);
        height = height & (~7);
        if (minSize > 0) {
            int actualWidth;
            int actualHeight;
            // The sides are swapped so that actualWidth is always the longer side, which lets one
            // scaling path handle both portrait and landscape screens.
            boolean heightGreaterThanWidth = height > width;
            if (heightGreaterThanWidth) {
                actualWidth = height;
                actualHeight = width;
            } else {
                actualWidth = width;
                actualHeight = height;
            }
            // Only scales down. A screen whose longer side is already at most minSize keeps its
            // 8-aligned size.
            if (actualWidth > minSize) {
                // Scales the shorter side proportionally, then rounds it to the nearest multiple
                // of 8. For example, for 2560x1600 and minSize 1080: 1080*1600/2560 = 675, and
                // (675+4)&~7 = 672, giving 1080x672.
                int ratio = minSize * actualHeight / actualWidth;
                ratio = (ratio + 4) & (~7);
                actualHeight = ratio;
                actualWidth = minSize;
            }
            if (heightGreaterThanWidth) {
                width = actualHeight;
                height = actualWidth;
            } else {
                width = actualWidth;
                height = actualHeight;
            }
        }
        // 进行宽高均是偶数裁剪，传给编码器，宽高不是偶数报错
        if ((width & 1) == 1) {
            width = width - 1;
        }
        if ((height & 1) == 1) {
            height = height - 1;
        }
        return new Resolution(width, height);
    }


    public static Resolution reviseResolution(int width, int height) {
        // 传进来的宽高必须是偶数
        if (width % 2 != 0) {
            width--;
        }
        if (height % 2 != 0) {
            height--;
        }

        // 取得当前最新的屏幕分辨率
        int realWidth = SystemUtil.getRecentScreenWidth();
        int realHeight = SystemUtil.getRecentScreenHeight();
        // Aspect ratio of the real screen, for example 1920/1080 ≈ 1.778. It is used to rebuild
        // one side after the other has been capped.
        double ratio = (realWidth * 1.0) / realHeight;

        // 获取编码器最大分辨率值
        int maxCanUseWidth = width < maxWidth ? width : maxWidth;
        int maxCanUseHeight = height < maxHeight ? height : maxHeight;

        // 若编码器获取的最大分辨率值初始化失败，则默认可以编码传进来的宽高
        if (maxWidth < 0 || maxHeight < 0) {
            maxCanUseWidth = width;
            maxCanUseHeight = height;
            widthAlignment = 16;
            heightAlignment = 16;
        }

        // 传进来的宽高有一个为无效值，则以编码器获取的最大分辨率值的宽高作为最大值
        if (width <= 0 || height <= 0) {
            maxCanUseWidth = maxWidth;
            maxCanUseHeight = maxHeight;
        }

        // 屏幕分辨率在最大宽高内，则直接返回屏幕宽高
        if (realHeight <= maxCanUseHeight && realWidth <= maxCanUseWidth) {
            realWidth = realWidth - (realWidth % widthAlignment);
            realHeight = realHeight - (realHeight % heightAlignment);
            return new Resolution(realWidth, realHeight);
        }

        // 当前的宽度大于编码器的最大宽度，高度小于最大高度，则缩小当前宽度的值为编码器的最大宽度，同时高度按最新的比例调整
        if (realWidth > maxCanUseWidth && realHeight <= maxCanUseHeight) {
            realWidth = maxCanUseWidth;
            int calcRealHeight = (int) (realWidth / ratio);
            realHeight = calcRealHeight - (calcRealHeight % heightAlignment);
        }

        // 当前的高度大于编码器的最大高度，宽度小于最大宽度，则缩小当前高度的值为编码器的最大高度，同时宽度按最新的比例调整
        if (realHeight > maxCanUseHeight && realWidth <= maxCanUseWidth) {
            realHeight = maxCanUseHeight;
            int calcRealWidth = (int) (realHeight * ratio);
            realWidth = calcRealWidth - (calcRealWidth % widthAlignment);
        }

        // 当前的高度大于编码器的最大高度，宽度也大于最大宽度，则先缩小当前宽度的值为编码器的最大宽度，同时高度按最新的比例调整
        if (realHeight > maxCanUseHeight && realWidth > maxCanUseWidth) {
            realWidth = maxCanUseWidth;
            int calcRealHeight = (int) (realWidth / ratio);
            realHeight = calcRealHeight - (calcRealHeight % heightAlignment);
            // 重新调整高是因为有可能调整后的高度依然大于最大高度
            if (realHeight > maxCanUseHeight) {
                realHeight = maxCanUseHeight;
                int calcRealWidth = (int) (realHeight * ratio);
                realWidth = calcRealWidth - (calcRealWidth % widthAlignment);
            }
        }

        // Still needed, because in the width-capped branches realWidth was set straight to the
        // limit, which may not be a multiple of widthAlignment.
        realWidth = realWidth - (realWidth % widthAlignment);
        realHeight = realHeight - (realHeight % heightAlignment);
        return new Resolution(realWidth, realHeight);
    }

    /**
     * 初始化可编码的分辨率，只考虑H264格式下的分辨率
     */
    public static void initCodecLimit() {
        // Throws RuntimeException when no encoder name matches avc or h264.
        ArrayList<MediaCodecInfo> mediaCodecInfos = getEncoderCodecInfos();
        if (mediaCodecInfos.size() <= 0) {
            throw new RuntimeException("no supported MediaCodecInfo");
        }
        boolean initSuc = false;
        for (MediaCodecInfo mediaCodecInfo : mediaCodecInfos) {
            Log.d(TAG, "codecInfo.getName() " + mediaCodecInfo.getName() + " MIME_TYPE=" + MIME_TYPE);
            // Encoders whose names contain "google" are skipped in the first pass and can only be
            // used through the fallback below.
            if (mediaCodecInfo.getName().contains("google")) {
                Log.d(TAG, mediaCodecInfo.getName() + " break");
                continue;
            }
            initSuc = initResolution(mediaCodecInfo);
            if (initSuc) {
                break;
            }
        }
        if (initSuc) {
            Log.d(TAG, "first init suc");
            return;
        }
        Log.e(TAG, "first init fail");
        // The fallback uses the first matching encoder, even one skipped above. If it also lacks
        // video capabilities, a RuntimeException is thrown.
        boolean finalInit = initResolution(mediaCodecInfos.get(0));
        if (!finalInit) {
            throw new RuntimeException("final init resolution fail");
        }
        Log.d(TAG, "final init resolution suc");
    }


    /**
     * 获取支持编码类型的编码器
     *
     * @return 编码器列表
     */
    private static ArrayList<MediaCodecInfo> getEncoderCodecInfos() {
        // The constructed MediaCodecList is discarded. The codecs are enumerated through the
        // static getCodecCount and getCodecInfoAt calls.
        new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        int codecCount = MediaCodecList.getCodecCount();
        ArrayList<MediaCodecInfo> mediaCodecInfos = new ArrayList<>();
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            // 仅关注编码器
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }
            // Encoders are chosen by name, not by their declared types. The name must contain
            // "encoder" together with "avc" or "h264", in any case.
            if (!isAvcCodecInfo(mediaCodecInfo.getName()) && !isH264CodecInfo(mediaCodecInfo.getName())) {
                continue;
            }
            mediaCodecInfos.add(mediaCodecInfo);
        }
        return mediaCodecInfos;
    }

    private static boolean initResolution(MediaCodecInfo codecInfo) {
        // getCapabilitiesForType throws IllegalArgumentException when the codec does not list
        // video/avc, and that exception passes out of initCodecLimit.
        MediaCodecInfo.VideoCapabilities videoCapabilities = codecInfo.
                getCapabilitiesForType(MIME_TYPE).getVideoCapabilities();
        if (videoCapabilities != null) {
            Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
            widthAlignment = videoCapabilities.getWidthAlignment();
            heightAlignment = videoCapabilities.getHeightAlignment();
            maxWidth = widthRange.getUpper();
            // Asking for heights at maxWidth makes the stored width and height pair a size the
            // encoder supports together.
            Range<Integer> heightRange = videoCapabilities.getSupportedHeightsFor(maxWidth);
            maxHeight = heightRange.getUpper();
            Log.d(TAG, "supported widths: " + widthRange);
            Log.d(TAG, "maxWidth " + maxWidth + " supoorted height = " + heightRange);
            Log.d(TAG, "supported maxWidth " + maxWidth);
            Log.d(TAG, "supported maxHeight " + maxHeight);
            Log.d(TAG, "widthAlignment " + widthAlignment);
            Log.d(TAG, "heightAlignment " + heightAlignment);
            Log.d(TAG, "initResolution : " + codecInfo.getName() + " suc");
            return true;
        }
        return false;
    }

    private static boolean isAvcCodecInfo(String codecName) {
        String name = codecName.toLowerCase();
        return name.contains(AVC) && name.contains(ENCODER);
    }

    public static boolean isH264CodecInfo(String codecName) {
        String name = codecName.toLowerCase();
        return name.contains(H264) && name.contains(ENCODER);
    }

    public static int getHeightAlignment() {
        return heightAlignment;
    }

    public static int getWidthAlignment() {
        return widthAlignment;
    }
}
