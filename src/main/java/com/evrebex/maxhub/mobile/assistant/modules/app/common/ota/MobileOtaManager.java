/*
 * Coordinates checking for, downloading, verifying and installing a newer app package, as a
 * process-wide singleton. init sets up a Handler, uses the external cache directory as the
 * download target, and builds an OtaManager from DefaultDownloadImpl and MengyouFetchInfoImpl; it
 * must run before any other call. checkUpdate either reports a package that is already verified or
 * posts a message whose handler starts a fetch. The fetched MengyouUpdateInfo is kept and later
 * drives startDownload. When a download ends, its MD5 is checked, and the path, version and digest
 * are saved in Hawk, where hasOtaFileDownloaded and installApk read them after restarts.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrebex.maxhub.mobile.assistant.BuildConfig;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download.DefaultDownloadImpl;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch.FetchInfoBean;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.manager.IOtaManagerCallback;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.manager.OtaManager;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.utils.OtaUtils;
import com.evrebex.maxhub.mobile.assistant.utils.MD5Utils;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.orhanobut.hawk.Hawk;

import java.io.File;

/**
 * 单例模式
 */
public class MobileOtaManager {
    private static final String TAG                             = "MobileOtaManager";

    /**
     * Hawk keys that describe the last verified package; only downloadFinish writes them.
     */
    private static final String HAWK_KEY_UPDATE_PATH            = "update_file_path";
    private static final String HAWK_KEY_UPDATE_VERSION_CODE    = "update_version_code";
    private static final String HAWK_KEY_UPDATE_FILE_MD5        = "update_file_md5";
    private static final String HAWK_KEY_UPDATATE_DESC          = "update_desc";
    private static final String HAWK_KEY_UPDATE_VERSION_NAME    = "update_version_name";

    private static final int    MSG_CHECK_UPDATE                = 1001;

    /**
     * Created lazily inside the synchronized getInstance, so one instance serves the whole
     * process.
     */
    private static volatile MobileOtaManager sInstance;

    private Context              mContext;
    private OtaManager                        mOtaManager;
    private Handler                           mHandler;
    private String                            mDownloadPath;
    private OtaDownloadListener               mOtaDownloadListener;
    private OtaCheckListener                  mOtaCheckListener;
    private MengyouUpdateInfo mMengyouUpdateInfo;
    /**
     * Set by startDownload and cleared by stopDownload, removeOtaListener and downloadFinish.
     * While it is true, checkUpdate does nothing.
     */
    private boolean mIsInstalling = false;

    //单例模式
    private MobileOtaManager(){
    }

    public static synchronized MobileOtaManager getInstance() {
        if (sInstance == null) {
            sInstance = new MobileOtaManager();
        }
        return sInstance;
    }

