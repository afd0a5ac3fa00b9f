/*
 * Generic response envelope pairing a result code and error message with data.
 */
package com.evrebex.maxhub.mobile.common.net

data class BaseResponse<out T>(val code: Int, val errorMsg: String, val data: T)
