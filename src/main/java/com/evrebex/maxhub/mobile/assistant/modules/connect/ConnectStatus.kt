/*
 * Connection lifecycle states, from idle through connecting to success, error, or user-initiated
 * disconnect.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

enum class ConnectStatus {
    /**
     * 初始状态
     */
    IDLE,
    /**
     * 连接中
     */
    CONNECTING,
    /**
     * 链接成功
     */
    SUCCESS,
    /**
     * 连接错误
     */
    ERROR,
    /**
     * 主动断开连接
     */
    DISCONNECTED
}
