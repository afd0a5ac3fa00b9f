package com.evrebex.maxhub.mobile.common.net.exception

/**
 * Wraps a failure with a numeric code, or wraps a message text with no code.
 */
class ApiException : RuntimeException {
    private var code: Int? = null

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    /**
     * The message is this exception's own, without a cause.
     */
    constructor(message: String) : super(message)
}
