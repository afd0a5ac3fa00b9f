/*
 * Sends files and text commands over HTTP to the currently connected device on port 7433, through
 * a Retrofit service looked up on each call. Each request runs on the io scheduler and delivers
 * its result to the caller's observer on the Android main thread.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.net

import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceMessager
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.FileUploadObserver
import com.evrebex.maxhub.mobile.assistant.utils.MD5Utils
import com.evrebex.maxhub.mobile.common.net.ApiService
import com.evrebex.maxhub.mobile.common.net.RetrofitManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

object RetrofitClient {

    private val port = 7433

    /**
     * Re-resolved on every access, so requests go to whichever device is connected at that moment;
     * throws if DeviceMessager.connectedDevice is null.
     */
    private val service: ApiService
        get() = RetrofitManager.getService(DeviceMessager.connectedDevice!!.ip, port)

    fun upLoadFile(file: File, fileUploadObserver: FileUploadObserver<ResponseBody>) {
        // The file is sent as raw octet-stream bytes inside the multipart voice part.
        val requestBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
        service
            .uploadFile(fileToMultipartBody(file, requestBody))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fileUploadObserver)
    }

    fun sendTextCommand(text: String, observer: Observer<ResponseBody>) {
        // The text is sent as the whole body, labelled as UTF-8 JSON; its content is not checked
        // here.
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), text)
        service
            .sendTextCommand(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * 根据File构造RequestBody，在上传文件的时候根据需要，
     * RequestBody是一个抽象类，其具体的实现类常用的有三种，分别为FormBody、MultipartBody和RealRequestBody，
     * 其中FormBody只能用于简单键值对的形式上传数据，不允许用于文件的上传。
     * 在这里，如果既要上传数据给后台，又要上传文件的话，我们需要使用MultipartBody
     */
    private fun fileToMultipartBody(file: File, requestBody: RequestBody): MultipartBody {
        // Reads the whole file to compute its MD5 before the request is built, on the thread that
        // called upLoadFile rather than on the io scheduler.
        val md5String = MD5Utils.getFileMD5String(file)
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("voice", file.name, requestBody)
        builder.addFormDataPart("name", file.name)
        builder.addFormDataPart("md5", md5String)
        builder.addFormDataPart("length", file.length().toString())
        builder.setType(MultipartBody.FORM)
        return builder.build()
    }
}
