package com.evrebex.maxhub.mobile.assistant.base

/**
 * JSON body of the display's HTTP replies: the payload is in data.
 */
data class ResponseData<T>(val code: Int, val msg: String?, val data: T)
