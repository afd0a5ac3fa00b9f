/*
 * Turns any Throwable raised by a request into a Chinese user-facing message and an ErrorStatus
 * code. handleException prints the stack trace and checks the exception's type against a fixed
 * chain of branches. It writes both results into companion fields that all callers share, then
 * returns the message. Callers that want the code read errorCode after the call, so it reflects
 * only the most recent exception handled.
 */
package com.evrebex.maxhub.mobile.common.net.exception

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException

class ExceptionHandle {

    companion object {
        var errorCode = ErrorStatus.UNKNOWN_ERROR
        /**
         * Default text, used only until the first handleException call overwrites it.
         */
        var errorMsg = "请求失败，请稍后重试"

        /**
         * Timeouts, refused connections and unknown hosts give NETWORK_ERROR. JSON or text parse
         * failures, ApiException and IllegalArgumentException give SERVER_ERROR. Anything else
         * falls back to UNKNOWN_ERROR.
         */
        fun handleException(e: Throwable): String {
            e.printStackTrace()

            if (e is SocketTimeoutException) {
                errorMsg = "网络连接异常"
                errorCode = ErrorStatus.NETWORK_ERROR
            } else if (e is ConnectException) {
                errorMsg = "网络连接异常"
                errorCode = ErrorStatus.NETWORK_ERROR
            } else if (e is JsonParseException
                    || e is JSONException
                    || e is ParseException) {
                errorMsg = "数据解析异常"
                errorCode = ErrorStatus.SERVER_ERROR
            } else if (e is ApiException) {
                // For the message constructor, this is the plain message.
                errorMsg = e.message.toString()
                errorCode = ErrorStatus.SERVER_ERROR
            } else if (e is UnknownHostException) {
                errorMsg = "网络连接异常"
                errorCode = ErrorStatus.NETWORK_ERROR
            } else if (e is  IllegalArgumentException) {
                errorMsg = "参数错误"
                errorCode = ErrorStatus.SERVER_ERROR
            } else {
                errorMsg = "未知错误，可能抛锚了吧~"
                errorCode = ErrorStatus.UNKNOWN_ERROR
            }
            return errorMsg
        }
    }

}
