/*
 * Bonjour registration type for a TCP service, and the local domain.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

object Constants {
    const val BONJOUR_REGTYPE: String = "_maxhubmobile._tcp."
    const val BONJOUR_DOMAIN: String = "local."
}
