/*
 * Connects a download manager and an update-info fetch manager to one IOtaManagerCallback. The
 * Builder fills any manager it was not given with DefaultDownloadImpl or DefaultFetchInfoImpl,
 * then calls the private constructor. The constructor attaches a listener to each manager, and
 * those listeners forward every download and fetch event to the callback. The public methods
 * delegate to the matching manager, so download settings such as URL, path and name should be set
 * before startDownload. Results come back through the listeners, not as return values.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.manager;

import android.content.Context;

import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download.DefaultDownloadImpl;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download.IDownloadListener;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download.IDownloadManager;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch.DefaultFetchInfoImpl;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch.FetchInfoBean;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch.IFetchInfoManager;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch.IFetchUpdateInfoListener;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * @Description: Ota管理类，用于接收接口的执行结果，并转发给IOtaManagerCallback
 */
public class OtaManager{

    private static final String TAG = "OtaManager";
    /**
     * Never null. The constructor is private and only Builder.build calls it, after filling any
     * missing manager with a default, so the null checks below always pass.
     */
    private final IDownloadManager mDownloadManager;
    private final IFetchInfoManager mFetchInfoManager;
    /**
     * May be null when the builder got no callback. Every forwarder checks it, so in that case
     * events are only logged or dropped.
     */
    private final IOtaManagerCallback mIOtaManagerCallback;

    private OtaManager(IDownloadManager downloadManager, IFetchInfoManager fetchInfoManager,
                       IOtaManagerCallback callback) {
        this.mDownloadManager = downloadManager;
        this.mFetchInfoManager = fetchInfoManager;
        this.mIOtaManagerCallback = callback;
        // The listeners are attached once, here. The download listener is set before the fetch
        // manager is prepared and given its listener.
        prepareDownloadManager();
        prepareFetchInfoManager();
    }

    public void setDownloadPath(String path) {
        if (null != mDownloadManager) {
            RLog.d(TAG, "OtaManager setDownloadPath:" + path);
            mDownloadManager.setTargetPath(path);
        }
    }

    public void setDownloadUrl(String url) {
        if (null != mDownloadManager) {
            RLog.d(TAG, "OtaManager setDownloadUrl:" + url);
            mDownloadManager.setDownloadUrl(url);
        }
    }

    public void setDownloadApkName(String apkName) {
        if (null != mDownloadManager) {
            RLog.d(TAG, "OtaManager setDownloadApkName:" + apkName);
            mDownloadManager.setDownloadApkName(apkName);
        }
    }

    public void startDownload() {
        if (null != mDownloadManager) {
            RLog.d(TAG, "OtaManager startDownload");
            mDownloadManager.startDownload();
        }
    }

    public void stopDownload() {
        if (null != mDownloadManager) {
            RLog.d(TAG, "OtaManager stopDownload");
            mDownloadManager.stopDownload();
        }
    }

    public void startInstall(Context context, String filePath) {
        RLog.d(TAG, "OtaManager startInstall" + ":" + filePath);
    }

    public void startFetchUpdateInfo() {
        if (null != mFetchInfoManager) {
            RLog.d(TAG, "OtaManager startFetchUpdateInfo");
            mFetchInfoManager.startFetch();
        }
    }

    /**
     * Clears the fetch side first, then stops the download. With DefaultDownloadImpl the download
     * listener stays attached, so the resulting cancel can still reach onDownloadCancel.
     */
    public void destroy() {
        if (null != mFetchInfoManager) {
            mFetchInfoManager.destroy();
        }
        if (null != mDownloadManager) {
            mDownloadManager.stopDownload();
        }
    }

    private void prepareFetchInfoManager() {
        // prepare is called before setFetchListener, so a result the manager reports during
        // prepare has no listener yet.
        mFetchInfoManager.prepare();
        mFetchInfoManager.setFetchListener(new IFetchUpdateInfoListener() {
            @Override
            public void onFetchSucceed(FetchInfoBean fetchInfoBean) {
                if (mIOtaManagerCallback != null) {
                    RLog.d(TAG, "OtaManager onFetchSucceed");
                    // The whole FetchInfoBean is passed as the callback's value, not the result of
                    // getFetchInfo. The raw types let this pass without a generic type check.
                    mIOtaManagerCallback.onFetchUpdateInfo(fetchInfoBean);
                }
            }

            @Override
            public void onFetchFail() {
                if (mIOtaManagerCallback != null) {
                    RLog.d(TAG, "OtaManager onFetchFail");
                    mIOtaManagerCallback.onFetchFail();
                }
            }
        });
    }

    private void prepareDownloadManager() {
        mDownloadManager.setDownloadListener(new IDownloadListener() {
            @Override
            public void onDownloadStart() {
                if (mIOtaManagerCallback != null) {
                    RLog.d(TAG, "OtaManager onDownloadStart");
                    mIOtaManagerCallback.onDownloadStart();
                }
            }

            @Override
            public void onDownloadFinish() {
                if (mIOtaManagerCallback != null) {
                    RLog.d(TAG, "OtaManager onDownloadFinish");
                    mIOtaManagerCallback.onDownloadFinish();
                }
            }

            @Override
            public void onDownloadCancel() {
                if (mIOtaManagerCallback != null) {
                    RLog.d(TAG, "OtaManager onDownloadCancel");
                    mIOtaManagerCallback.onDownloadCancel();
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                if (mIOtaManagerCallback != null) {
                    // Progress is forwarded without logging. With DefaultDownloadImpl it arrives
                    // at most about every 300 ms.
                    mIOtaManagerCallback.onDownloadProgress(progress);
                }
            }

            @Override
            public void onDownloadError() {
                if (mIOtaManagerCallback != null) {
                    RLog.d(TAG, "OtaManager onDownloadError");
                    mIOtaManagerCallback.onDownloadError();
                }
            }
        });
    }

    /**
     * Each setter returns the builder for chaining. Any setter left uncalled keeps its field null
     * until build.
     */
    public static class Builder {
        private IDownloadManager mDownloadManager;
        private IFetchInfoManager mFetchInfoManager;
        private IOtaManagerCallback mIOtaManagerCallback;

        public Builder downloadManager(IDownloadManager downloadManager) {
            this.mDownloadManager = downloadManager;
            return this;
        }

        public Builder fetchInfoManager(IFetchInfoManager fetchInfoManager) {
            this.mFetchInfoManager = fetchInfoManager;
            return this;
        }

        public Builder otaManagerCallback(IOtaManagerCallback callback) {
            this.mIOtaManagerCallback = callback;
            return this;
        }

        /**
         * Defaults are stored in the builder's own fields. A second build on the same builder
         * therefore hands the same manager instances to a new OtaManager, whose constructor
         * replaces their listeners.
         */
        public OtaManager build() {
            if (null == mDownloadManager) {
                mDownloadManager = new DefaultDownloadImpl();
            }
            if (null == mFetchInfoManager) {
                mFetchInfoManager = new DefaultFetchInfoImpl();
            }
            return new OtaManager(mDownloadManager, mFetchInfoManager, mIOtaManagerCallback);
        }
    }

}
