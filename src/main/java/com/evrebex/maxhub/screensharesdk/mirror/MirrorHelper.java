/*
 * Process-wide holder for screen-mirroring state: the MediaProjection, the capture-permission
 * result used to recreate it, and the current ScreenRecorder thread. startProjection stops any
 * running recorder and waits for its release before starting a new one at the chosen resolution.
 * stopProjection drops the recorder and releases the projection only when no notification is
 * shown. destroyProject releases the projection regardless.
 */
package com.evrebex.maxhub.screensharesdk.mirror;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class MirrorHelper {

    private static final String TAG = "MirrorHelper";

    /**
     * Double-checked locking; volatile makes the fully constructed instance visible to threads
     * that skip the lock.
     */
    private static volatile MirrorHelper sInstance;
    /**
     * Fallback 1080x1920 resolution, used when no saved size exists and by getRecorderRes when no
     * recorder is running.
     */
    private static int DEFALT_WIDTH = 1080;
    private static int DEFALT_HEIGHT = 1920;
    private volatile MediaProjection mMediaProjection;
    private volatile ScreenRecorder mScreenRecorder;

    /**
     * Result of the screen-capture permission request. MirrorService reads it to get a new
     * MediaProjection on API 29 and later.
     */
    private int resultCode;
    private Intent resultData;

    /**
     * Last resolution passed in. A -1 pair and the no-argument overload both fall back to it.
     */
    private int mLastWidth;
    private int mLastHeight;

    private MirrorHelper() {
    }

    public static MirrorHelper getInstance() {
        if (sInstance == null) {
            synchronized (MirrorHelper.class) {
                if (sInstance == null) {
                    sInstance = new MirrorHelper();
                }
            }
        }
        return sInstance;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mMediaProjection = mediaProjection;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    public void setResolution(int width, int height) {
        mLastWidth = width;
        mLastHeight = height;
    }

    @Deprecated
    public boolean isMirroring() {
        return mScreenRecorder != null && mScreenRecorder.isAlive();
    }

    public boolean isMediaProjectionExisted() {
        return mMediaProjection != null;
    }


    public void startProjection(int width, int height) {
        RLog.i(TAG, "startProjection " + width + " " + height + "   " + Thread.currentThread().getName());
        if (mScreenRecorder != null) {
            // The old recorder must stop and release before a new one is created, so two recorders
            // never capture at the same time.
            mScreenRecorder.stopThreadAndWaitForRelease();
        }
        // 传入-1时沿用上一次的分辨率
        if (width != -1 && height != -1) {
            // Both values must differ from -1. For example, (720, 1280) is saved and used, while
            // (-1, 1280) falls through to the saved pair.
            mLastWidth = width;
            mLastHeight = height;
            mScreenRecorder = new ScreenRecorder(mMediaProjection, width, height);
        } else if (mLastWidth > 0 && mLastHeight > 0) {
            // For example, a previous 720x1280 is reused here. When nothing has been saved the
            // fields are 0 and the defaults below apply.
            mScreenRecorder = new ScreenRecorder(mMediaProjection, mLastWidth, mLastHeight);
        } else {
            // 没有获取到合适的参数，用默认的分辨率
            mScreenRecorder = new ScreenRecorder(mMediaProjection, DEFALT_WIDTH, DEFALT_HEIGHT);
        }
        mScreenRecorder.start();
    }

    public Resolution getRecorderRes() {
        if (null == mScreenRecorder) {
            RLog.e(TAG, "mScreenRecorder is null , return default res");
            return new Resolution(DEFALT_WIDTH, DEFALT_HEIGHT);
        }
        return mScreenRecorder.getRecorderRes();
    }

    public void startProjection() {
        // Passes the saved width and height straight to the two-argument overload.
        startProjection(mLastWidth, mLastHeight);
    }

    /**
     * 推流阻塞时恢复录制，清空mediacodec reader buffer
     */
    public void clearMediacodecBuffer() {
        mScreenRecorder.resumeRecording();
    }

    public void stopProjection() {
        RLog.i(TAG, "destroy projection");
        if (mScreenRecorder != null) {
            mScreenRecorder.stopThreadAndWaitForRelease();
            mScreenRecorder = null;
        }

        // The projection is stopped and let go only when no notification is shown. Otherwise it is
        // kept so mirroring can be started again later.
        if (mMediaProjection != null && !ScreenShare.getInstance().isShowNotification()) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    public void destroyProject() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        // Cleared even when already null. Unlike stopProjection, this ignores the notification
        // setting and does not touch the recorder.
        mMediaProjection = null;
    }


    /**
     * 将服务端反馈的buffer count转交给录屏线程
     *
     */
    public void onBufferCountFeedback(int bufCount) {
        // Feedback that arrives while no recorder exists is dropped.
        if (mScreenRecorder != null) {
            mScreenRecorder.onBufferCountFeedback(bufCount);
        }
    }
}
