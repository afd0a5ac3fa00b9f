package com.evrebex.maxhub.mobile.assistant.modules.media

/**
 * 媒体内容工厂接口，要求泛型类型必须是[IMediaContent]实现类
 */
interface IMediaContentFactory<P : IMediaContent> {

    /**
     * 创建媒体内容对象
     * @return [P] IMediaContent实现类
     */
    fun createMediaContent(): P

}
