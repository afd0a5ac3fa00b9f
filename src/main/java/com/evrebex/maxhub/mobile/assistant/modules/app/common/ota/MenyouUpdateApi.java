/*
 * Retrofit GET to /api/v1/update; each map entry becomes a query parameter, and the whole HTTP
 * response is emitted.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface MenyouUpdateApi {
    @GET("/api/v1/update")
    Observable<Response<MengyouUpdateInfo>> getUpdateInfo(@QueryMap HashMap<String, Object> querys);
}
