/*
 * Generic holder for one fetched update value of type T, read and written through its accessors;
 * it starts as null.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.fetch;

/**
 * @Description: 更新信息
 */
public class FetchInfoBean<T> {

    private T mFetchInfo;

    public T getFetchInfo() {
        return mFetchInfo;
    }

    public void setFetchInfo(T fetchInfo) {
        this.mFetchInfo = fetchInfo;
    }
}
