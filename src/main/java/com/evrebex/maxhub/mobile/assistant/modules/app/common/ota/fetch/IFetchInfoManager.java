package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch;

/**
 * @Description: 更新信息获取的接口
 */
public interface IFetchInfoManager {

    /**
     * 设置监听器
     *
     * @param listener
     */
    void setFetchListener(IFetchUpdateInfoListener listener);

    /**
     * 获取请求的URL
     *
     * @return url
     */
    String getFetchBaseUrl();

    /**
     * 准备请求
     */
    void prepare();

    /**
     * 结束请求
     */
    void destroy();

    /**
     * 开始请求
     */
    void startFetch();

}
