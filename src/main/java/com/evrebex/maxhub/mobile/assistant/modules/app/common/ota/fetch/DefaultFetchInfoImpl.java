/*
 * Holds one fetch listener and relays results to it through onFetchUpdateInfo and fetchFail.
 * prepare and startFetch do nothing here, so a result arrives only when code calls one of those
 * two relay methods. After destroy the listener is null, and later results are dropped without
 * notice.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch;

/**
 * @Description: 更新信息获取的接口的抽象实现
 */
public class DefaultFetchInfoImpl implements IFetchInfoManager {

    private IFetchUpdateInfoListener mIFetchUpdateInfoListener;

    @Override
    public void setFetchListener(IFetchUpdateInfoListener listener) {
        mIFetchUpdateInfoListener = listener;
    }

    @Override
    public String getFetchBaseUrl() {
        return "";
    }

    @Override
    public void prepare() {
    }

    @Override
    public void destroy() {
        mIFetchUpdateInfoListener = null;
    }

    @Override
    public void startFetch() {
    }

    /**
     * Passes the bean to onFetchSucceed unchanged. The call is skipped when no listener is set.
     */
    public void onFetchUpdateInfo(FetchInfoBean fetchInfoBean) {
        if (null != mIFetchUpdateInfoListener) {
            mIFetchUpdateInfoListener.onFetchSucceed(fetchInfoBean);
        }
    }

    public void fetchFail() {
        if (null != mIFetchUpdateInfoListener) {
            mIFetchUpdateInfoListener.onFetchFail();
        }
    }
}
