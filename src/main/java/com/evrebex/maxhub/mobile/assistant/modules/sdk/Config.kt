/*
 * Holds feature flags; remoteControl can change after construction, camera cannot.
 */
package com.evrebex.maxhub.mobile.assistant.modules.sdk

data class Config(val camera: Boolean = true, var remoteControl: Boolean = true)
