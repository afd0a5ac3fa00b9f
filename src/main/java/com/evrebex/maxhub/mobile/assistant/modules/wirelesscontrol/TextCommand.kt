/*
 * Wraps one mutable text string; equality compares that string.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol

data class TextCommand(
        var text: String
)
