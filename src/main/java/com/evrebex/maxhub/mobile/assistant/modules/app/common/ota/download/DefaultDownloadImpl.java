/*
 * Downloads one file with okdownload and turns the library's callbacks into IDownloadListener
 * events. The setters store the URL, target directory and file name. startDownload builds a
 * DownloadTask from those values the first time and enqueues it, and stopDownload cancels that
 * task. The task is built only once, so setter calls after the first successful start do not
 * change it. Each task callback reads the listener field at the moment it fires, so the listener
 * can be set before or after starting.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrebex.maxhub.mobile.assistant.modules.app.App;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * @Description: 默认的下载实现类，业务可以根据情况自定义
 */
public class DefaultDownloadImpl implements IDownloadManager {
    private static final String TAG = "DefaultDownloadImpl";
    private static final String APK_NAME = "update.apk";

    /**
     * Defaults to the app's external cache directory (the FileProvider's path). setTargetPath replaces it.
     */
    private String mParentPath = App.Companion.getInstance().getExternalCacheDir().getPath();

    /**
     * File name inside mParentPath. This name, mParentPath and mDownloadUrl must all be non-empty
     * before createTask will build a task.
     */
    private String mFileName = APK_NAME;

    /**
     * Built lazily by createTask and kept for the life of this object. A stop followed by another
     * start enqueues this same task again.
     */
    private DownloadTask mDownloadTask;

    private String mDownloadUrl;

    /**
     * May be null. Every callback checks it first, so with no listener the events are only logged.
     */
    private IDownloadListener mIDownloadListener;

    public DefaultDownloadImpl() {
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        RLog.d(TAG, "download url is：：" + downloadUrl);
        mDownloadUrl = downloadUrl;
    }

    @Override
    public void startDownload() {
        RLog.d(TAG, "IDownloadManager startDownload");
        // createTask must run first. statTask returns when no task exists, for example when the
        // URL was never set, so such a start produces no listener event at all.
        createTask();
        statTask();
    }

    @Override
    public void stopDownload() {
        if (null != mDownloadTask) {
            RLog.d(TAG, "IDownloadManager stopDownload");
            // okdownload ends a cancelled task with EndCause.CANCELED, which taskEnd reports as
            // onDownloadCancel. Before the first task is built this does nothing.
            mDownloadTask.cancel();
        }
    }

    @Override
    public void setDownloadListener(IDownloadListener listener) {
        mIDownloadListener = listener;
    }

    @Override
    public int getDownloadState() {

        return 0;
    }

    @Override
    public void setTargetPath(String filePath) {
        RLog.d(TAG, "IDownloadManager setTargetPath: " + filePath);
        this.mParentPath = filePath;
    }

    @Override
    public void setDownloadApkName(String apkName) {
        RLog.d(TAG, "IDownloadManager setDownloadApkName: " + apkName);
        this.mFileName = apkName;
    }

    private void createTask() {
        // Reuse guard: once built, the task keeps the URL, directory and name it was built with.
        if (null != mDownloadTask) return;
        if (!TextUtils.isEmpty(mDownloadUrl) && !TextUtils.isEmpty(mParentPath) && !TextUtils.isEmpty(mFileName)) {
            RLog.i(TAG, "download path：" + mParentPath + " name:" + mFileName);
            // Progress callbacks arrive at most every 300 ms. With
            // setPassIfAlreadyCompleted(false), a file that already completed is downloaded again
            // instead of ending at once.
            mDownloadTask = new DownloadTask.Builder(mDownloadUrl, mParentPath, mFileName)
                                        .setMinIntervalMillisCallbackProcess(300)
                                        .setPassIfAlreadyCompleted(false)
                                        // one connection: okdownload 1.0.7 reads its stream map past the end once one
                                        // of several blocks closes (SparseArray throws there for API 29+ targets), its
                                        // sync thread dies and the other block ends in ERROR
                                        .setConnectionCount(1)
                                        .build();
        }
    }

    private void statTask() {
        if (null == mDownloadTask) {
            return;
        }
        mDownloadTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                RLog.d(TAG, "IDownloadManager task start");
                if (null != mIDownloadListener) {
                    mIDownloadListener.onDownloadStart();
                }
            }
            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                RLog.d(TAG, "IDownloadManager retry: " + cause);
            }
            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                RLog.d(TAG, "IDownloadManager connected");
            }
            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // The float cast keeps long division from truncating every partial value to 0. For
                // example, 1,500 of 3,000 bytes gives 0.5 * 100 = 50. The final int cast drops any
                // fraction, so 2,999 of 3,000 bytes reports 99.
                int progress = (int) ((currentOffset / (float) totalLength) * 100);
                if (null != mIDownloadListener) {
                    mIDownloadListener.onDownloadProgress(progress);
                }
            }
            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                @Nullable Exception realCause,
                                @NonNull Listener1Assist.Listener1Model model) {
                RLog.d(TAG, "IDownloadManager task end: " + " EndCause: " + cause + " " + " realCause::" + realCause);

                if (null == mIDownloadListener) return;
                // Only COMPLETED maps to finish and only CANCELED maps to cancel. Any other end
                // cause reaches the listener as onDownloadError.
                switch (cause) {
                    case COMPLETED:
                        mIDownloadListener.onDownloadFinish();
                        break;
                    case CANCELED:
                        mIDownloadListener.onDownloadCancel();
                        break;
                    default:
                        mIDownloadListener.onDownloadError();
                        break;
                }
            }
        });
    }
}
