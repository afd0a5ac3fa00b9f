package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download;

/**
 * @Description: 下载监听器
 */
public interface IDownloadListener {
    /**
     * 下载开始
     */
    void onDownloadStart();

    /**
     * 下载完成
     */
    void onDownloadFinish();

    /**
     * 取消下载
     */
    void onDownloadCancel();

    /**
     * 下载进度
     *
     * @param progress
     */
    void onDownloadProgress(int progress);

    /**
     * 下载错误
     */
    void onDownloadError();
}