    /**
     * Receives events from OtaManager. A fetch result is stored only while a check listener is
     * registered and the bean is non-null.
     */
    private IOtaManagerCallback<FetchInfoBean<MengyouUpdateInfo>> mIOtaManagerCallback = new IOtaManagerCallback<FetchInfoBean<MengyouUpdateInfo>>() {

        @Override
        public void onFetchUpdateInfo(FetchInfoBean<MengyouUpdateInfo> mengyouUpdateInfoFetchInfoBean) {
            if (mOtaCheckListener != null && mengyouUpdateInfoFetchInfoBean != null) {
                mMengyouUpdateInfo = mengyouUpdateInfoFetchInfoBean.getFetchInfo();
                // The info is stored before the branch, so startDownload and getmMengyouUpdateInfo
                // see the latest reply.
                if (mMengyouUpdateInfo.hasUpdate()) {
                    mOtaCheckListener.onNewVersionFound(mMengyouUpdateInfo);
                } else {
                    mOtaCheckListener.onUpgradeNoVersion();
                }
            }
        }

        @Override
        public void onFetchFail() {

        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onDownloadProgress(int progress) {
            RLog.i(TAG, "download info progress:" + progress);
            if (mOtaDownloadListener != null && mMengyouUpdateInfo != null ) {
                // progress is a percentage turned into megabytes received. For example, 50 percent
                // of a 20971520-byte file gives 10485760 bytes, which is 10.0 MB. A zero result,
                // from progress 0 or fileSize 0, is not reported.
                float downloadSizeTmp = ((float)progress / 100 * mMengyouUpdateInfo.getFileSize());
                float downloadSize = downloadSizeTmp / (1024 * 1024);
                if (downloadSize <= 0) {
                    return;
                }
                mOtaDownloadListener.onDownloadProgress(downloadSize);
            }
        }

        @Override
        public void onDownloadError() {
            if (mOtaDownloadListener != null) {
                mOtaDownloadListener.onDownloadError();
            }
        }

        @Override
        public void onDownloadFinish() {
            downloadFinish();
        }

        @Override
        public void onDownloadCancel() {

        }
    };

    public void checkUpdate(){
        if (mIsInstalling) {
            return;
        }
        if (hasOtaFileDownloaded()){
            if (mOtaCheckListener != null){
                mOtaCheckListener.onNewVersionComplete();
            }
        } else {
            // The fetch starts from the Handler, on the Looper of the thread that called init, not
            // directly on the caller's stack.
            mHandler.sendEmptyMessage(MSG_CHECK_UPDATE);
        }
    }

    public void startDownload(){
        if (!mIsInstalling) {
            mIsInstalling = true;
        }
        // Needs mMengyouUpdateInfo from an earlier fetch. The file is saved under the download
        // path with the server's file name, and downloadFinish rebuilds that same path to verify
        // it.
        mOtaManager.setDownloadUrl(mMengyouUpdateInfo.getDownloadUrl());
        mOtaManager.setDownloadApkName(mMengyouUpdateInfo.getFileName());
        mOtaManager.startDownload();
    }

    public void stopDownload(){
        mOtaManager.stopDownload();
        mIsInstalling = false;
    }

    public void destroy(){
        mOtaManager.destroy();
    }

    /**
     * Each add replaces the previous listener; only one listener of each kind is held.
     */
    public void addOtaDownloadListener(OtaDownloadListener otaDownloadListener){
        mOtaDownloadListener = otaDownloadListener;
    }

    public void addOtaCheckListener(OtaCheckListener updataCheckListener){
        mOtaCheckListener = updataCheckListener;
    }

    public void removeOtaListener(){
        mOtaDownloadListener = null;
        mOtaCheckListener = null;
        if(mIsInstalling) {
            mIsInstalling = false;
            mOtaManager.stopDownload();
        }
    }

    public MengyouUpdateInfo getmMengyouUpdateInfo(){
        return mMengyouUpdateInfo;
    }

    public String getNewVersionName(){
        // Returns F.1.1.0 when no verified package has been recorded.
        return Hawk.get(HAWK_KEY_UPDATE_VERSION_NAME, "F.1.1.0");
    }

    public boolean isInstalling() {
        return mIsInstalling;
    }

    /**
     * 初始化
     */
    public void init(Context context){
        // Order matters here. The download path needs mContext, initOtaManager passes that path
        // on, and checkInstallFile runs last to remove stale packages.
        mContext = context;
        initHandler();
        initDownloadPath();
        initOtaManager();
        checkInstallFile();
    }

    private void initHandler(){
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == MSG_CHECK_UPDATE){
                    RLog.d(TAG, "handle message check");
                    mOtaManager.startFetchUpdateInfo();
                }
                return true;
            }
        };
        mHandler = new Handler(callback);
    }

    private void initDownloadPath(){
        mDownloadPath = mContext.getExternalCacheDir().getAbsolutePath();
        RLog.d(TAG, "download path:" + mDownloadPath);
    }

    private void initOtaManager(){
        mOtaManager = new OtaManager.Builder()
                .downloadManager(new DefaultDownloadImpl())
                .fetchInfoManager(new MengyouFetchInfoImpl())
                .otaManagerCallback(mIOtaManagerCallback)
                .build();
        mOtaManager.setDownloadPath(mDownloadPath);
    }

    /**
     * 本地包检测
     */
    private boolean hasOtaFileDownloaded(){
        // True only when the file exists, hashes to the stored MD5, and has a stored version code
        // above this build's. For example, a stored 329 against VERSION_CODE 328 passes. With
        // nothing stored, the default equals 328 and the check fails.
        File file = new File(Hawk.get(HAWK_KEY_UPDATE_PATH, ""));
        if(file.exists()
                && MD5Utils.getFileMD5String(file).equals(Hawk.get(HAWK_KEY_UPDATE_FILE_MD5, ""))
                && Hawk.get(HAWK_KEY_UPDATE_VERSION_CODE, BuildConfig.VERSION_CODE) > BuildConfig.VERSION_CODE){
            return true;
        }

        return false;
    }

    /**
     * 版本升级后删除安装包
     */
    private void checkInstallFile(){
        RLog.d(TAG, "checkInstall has update file");
        File file = new File(Hawk.get(HAWK_KEY_UPDATE_PATH, ""));
        // Once the app itself has been upgraded, the stored version no longer exceeds
        // VERSION_CODE, so the old package fails the check and is deleted. A corrupted file is
        // removed the same way.
        if(!hasOtaFileDownloaded()){
            RLog.i(TAG, "delete the file");
            file.delete();
        }
    }

    private void downloadFinish(){
        final String fullApkPath = mDownloadPath + File.separator + mMengyouUpdateInfo.getFileName();
        final File file = new File(fullApkPath);
        // The server MD5 is compared, ignoring case, with the digest of the file on disk. On a
        // mismatch the file is deleted and the result is reported as a download error.
        if(mMengyouUpdateInfo.getFileMd5().equalsIgnoreCase(MD5Utils.getFileMD5String(file))) {
            RLog.i(TAG, "download success");
            Hawk.put(HAWK_KEY_UPDATE_PATH, fullApkPath);
            // Saved as an int so that hasOtaFileDownloaded can compare it numerically with
            // VERSION_CODE.
            Hawk.put(HAWK_KEY_UPDATE_VERSION_CODE, Integer.parseInt(mMengyouUpdateInfo.getVersionCode()));
            Hawk.put(HAWK_KEY_UPDATE_FILE_MD5, mMengyouUpdateInfo.getFileMd5());
            Hawk.put(HAWK_KEY_UPDATATE_DESC, mMengyouUpdateInfo.getUpdateDesc());
            Hawk.put(HAWK_KEY_UPDATE_VERSION_NAME, mMengyouUpdateInfo.getVersionName());
            if (mOtaDownloadListener != null) {
                mOtaDownloadListener.onDownloadFinish();
            }
        } else {
            file.delete();
            if (mOtaDownloadListener != null) {
                mOtaDownloadListener.onDownloadError();
            }
        }
        // Cleared on both outcomes so that a later checkUpdate is not ignored.
        mIsInstalling = false;
    }

    public void installApk(final Context context) {
        // Installs whatever path downloadFinish saved last, without repeating the MD5 or version
        // check.
        String apkFilePath = Hawk.get(HAWK_KEY_UPDATE_PATH, "");
        if (TextUtils.isEmpty(apkFilePath)){
            RLog.e(TAG, "Install apk path is null");
            return;
        }
        File installFile = new File(apkFilePath);
        if (!installFile.exists()){
            RLog.e(TAG, "Install apk file isn't exist");
            return;
        }
        OtaUtils.installPackage(context, installFile, BuildConfig.FILE_PROVIDER_AUTH);
    }

    public void showUploadDialog(final Context context) {
    }


    /**
     * Progress values are megabytes received, as computed in onDownloadProgress.
     */
    public interface OtaDownloadListener {
        void onDownloadProgress(float downloadProgress);

        void onDownloadFinish();

        void onDownloadError();
    }

    /**
     * onNewVersionComplete means a verified package is already on disk and ready to install.
     */
    public interface OtaCheckListener {
        void onNewVersionFound(MengyouUpdateInfo mengyouUpdateInfo);

        void onUpgradeNoVersion();

        void onNewVersionComplete();
    }
}
