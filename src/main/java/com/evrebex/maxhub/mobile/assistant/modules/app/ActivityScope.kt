package com.evrebex.maxhub.mobile.assistant.modules.app

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 页面作用范围
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
