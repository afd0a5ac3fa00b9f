/*
 * The one query every casting check answers: whether its kind of cast is active now.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.share

interface ICastingCheck {
    fun isCasting(): Boolean
}
