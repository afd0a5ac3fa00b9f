package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download;

/**
 * @Description: 下载管理器
 */
public interface IDownloadManager {

    /**
     * 设置下载的URL
     *
     * @param url
     */
    void setDownloadUrl(String url);

    /**
     * 开始下载
     */
    void startDownload();

    /**
     * 停止下载
     */
    void stopDownload();

    /**
     * 设置下载监听
     *
     * @param listener
     */
    void setDownloadListener(IDownloadListener listener);

    /**
     * 设置下载的位置
     * @param filePath
     */
    void setTargetPath(String filePath);

    /**
     * 设置下载apk的名称
     * @param apkName
     */
    void setDownloadApkName(String apkName);

    /**
     * 当前更新下载状态
     *
     * @return
     */
    int getDownloadState();

}
