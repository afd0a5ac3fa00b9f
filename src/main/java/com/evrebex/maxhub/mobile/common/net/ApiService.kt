/*
 * Declares the Retrofit endpoints of the backend as RxJava Observables. Share content and the app
 * list, open and uninstall calls are parsed into ResponseData wrappers. The voice upload and text
 * command return the raw ResponseBody for the caller to read.
 */
package com.evrebex.maxhub.mobile.common.net

import com.evrebex.maxhub.mobile.assistant.base.ResponseData
import com.evrebex.maxhub.mobile.assistant.modules.connect.ScreenReceiverData
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.AppDes

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    @GET("api/query")
    fun getShareContent(): Observable<ResponseData<ScreenReceiverData>>

    @POST("file/voice")
    fun uploadFile(@Body file: MultipartBody): Observable<ResponseBody>

    @POST("text/upload")
    fun sendTextCommand(@Body body: RequestBody): Observable<ResponseBody>

    /**
     * Leading-slash paths below resolve from the host root, dropping any path segment of the base
     * URL.
     */
    @FormUrlEncoded
    @POST("/app/list")
    fun getAppInfoList(@Field("type") type: Int): Observable<ResponseData<AppDes>>

    @FormUrlEncoded
    @POST("/app/open")
    fun openApp(@Field("packname")packName :String): Observable<ResponseData<AppDes>>

    @FormUrlEncoded
    @POST("/app/uninstall")
    fun uninstallApp(@Field("packname")packName :String): Observable<ResponseData<AppDes>>
}
