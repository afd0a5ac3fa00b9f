package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch;

/**
 * @Description: 获取更新信息回调接口
 */
public interface IFetchUpdateInfoListener<T> {

    /**
     * 获取更新信息成功
     * @param fetchInfoBean，最新更新包信息
     */
    void onFetchSucceed(FetchInfoBean<T> fetchInfoBean);

    /**
     * 获取更新信息失败
     */
    void onFetchFail();
}
