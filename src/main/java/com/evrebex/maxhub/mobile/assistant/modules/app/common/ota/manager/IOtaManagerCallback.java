package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.manager;

/**
 * @Description: OTA SDK调用执行结果回调
 */
public interface IOtaManagerCallback<T> {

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

    /**
     * 获取更新信息成功
     * @param fetchInfoBean，最新更新包信息
     */
    void onFetchUpdateInfo(T fetchInfoBean);

    /**
     * 获取更新信息失败
     */
    void onFetchFail();

}
