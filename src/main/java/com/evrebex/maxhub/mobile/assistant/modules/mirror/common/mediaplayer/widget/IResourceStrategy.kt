package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget

/**
 * 定义资源加载的接口，将图片加载策略由具体的业务方来定义
 */
interface IResourceStrategy {

    /**
     * 播放器背景图
     */
    fun getPlayerImage(): Int
}
