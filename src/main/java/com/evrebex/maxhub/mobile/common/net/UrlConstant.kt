/*
 * Exposes BASE_URL as a compile-time constant reachable without an instance.
 */
package com.evrebex.maxhub.mobile.common.net

class UrlConstant {
    companion object {
        const val BASE_URL = ""
    }
}
