/*
 * Holds the integer status codes the error handler stores in its shared errorCode; UNKNOWN_ERROR
 * is also that field's starting value.
 */
package com.evrebex.maxhub.mobile.common.net.exception

object ErrorStatus {
    /***** 服务器返回的错误码  */
    @JvmField
    val SUCCESS = 0
    /***** 未知错误  */
    @JvmField
    var UNKNOWN_ERROR = 1002
    /***** 服务器内部错误  */
    @JvmField
    var SERVER_ERROR = 1003
    /****** 连接错误  */
    @JvmField
    var NETWORK_ERROR = 1004
    /*****  解析（服务器返回数据）错误  */
    @JvmField
    val API_ERROR = 1005
}
